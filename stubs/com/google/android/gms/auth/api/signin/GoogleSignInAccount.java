// Stand-in for Google Sign-In (a sign-in service, not part of this project): a signed-in account.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount
{
    private final String id;
    private final String idToken;
    private final String displayName;
    private final String photoUrl;

    GoogleSignInAccount(String id, String idToken, String displayName, String photoUrl)
    {
        this.id = id;
        this.idToken = idToken;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getId()
    {
        return id;
    }

    public String getIdToken()
    {
        return idToken;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public Uri getPhotoUrl()
    {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
