// Stand-in for Google Sign-In's GoogleSignIn: not the real library; nobody is signed in and every
// sign-in result is a failed task (ApiException).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        return Task.failed(signInRequired());
    }

    static ApiException signInRequired() {
        return new ApiException("sign-in required: Google sign-in is not available here");
    }
}
