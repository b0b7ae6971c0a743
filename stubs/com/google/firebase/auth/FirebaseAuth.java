// Stand-in for Firebase Auth (a sign-in service, not part of this project). Nobody is signed in at
// first; a Google credential signs in the user its ID token's claims name ("sub", "name",
// "picture"), and a token without them fails.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

public class FirebaseAuth
{
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance()
    {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser()
    {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential)
    {
        try
        {
            JSONObject claims = new JSONObject(new String(Base64.decode(credential.idToken, Base64.URL_SAFE)));
            currentUser = new FirebaseUser(claims.getString("sub"), claims.optString("name", null),
                    claims.optString("picture", null));
            return new Task<>(new AuthResult(), null);
        }
        catch (Exception e)
        {
            return new Task<>(null, e);
        }
    }
}
