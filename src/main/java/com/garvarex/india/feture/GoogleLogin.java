/*
 * Connects Google Sign-In and Firebase Auth to a Unity scene, and reports each result as a
 * UnitySendMessage call to the "Firefly" object. init must run first, because it builds the
 * sign-in client and the Firebase handle that the other methods use. googleLogin starts the
 * account picker with RC_SIGN_IN. The host activity must pass its result to onActivityResult,
 * which reports the account through handleSignInResult or sends an error message. Payloads are
 * strings joined with '#': token#id#name for a login and name#photoUrl for user data. All state is
 * kept in static fields that every call shares.
 */
package com.garvarex.india.feture;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.garvarex.india.Global;
import com.garvarex.india.R;
import com.unity3d.player.UnityPlayer;

/**
 * Every member is static, so one sign-in client and one Firebase handle serve the whole process.
 */
public class GoogleLogin
{
    /**
     * Created by init. googleLogin and googleLogOut dereference it, so calling either one before
     * init throws NullPointerException.
     */
    private static GoogleSignInClient mGoogleSignInClient;

    /**
     * The sign-in intent is tagged with this request code. onActivityResult handles only results
     * that carry it, so it must not clash with other request codes the activity uses.
     */
    public static final int RC_SIGN_IN = 201;
    private static FirebaseAuth mAuth;
    private static FirebaseUser currentUser;
    /**
     * Holds the ID token from the last firebaseAuthWithGoogle call, so the asynchronous completion
     * callback can put it in the success payload.
     */
    private static String accessToken = "";
    /**
     * googleCheckToken sets it and googleLogOut's completion callback clears it.
     */
    private static boolean bIsLoggedIn = false;

    private static String TAG = "GoogleLogin";


    public static void googleLogin()
    {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The picker's outcome arrives in the activity's onActivityResult, which must forward it
        // to this class's onActivityResult.
        Global.ACTIVITY.startActivityForResult(signInIntent, RC_SIGN_IN);
    }
    public static void googleLogOut()
    {
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(Global.ACTIVITY, new OnCompleteListener<Void>()
                {
                    @Override
                    public void onComplete(@NonNull Task<Void> task)
                    {
                        // Runs on the activity after sign-out completes, and clears the flag
                        // whether the task succeeded or failed, because success is not checked.
                        bIsLoggedIn = false;
                        Log.d(TAG, "google Logout ......");
                    }
                });
    }

    public static boolean googleCheckToken()
    {
        // Reads the account cached on the device without a network call. A null result means
        // nobody is signed in to this app.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(Global.ACTIVITY);
        bIsLoggedIn = account != null;

        if (bIsLoggedIn)
        {
            String sUserName = account.getDisplayName();

            // The literal "1" is sent in place of a URL when the account has no photo, so the
            // payload still has a value after the '#'.
            String sPhotoUrl = "1";
            if (account.getPhotoUrl() != null)
            {
                sPhotoUrl = account.getPhotoUrl().toString();
            }

            Log.d(TAG, "GoogleUserDataSuccess : " + sUserName + "#" + sPhotoUrl);
            // Sent only when an account exists. A false return sends no Unity message.
            UnityPlayer.UnitySendMessage("Firefly", "GoogleUserDataSuccess", sUserName + "#" + sPhotoUrl);

        }

        Log.d(TAG, "IsLogin = " + bIsLoggedIn);
        return bIsLoggedIn;
    }

    public static void init()
    {
        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();
        // requestIdToken makes the signed-in account carry an ID token. Without it getIdToken
        // returns null, and the token forwarded to Unity and Firebase would be null.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(Global.ACTIVITY.getString(R.string.google_server_client_id))
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(Global.ACTIVITY, gso);
    }

    public static void onStart()
    {
        currentUser = mAuth.getCurrentUser();

    }

    public static void onDestroy()
    {
    }

    /**
     * Returns true for the sign-in request code, whether sign-in succeeded or failed, so the
     * caller knows the result was handled. Any other code returns false and nothing is done.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (RC_SIGN_IN == requestCode)
        {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try
            {
                // getResult rethrows a failed task's cause as ApiException, so both a cancelled
                // picker and an error end up in the catch.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                handleSignInResult(account);
            }
            catch (ApiException e)
            {
                Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
                // Unity gets only the fixed payload "error". The status code goes to the log.
                UnityPlayer.UnitySendMessage("Firefly", "GoogleLiginError", "error");
            }
            return true;
        }

        return false;
    }

    /**
     * Exchanges the Google ID token for a Firebase credential and signs in asynchronously. Unity
     * hears about success only, and a failure is only logged.
     */
    private static void firebaseAuthWithGoogle(GoogleSignInAccount acct)
    {
        Log.d(TAG, "firebaseAuthWithGoogle Id = " + acct.getId());
        accessToken = acct.getIdToken();
        // The second argument is the access token. Only the ID token is supplied.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(Global.ACTIVITY, new OnCompleteListener<AuthResult>()
                {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task)
                    {
                        if (task.isSuccessful())
                        {
                            Log.d(TAG, "signInWithCredential:success");
                            // After a successful signInWithCredential, the current Firebase user
                            // is the one just signed in, so the payload carries its uid, not the
                            // Google account id.
                            FirebaseUser user = mAuth.getCurrentUser();
                            String sId =  user.getUid();
                            String sName =  user.getDisplayName();
                            String sPhotoUrl = "1";
                            if(user.getPhotoUrl() != null)
                            {
                                sPhotoUrl = user.getPhotoUrl().toString();
                            }

                            Log.d(TAG, "handleSignInResult ok Id = " + sId + " Name = " + sName);
                            // For example, token "t", uid "u" and name "n" give "t#u#n".
                            UnityPlayer.UnitySendMessage("Firefly", "GoogleLiginSuccess", accessToken + "#" + sId + "#" + sName);

                            Log.d(TAG, "GoogleUserDataSuccess UserName " + sName + "#" + sPhotoUrl);
                            UnityPlayer.UnitySendMessage("Firefly", "GoogleUserDataSuccess", sName + "#" + sPhotoUrl);

                        }
                        else
                        {
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                        }
                    }
                });
    }

    /**
     * Reports a finished Google sign-in directly to Unity using the Google account id. It sends
     * two messages in this order: login success, then name#photo user data.
     */
    private static void handleSignInResult(GoogleSignInAccount account)
    {
        String sToken = account.getIdToken();
        String sId = account.getId();
        String sName = account.getDisplayName();

        Log.d(TAG, "handleSignInResult ok Id = " + sId + " Name = " + sName);
        UnityPlayer.UnitySendMessage("Firefly", "GoogleLiginSuccess", sToken + "#" + sId + "#" + sName);


        String sPhotoUrl = "1";
        if (account.getPhotoUrl() != null)
        {
            sPhotoUrl = account.getPhotoUrl().toString();
        }

        Log.d(TAG, "GoogleUserDataSuccess : " + sName + "#" + sPhotoUrl);
        UnityPlayer.UnitySendMessage("Firefly", "GoogleUserDataSuccess", sName + "#" + sPhotoUrl);

    }

}
