package com.garvarex.india;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.garvarex.india.feture.GoogleLogin;
import com.garvarex.india.feture.Granted;
import com.garvarex.india.feture.pay.GooglePayment;
import com.garvarex.india.feture.pay.IndiaPayment;
import com.garvarex.india.tools.PgeTools;
import com.garvarex.india.tools.SysTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The start: plays the game's part under Robolectric (`mvn -q test -Dtest=UnityExample`). It starts
 * the game's activity, calls the plug-in as the game's scripts would, and prints each value returned
 * and each message "Firefly" receives. Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample
{
    /**
     * How many Firefly messages have been printed so far; show resumes printing at this index.
     */
    private int shown;

    private void show(String call, Object returned)
    {
        System.out.println("Unity  -> " + call + (returned != null ? " = " + returned : ""));
        // Runs the main thread's pending work first, so messages that work sends are printed under
        // this call.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = Game.firefly();
        for (; shown < messages.size(); shown++)
        {
            System.out.println("  " + messages.get(shown));
        }
    }

    @Test
    public void run()
    {
        MainActivity game = Game.start();
        Game.installPlayStore(game.getApplication());

        show("Granted.hasCamera()", Granted.hasCamera());
        show("Granted.hasLocation()", Granted.hasLocation());
        show("PgeTools.checkPackage(\"com.garvarex.india\")", PgeTools.checkPackage("com.garvarex.india"));
        show("SysTools.hasNotchScreen(activity)", SysTools.hasNotchScreen(game));
        show("GoogleLogin.googleCheckToken()", GoogleLogin.googleCheckToken());

        // googleLogin starts the chooser for result; the session answers with a copy of that
        // intent carrying an account id and name, which reaches the activity's onActivityResult.
        GoogleLogin.googleLogin();
        // Google's account chooser answers with the account the player picked.
        Intent chooser = shadowOf(game).getNextStartedActivityForResult().intent;
        shadowOf(game).receiveResult(chooser, Activity.RESULT_OK, new Intent(chooser)
                .putExtra("id", "1078").putExtra("displayName", "Asha"));
        show("GoogleLogin.googleLogin(), the player picks an account", null);
        show("GoogleLogin.googleCheckToken()", GoogleLogin.googleCheckToken());

        GooglePayment.init();
        show("GooglePayment.init()", null);
        GooglePayment.pay("gems_100", "inapp");
        // The purchase screen's answer is handed back before show, so its messages print under the
        // pay call.
        Game.answerPurchaseScreen(game);
        show("GooglePayment.pay(\"gems_100\", \"inapp\"), the store's purchase screen answers", null);

        IndiaPayment.pay(1, false, "MID01", "ORDER7", "CUST9", "9000000000", "player@example.in", "10.00",
                "CHECKSUM", "https://game.example/callback?order=ORDER7", "WAP", "Retail", "WEBSTAGING");
        show("IndiaPayment.pay(1, false, \"MID01\", \"ORDER7\", ...)", null);

        // The token check is repeated after log-out so its value can be compared with the check
        // made while signed in.
        GoogleLogin.googleLogOut();
        show("GoogleLogin.googleLogOut()", null);
        show("GoogleLogin.googleCheckToken()", GoogleLogin.googleCheckToken());
    }
}
