/*
 * Robolectric tests of ApkTools.installApk, PgeTools.checkPackage and SysTools.hasNotchScreen,
 * which switch install permission and system features through the package manager's shadow. The
 * install test runs in two steps: first the settings screen is opened for result, then its result
 * is delivered, after which the installer starts and the process exits.
 */
package com.garvarex.india.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.garvarex.india.Game;
import com.garvarex.india.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.security.Permission;

/** APK install, package check, notch height. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest
{
    private MainActivity game;

    @Before
    public void start()
    {
        game = Game.start();
    }

    /** Runs an install that ends in System.exit(0), stopped there so the test can look at what it started. */
    @SuppressWarnings("removal")
    private static void expectExit(Runnable install)
    {
        // Every permission check passes, so the code under test and the removal in finally may
        // run, while exit throws instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager()
        {
            @Override
            public void checkPermission(Permission perm)
            {
            }

            @Override
            public void checkExit(int status)
            {
                throw new SecurityException("exit " + status);
            }
        });
        try
        {
            install.run();
            // fail throws an AssertionError, not a SecurityException, so it passes through the
            // catch below.
            fail("System.exit was not called");
        }
        catch (SecurityException e)
        {
            assertEquals("exit 0", e.getMessage());
        }
        finally
        {
            // Runs even when the install throws something else, so no later test keeps this
            // manager.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void installOpensUnknownSourcesUntilAllowedThenStartsTheInstaller()
    {
        // Without install permission, the helper opens the unknown-sources settings for this
        // package for result, with request code 10000567.
        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(false);
        final String path = new File(game.getFilesDir(), "update.apk").getPath();
        ApkTools.installApk(path);
        final ShadowActivity.IntentForResult settings = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals("package:com.garvarex.india", settings.intent.getDataString());
        assertEquals(10000567, settings.requestCode);

        // The permission must be granted before the settings result arrives; the helper then goes
        // on to the installer even though the result is RESULT_CANCELED.
        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(true);
        expectExit(() -> shadowOf(game).receiveResult(settings.intent, Activity.RESULT_CANCELED, null));
        Intent installer = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The APK under getFilesDir is handed over as a content URI of the app's file provider,
        // not as a file path.
        assertEquals("content://com.garvarex.india.fileprovider/files/update.apk", installer.getDataString());
        assertTrue(game.isFinishing());
    }

    @Test
    public void packageCheckKnowsInstalledPackagesOnly()
    {
        assertTrue(PgeTools.checkPackage("com.garvarex.india"));
        assertFalse(PgeTools.checkPackage("com.example.missing"));
        assertFalse(PgeTools.checkPackage(""));
    }

    @Test
    public void notchIsFiftyOnlyWhereTheDeviceHasOne()
    {
        // The result is 0 while the device lacks the feature and 50 once it is present.
        assertEquals(0, SysTools.hasNotchScreen(game));
        shadowOf(game.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertEquals(50, SysTools.hasNotchScreen(game));
    }
}
