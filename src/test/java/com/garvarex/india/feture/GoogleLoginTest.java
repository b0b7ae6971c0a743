/*
 * Checks Google sign-in against a fresh activity in each test. Each test calls GoogleLogin, plays
 * the account chooser through choose, and inspects either the Firefly messages in Game.firefly or
 * the value that googleCheckToken returns.
 */
package com.garvarex.india.feture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garvarex.india.Game;
import com.garvarex.india.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

/** Google sign-in, the cached account, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest
{
    private MainActivity game;

    @Before
    public void start()
    {
        game = Game.start();
    }

    /** Plays Google's account chooser: it answers with the request's extras and the chosen account. */
    private void choose(String id, String name, String photoUrl)
    {
        // Fails here unless the chooser was started for result with RC_SIGN_IN.
        ShadowActivity.IntentForResult chooser = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(GoogleLogin.RC_SIGN_IN, chooser.requestCode);
        Intent answer = new Intent(chooser.intent);
        // A null id plays a player who backs out: RESULT_CANCELED, with no account extras.
        if (id != null)
        {
            answer.putExtra("id", id).putExtra("displayName", name).putExtra("photoUrl", photoUrl);
        }
        shadowOf(game).receiveResult(chooser.intent, id != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
    }

    @Test
    public void signInSendsTokenIdNameThenNameAndPhoto()
    {
        GoogleLogin.googleLogin();
        choose("1078", "Asha", "https://photos.example/asha.png");

        // Takes the text after ": " in the first message and splits it at #, so "T#1078#Asha"
        // gives token T, id 1078 and name Asha; the token only has to be non-empty and not the
        // text null.
        String[] login = Game.firefly().get(0).split(": ")[1].split("#");
        assertEquals("1078", login[1]);
        assertEquals("Asha", login[2]);
        assertTrue(login[0].length() > 0 && !login[0].equals("null"));
        assertEquals("Firefly.GoogleUserDataSuccess: Asha#https://photos.example/asha.png", Game.firefly().get(1));
    }

    @Test
    public void backingOutSendsError()
    {
        GoogleLogin.googleLogin();
        choose(null, null, null);
        // Backing out sends exactly one message and leaves no account cached.
        assertEquals(Collections.singletonList("Firefly.GoogleLiginError: error"), Game.firefly());
        assertFalse(GoogleLogin.googleCheckToken());
    }

    @Test
    public void otherRequestCodesAreNotClaimed()
    {
        // An unclaimed code returns false, which lets MainActivity pass the result on to its other
        // handlers.
        assertFalse(GoogleLogin.onActivityResult(GoogleLogin.RC_SIGN_IN + 1, Activity.RESULT_OK, new Intent()));
    }

    @Test
    public void checkTokenIsTrueWithUserDataOnlyAfterSignIn()
    {
        assertFalse(GoogleLogin.googleCheckToken());
        GoogleLogin.googleLogin();
        choose("1078", "Asha", null);
        assertTrue(GoogleLogin.googleCheckToken());
        // Entries 1 and 2 are the user data message sent at sign-in and the one googleCheckToken
        // sends; with no photo given, both read the same.
        assertEquals(Arrays.asList("Firefly.GoogleUserDataSuccess: Asha#1", "Firefly.GoogleUserDataSuccess: Asha#1"),
                Game.firefly().subList(1, 3));
    }

    @Test
    public void logOutForgetsTheAccount()
    {
        GoogleLogin.googleLogin();
        choose("1078", "Asha", null);
        GoogleLogin.googleLogOut();
        assertFalse(GoogleLogin.googleCheckToken());
    }
}
