/*
 * Reports whether the package manager knows a package with the given name. It returns false for an
 * empty name, when there is no activity, or when the name is not found.
 */
package com.garvarex.india.tools;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.garvarex.india.Global;

public class PgeTools {

    public static boolean checkPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        if (Global.ACTIVITY == null) {
            return false;
        }

        try {
            // GET_UNINSTALLED_PACKAGES also matches packages that were removed but whose data was
            // kept.
            return Global.ACTIVITY.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
