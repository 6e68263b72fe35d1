// Stand-in for Google Sign-In's GoogleSignInAccount: not the real library; nobody is ever signed
// in, so no instance is made.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {

    private GoogleSignInAccount() {
    }
}
