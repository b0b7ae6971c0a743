/*
 * Checks and requests Android runtime permissions through AndPermission, and reports each outcome
 * to the Unity "Firefly" object. The has methods return the current grant state. Each request
 * method does nothing when Global.ACTIVITY is null or the permission is already held. Otherwise it
 * shows the system prompt and later sends OnGrantedSuccess, OnGrantedAlwaysDenied or
 * OnGrantedDenied with a code naming the request: "1" storage, "2" location, "3" contacts, "4"
 * SMS, "5" phone state, "6" camera. gotoAppDetailsSetting opens this app's page in system
 * settings.
 */
package com.garvarex.india.feture;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.garvarex.india.Global;
import com.unity3d.player.UnityPlayer;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.List;

/**
 * All methods are static and read Global.ACTIVITY at call time, so they act on whichever activity
 * is current at that moment.
 */
public class Granted
{
    //存储读权限
    public static boolean hasExternalStorage()
    {
        // A whole permission group is passed, so the result is true only when every permission in
        // the storage group is granted.
        return AndPermission.hasPermissions(Global.ACTIVITY, Permission.Group.STORAGE);
    }

    //位置读权限
    public static boolean hasLocation()
    {
        // Checks the whole location group in the same way as hasExternalStorage.
        return AndPermission.hasPermissions(Global.ACTIVITY, Permission.Group.LOCATION);
    }

    //通讯录权限
    public static boolean hasContacts()
    {
        return AndPermission.hasPermissions(Global.ACTIVITY, Permission.Group.CONTACTS);
    }

    //短信
    public static boolean hasSms()
    {
        return AndPermission.hasPermissions(Global.ACTIVITY, Permission.Group.SMS);
    }

    //Phone
    public static boolean hasReadPhone()
    {
        // This checks a single permission, not a group, unlike the other has methods.
        return AndPermission.hasPermissions(Global.ACTIVITY, Permission.READ_PHONE_STATE);
    }

    //申请读写权限
    public static void externalStorage()
    {
        // With no activity, no prompt can be shown, so the call returns silently and no Unity
        // message is sent.
        if (Global.ACTIVITY != null)
        {
            // When the permission is already granted, no prompt appears and no OnGranted message
            // is sent. A caller that waits for a reply must check hasExternalStorage first.
            if (!AndPermission.hasPermissions(Global.ACTIVITY, Permission.Group.STORAGE))
            {          // Storage permission are not allowed.
                // Builds the runtime request. start shows the system dialog, and one of the two
                // callbacks fires later when the user answers.
                AndPermission.with(Global.ACTIVITY)
                        .runtime()
                        .permission(Permission.Group.STORAGE)
                        .onGranted(new Action<List<String>>()
                        {
                            @Override
                            public void onAction(List<String> permissions)
                            {
                                // A storage grant also calls GpsPos.getLocation before reporting.
                                // It is the only request here whose callback does more than send a
                                // message.
                                GpsPos.getLocation();
                                // The third argument is the request code, and "1" marks storage,
                                // so Unity can tell which request this outcome belongs to.
                                UnityPlayer.UnitySendMessage("Firefly", "OnGrantedSuccess", "1");
                            }
                        })
                        .onDenied(new Action<List<String>>()
                        {
                            @Override
                            public void onAction(List<String> permissions)
                            {
                                // Separates a denial the user has made permanent, after which the
                                // system no longer shows the prompt, from an ordinary denial that
                                // can be asked again.
                                if (AndPermission.hasAlwaysDeniedPermission(Global.ACTIVITY, Permission.Group.STORAGE))
                                {
                                    // The same code "1" goes with all three outcomes, so the
                                    // receiver matches replies by code alone.
                                    UnityPlayer.UnitySendMessage("Firefly", "OnGrantedAlwaysDenied", "1");
                                }
                                else
                                {
                                    UnityPlayer.UnitySendMessage("Firefly", "OnGrantedDenied", "1");
                                }
                            }
                        })
                        .start();
            }
        }
    }

    //申请位置权限
    public static void location()
    {
        if (Global.ACTIVITY != null)
        {
            // Same flow as externalStorage but with code "2". A granted location sends
            // OnGrantedSuccess with no other call.
            if (!AndPermission.hasPermissions(Global.ACTIVITY, Permission.Group.LOCATION))
            {
                AndPermission.with(Global.ACTIVITY)
                        .runtime()
                        .permission(Permission.Group.LOCATION)
                        .onGranted(new Action<List<String>>()
                        {
                            @Override
                            public void onAction(List<String> permissions)
                            {
                                UnityPlayer.UnitySendMessage("Firefly", "OnGrantedSuccess", "2");
                            }
                        })
                        .onDenied(new Action<List<String>>()
                        {
                            @Override
                            public void onAction(List<String> permissions)
                            {
                                // Checked after the denial, so it reflects the answer the user
                                // just gave.
                                if (AndPermission.hasAlwaysDeniedPermission(Global.ACTIVITY, Permission.Group.LOCATION))
                                {
                                    UnityPlayer.UnitySendMessage("Firefly", "OnGrantedAlwaysDenied", "2");
                                }
                                else
                                {
                                    UnityPlayer.UnitySendMessage("Firefly", "OnGrantedDenied", "2");
                                }
                            }
                        })
                        .start();
            }
        }
    }

