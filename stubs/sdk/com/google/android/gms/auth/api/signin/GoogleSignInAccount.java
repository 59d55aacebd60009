// Stand-in for Google Sign-In's account (sign-in is an outside service that is not rebuilt): the
// signed-in address.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
