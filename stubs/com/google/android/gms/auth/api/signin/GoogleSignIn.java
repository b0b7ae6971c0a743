// Stand-in for Google Sign-In (a sign-in service, not part of this project). The signed-in account
// is kept on the device, as Play services keeps it, until the client signs out; nobody is signed
// in at first. Its ID token is the unsigned claims of one, for the requested server client id.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignIn
{
    /** The status code of a sign-in that the user backed out of. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private static Context device;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
    {
        device = activity.getApplicationContext();
        return new GoogleSignInClient(device, options);
    }

    static SharedPreferences store(Context context)
    {
        return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context)
    {
        SharedPreferences store = store(context);
        String id = store.getString("id", null);
        if (id == null)
        {
            return null;
        }
        return new GoogleSignInAccount(id, store.getString("idToken", null),
                store.getString("displayName", null), store.getString("photoUrl", null));
    }

    /** Reads the account chooser's answer; one without an account is a cancelled sign-in. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data)
    {
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null)
        {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
        }

        String name = data.getStringExtra("displayName");
        String photoUrl = data.getStringExtra("photoUrl");
        String clientId = data.getStringExtra("serverClientId");
        String idToken = null;
        if (clientId != null)
        {
            try
            {
                String claims = new JSONObject().put("aud", clientId).put("sub", id)
                        .put("name", name).put("picture", photoUrl).toString();
                idToken = Base64.encodeToString(claims.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
            }
            catch (JSONException e)
            {
                return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
            }
        }

        store(device).edit().putString("id", id).putString("idToken", idToken)
                .putString("displayName", name).putString("photoUrl", photoUrl).apply();
        return new Task<>(getLastSignedInAccount(device), null);
    }
}
