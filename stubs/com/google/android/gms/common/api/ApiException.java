// Stand-in for Google Play services' ApiException: not the real library; the failure a
// stand-in Task carries when nobody is signed in.
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Takes a message here; the real one takes a Status with a status code.
     */
    public ApiException(String message) {
        super(message);
    }
}
