// Stand-in for Google Sign-In's calls (sign-in is an outside service that is not rebuilt). There is
// no account on this machine: a sign-in result reports failure unless a test's own call to
// setAccount has given one and the sign-in screen returned data; signOut forgets the account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";

    private String email;

    public synchronized void setAccount(String accountEmail) {
        email = accountEmail;
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public synchronized GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(email == null || data == null ? null : new GoogleSignInAccount(email));
    }

    public synchronized void signOut(GoogleApiClient client) {
        email = null;
    }
}
