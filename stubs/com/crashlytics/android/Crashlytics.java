// Stand-in for Crashlytics (Crashlytics): not the real library; nothing is reported anywhere,
// logged exceptions only go to Android's log.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
