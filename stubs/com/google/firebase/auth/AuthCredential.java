// Stand-in for Firebase Auth (a sign-in service, not part of this project): a Google ID token to
// sign in with.
package com.google.firebase.auth;

public class AuthCredential
{
    final String idToken;

    AuthCredential(String idToken)
    {
        this.idToken = idToken;
    }
}
