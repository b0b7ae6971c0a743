/*
 * Detects whether the screen has a notch or cutout and returns a fixed inset for it. On API 28+
 * hasNotchScreen first lets the window draw into the short-edge cutout area. It then runs several
 * vendor-specific probes plus the standard DisplayCutout check, and returns 50 if any of them
 * succeeds. The vendor probes reach hidden system classes or properties through reflection and
 * treat any failure as no notch.
 */
package com.garvarex.india.tools;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class SysTools {

    /**
     * Feature flag passed to the FtFeature query in the probe below.
     */
    public static final int VIVO_NOTCH = 0x00000020;//是否有凹槽
    public static final int VIVO_FILLET = 0x00000008;//是否有圆角

    /***
     * 判断是否有刘海，有则返回 50，否则返回 0。
     */
    public static int hasNotchScreen(Activity activity) {
        // Every probe that succeeds writes the same 50, so their order has no effect and the
        // result is either 50 or 0. 50 is a fixed value, not a measured height.
        int notchHeight = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // Lets content extend into the cutout along the short edges. This changes the window
            // even when no notch is found.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }

        if (hasNotchAtXiaoMi(activity)) {
            notchHeight = 50;
        }
        if (hasNotchAtHuawei(activity)) {
            notchHeight = 50;
        }
        if (hasNotchAtVivo(activity)) {
            notchHeight = 50;
        }
        if (hasNotchAtOPPO(activity)) {
            notchHeight = 50;
        }
        if (hasDisplayCutout(activity)) {
            notchHeight = 50;
        }

        return notchHeight;
    }

    /**
     * The decor view must be attached to a window. Before that, getRootWindowInsets returns null
     * and this method reports false, so calling it too early can miss a cutout.
     */
    private static boolean hasDisplayCutout(Activity activity) {
        boolean ret = false;
        View decorView = activity.getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (decorView != null) {
                WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
                if (rootWindowInsets != null) {
                    DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
                    if (displayCutout != null) {
                        ret = true;
                    }
                }
            }
        }

        return ret;
    }

    //通过反射 判断小米手机
    private static boolean hasNotchAtXiaoMi(Activity activity) {
        boolean ret = false;
        try {
            // Reads an integer system property through the hidden SystemProperties class, with 0
            // as the default. Only the value 1 counts as a notch, and any reflection failure gives
            // false.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method method = systemProperties.getMethod("getInt", String.class, int.class);
            int notch = (Integer) method.invoke(null, "ro.miui.notch", 0);

            if (notch == 1) {
                ret = true;
            }

        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }


    /**
     * 判断华为手机 有没有刘海
     */
    private static boolean hasNotchAtHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class hwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            // hasNotchInScreen is invoked as a static method, so the receiver passed to invoke is
            // ignored. On devices without this class the lookup throws and the result is false.
            ret = (boolean) get.invoke(hwNotchSizeUtil);
        } catch (Throwable e) {
            ret = false;
        }
        return ret;
    }

    /**
     * 判断VIVO手机 有没有刘海
     */
    private static boolean hasNotchAtVivo(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class ftFeature = classLoader.loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            // Passes VIVO_NOTCH as the feature flag. Catching Throwable also covers linkage errors
            // on devices where the class is missing.
            ret = (boolean) get.invoke(ftFeature, VIVO_NOTCH);
        } catch (Throwable e) {
            ret = false;
        }
        return ret;
    }


    /**
     * 判断OPPO手机 有没有刘海
     */
    private static boolean hasNotchAtOPPO(Context context) {
        // Unlike the other probes, this one needs no reflection. It asks the package manager
        // whether the system declares this feature name, and returns false wherever it does not.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }


}
