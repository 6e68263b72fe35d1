// Stand-in for Google Play services' ConnectionResult: not the real library; only the SUCCESS code.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
