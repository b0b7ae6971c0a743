package com.garvarex.india;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.PurchaseActivity;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Plays the parts of Unity, the user and the device around the plug-in, for the tests and the example. */
public class Game
{
    /** Starts the game's activity as Unity's player would. */
    public static MainActivity start()
    {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Every message "Firefly" has received, as "Firefly.Method: message". */
    public static List<String> firefly()
    {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
        {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Answers AndPermission's request as the system's dialog would. */
    public static void answerPermissions(Activity game, boolean grant, boolean dontAskAgain) throws InterruptedException
    {
        // AndPermission starts its dialog from a thread of its own; an earlier dialog's own system
        // request may still stand before it.
        Intent request = null;
        for (int i = 0; i < 500 && (request == null || !request.hasExtra("KEY_TYPE")); i++)
        {
            request = shadowOf(game).getNextStartedActivity();
            if (request == null)
            {
                Thread.sleep(10);
            }
        }
        Activity dialog = Robolectric.buildActivity(BridgeActivity.class, request).create().get();
        String[] asked = shadowOf(dialog).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        if (grant)
        {
            shadowOf(game.getApplication()).grantPermissions(asked);
        }
        else
        {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            for (String permission : asked)
            {
                shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(permission, !dontAskAgain);
            }
        }
        dialog.onRequestPermissionsResult(2, asked, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs the Play Store's billing service stand-in, resolvable and bindable as on a device. */
    public static void installPlayStore(Application app)
    {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName store = new ComponentName("com.android.vending", BillingService.class.getName());
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = store.getPackageName();
        info.serviceInfo.name = store.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, store,
                Robolectric.setupService(BillingService.class).onBind(bind));
    }

    /** Shows the store's purchase screen that the game started, and hands its answer to the game. */
    public static void answerPurchaseScreen(Activity game)
    {
        ShadowActivity.IntentSenderRequest request = shadowOf(game).getLastIntentSenderRequest();
        Intent screen = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        ShadowActivity answer = shadowOf(Robolectric.buildActivity(PurchaseActivity.class, screen).create().get());
        shadowOf(game).callOnActivityResult(request.requestCode, answer.getResultCode(), answer.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
