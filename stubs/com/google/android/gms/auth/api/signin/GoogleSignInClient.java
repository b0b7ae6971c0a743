// Stand-in for Google Sign-In (a sign-in service, not part of this project). Its sign-in intent
// stands for Google's account chooser, which answers with the request's extras and the chosen
// account's "id", "displayName" and "photoUrl" (none when the user backs out).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient
{
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options)
    {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent()
    {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra("serverClientId", options.serverClientId);
    }

    public Task<Void> signOut()
    {
        GoogleSignIn.store(context).edit().clear().apply();
        return new Task<>(null, null);
    }
}