    //申请通讯录权限
    public static void contacts()
    {
        if (Global.ACTIVITY != null)
        {
            // Same flow with code "3" for the contacts group.
            if (!AndPermission.hasPermissions(Global.ACTIVITY, Permission.Group.CONTACTS))
            {
                AndPermission.with(Global.ACTIVITY)
                        .runtime()
                        .permission(Permission.Group.CONTACTS)
                        .onGranted(new Action<List<String>>()
                        {
                            @Override
                            public void onAction(List<String> permissions)
                            {
                                UnityPlayer.UnitySendMessage("Firefly", "OnGrantedSuccess", "3");
                            }
                        })
                        .onDenied(new Action<List<String>>()
                        {
                            @Override
                            public void onAction(List<String> permissions)
                            {
                                if (AndPermission.hasAlwaysDeniedPermission(Global.ACTIVITY, Permission.Group.CONTACTS))
                                {
                                    UnityPlayer.UnitySendMessage("Firefly", "OnGrantedAlwaysDenied", "3");
                                }
                                else
                                {
                                    UnityPlayer.UnitySendMessage("Firefly", "OnGrantedDenied", "3");
                                }
                            }
                        })
                        .start();
            }
        }
    }

    //申请短信息权限
    public static void sms()
    {
        if (Global.ACTIVITY != null)
        {
            // Same flow with code "4" for the SMS group.
            if (!AndPermission.hasPermissions(Global.ACTIVITY, Permission.Group.SMS))
            {
                AndPermission.with(Global.ACTIVITY)
                        .runtime()
                        .permission(Permission.Group.SMS)
                        .onGranted(new Action<List<String>>()
                        {
                            @Override
                            public void onAction(List<String> permissions)
                            {
                                UnityPlayer.UnitySendMessage("Firefly", "OnGrantedSuccess", "4");
                            }
                        })
                        .onDenied(new Action<List<String>>()
                        {
                            @Override
                            public void onAction(List<String> permissions)
                            {
                                if (AndPermission.hasAlwaysDeniedPermission(Global.ACTIVITY, Permission.Group.SMS))
                                {
                                    UnityPlayer.UnitySendMessage("Firefly", "OnGrantedAlwaysDenied", "4");
                                }
                                else
                                {
                                    UnityPlayer.UnitySendMessage("Firefly", "OnGrantedDenied", "4");
                                }
                            }
                        })
                        .start();
            }
        }
    }

    //申请电话状态
    public static void readPhone()
    {
        if (Global.ACTIVITY != null)
        {
            // A single permission again, so both the held check and the permanent-denial check
            // look at phone state alone. Replies carry code "5".
            if (!AndPermission.hasPermissions(Global.ACTIVITY, Permission.READ_PHONE_STATE))
            {
                AndPermission.with(Global.ACTIVITY)
                        .runtime()
                        .permission(Permission.READ_PHONE_STATE)
                        .onGranted(new Action<List<String>>()
                        {
                            @Override
                            public void onAction(List<String> permissions)
                            {
                                UnityPlayer.UnitySendMessage("Firefly", "OnGrantedSuccess", "5");
                            }
                        })
                        .onDenied(new Action<List<String>>()
                        {
                            @Override
                            public void onAction(List<String> permissions)
                            {
                                if (AndPermission.hasAlwaysDeniedPermission(Global.ACTIVITY, Permission.READ_PHONE_STATE))
                                {
                                    UnityPlayer.UnitySendMessage("Firefly", "OnGrantedAlwaysDenied", "5");
                                }
                                else
                                {
                                    UnityPlayer.UnitySendMessage("Firefly", "OnGrantedDenied", "5");
                                }
                            }
                        })
                        .start();
            }
        }
    }


    //Camera权限检测
    public static boolean hasCamera()
    {
        // Checks the whole camera group, like the other group checks, and does not test
        // Global.ACTIVITY first.
        return AndPermission.hasPermissions(Global.ACTIVITY, Permission.Group.CAMERA);
    }
    //申请Camera权限
    public static void getCamera()
    {
        if (Global.ACTIVITY != null)
        {
            // Same flow with code "6". An already granted camera produces no message.
            if (!AndPermission.hasPermissions(Global.ACTIVITY, Permission.Group.CAMERA))
            {
                AndPermission.with(Global.ACTIVITY)
                        .runtime()
                        .permission(Permission.Group.CAMERA)
                        .onGranted(new Action<List<String>>()
                        {
                            @Override
                            public void onAction(List<String> permissions)
                            {
                                UnityPlayer.UnitySendMessage("Firefly", "OnGrantedSuccess", "6");
                            }
                        })
                        .onDenied(new Action<List<String>>()
                        {
                            @Override
                            public void onAction(List<String> permissions)
                            {
                                if (AndPermission.hasAlwaysDeniedPermission(Global.ACTIVITY, Permission.Group.CAMERA))
                                {
                                    UnityPlayer.UnitySendMessage("Firefly", "OnGrantedAlwaysDenied", "6");
                                }
                                else
                                {
                                    UnityPlayer.UnitySendMessage("Firefly", "OnGrantedDenied", "6");
                                }
                            }
                        })
                        .start();
            }
        }
    }


    public static void gotoAppDetailsSetting()
    {
        // The package: scheme points at this app's own settings page. For example, a package name
        // a.b gives "package:a.b".
        Uri packageURI = Uri.parse("package:" + Global.ACTIVITY.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        // Started with startActivity, not for a result, so nothing reports back when the user
        // returns. Permission state has to be checked again with the has methods.
        Global.ACTIVITY.startActivity(intent);
    }
}
