/*
 * Installs an APK file from a path. When the OS requires it, the user is first sent to the system
 * setting that lets this app install packages. installApk remembers the path and opens that
 * screen, and the host activity must forward its onActivityResult here so the install is retried
 * on return. The install itself opens the system package viewer and then closes the app.
 */
package com.garvarex.india.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.garvarex.india.Global;

import java.io.File;

public class ApkTools {

    /**
     * Holds the path while the permission screen is open. It is not cleared after use, so a later
     * result with CODE retries the same file.
     */
    private static String _INSTALL_PATH;
    private static int CODE = 10000567;

    /**
     * Returns true only for its own request code with a pending path. It then calls installApk
     * again, which reopens the setting if permission is still not granted.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Global.ACTIVITY == null) {
            return false;
        }

        if (requestCode != CODE) {
            return false;
        }

        if (TextUtils.isEmpty(_INSTALL_PATH)) {
            return false;
        }

        installApk(_INSTALL_PATH);
        return true;
    }

    public static void installApk(String path) {
        if (Global.ACTIVITY == null) {
            return;
        }

        // From API 26 the app needs the per-app unknown-sources permission; older versions skip
        // this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Global.ACTIVITY.getPackageManager().canRequestPackageInstalls()) {
                _installApk(Global.ACTIVITY, path);
            } else {
                _INSTALL_PATH = path;
                Uri packageURI = Uri.parse("package:" + Global.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                Global.ACTIVITY.startActivityForResult(intent, CODE);
            }
        } else {
            _installApk(Global.ACTIVITY, path);
        }
    }

    private static void _installApk(Context context, String path) {
        if (Global.ACTIVITY == null) {
            return;
        }

        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = new File(path);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(context, Global.getPackageName() + ".fileprovider", file);
            Global.ACTIVITY.grantUriPermission(Global.getPackageName(), contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Global.ACTIVITY.grantUriPermission(Global.getPackageName(), contentUri, Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            it.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            it.setDataAndType(contentUri, "application/vnd.android.package-archive");

        } else {
            it.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        context.startActivity(it);
        // Finishes every activity in the task and ends the process right after launching the
        // installer, so any unsaved state is lost.
        Global.ACTIVITY.finishAffinity();
        System.exit(0);
    }
}
