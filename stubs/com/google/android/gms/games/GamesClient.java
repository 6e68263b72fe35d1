// Stand-in for Google Play Games' GamesClient: not the real library; calls are taken and ignored.
package com.google.android.gms.games;

import android.view.View;

public final class GamesClient {

    GamesClient() {
    }

    public void setViewForPopups(View view) {
    }
}
