/*
 * Runs Unity's player activity with the plug-in hooked into its life cycle. On creation it
 * publishes itself through Global.ACTIVITY and then starts GoogleLogin; start and destroy are
 * passed on to GoogleLogin, and each activity result is offered to one handler after another until
 * one claims it.
 */
package com.garvarex.india;

import android.content.Intent;
import android.os.Bundle;

import com.garvarex.india.feture.GoogleLogin;
import com.garvarex.india.feture.pay.GooglePayment;
import com.garvarex.india.tools.ApkTools;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: Unity's player with the plug-in's start-up and result routing.
 */
public class MainActivity extends UnityPlayerActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set before GoogleLogin.init, so any code that reads Global.ACTIVITY finds this activity.
        Global.ACTIVITY = this;
        GoogleLogin.init();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        GoogleLogin.onStart();
    }

    @Override
    protected void onDestroy()
    {
        GoogleLogin.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // GoogleLogin is asked first and GooglePayment second; ApkTools gets the result only when
        // both return false, since && stops at the first claim.
        if (!GoogleLogin.onActivityResult(requestCode, resultCode, data)
                && !GooglePayment.onActivityResult(requestCode, resultCode, data))
        {
            ApkTools.onActivityResult(requestCode, resultCode, data);
        }
    }
}
