package com.garvarex.india;

import android.app.Activity;

/**
 * What every feature shares: the game's activity, set by MainActivity when it is created.
 */
public class Global
{
    public static Activity ACTIVITY;

    public static String getPackageName()
    {
        return ACTIVITY.getPackageName();
    }
}
