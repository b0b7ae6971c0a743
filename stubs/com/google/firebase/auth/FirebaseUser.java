// Stand-in for Firebase Auth (a sign-in service, not part of this project): the signed-in user.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser
{
    private final String uid;
    private final String displayName;
    private final String photoUrl;

    FirebaseUser(String uid, String displayName, String photoUrl)
    {
        this.uid = uid;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getUid()
    {
        return uid;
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
