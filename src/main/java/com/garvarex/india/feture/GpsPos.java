package com.garvarex.india.feture;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.garvarex.india.Global;
import com.unity3d.player.UnityPlayer;

/**
 * Sends the last known fix to "Firefly" as OnLocationSuccess "latitude#longitude".
 */
public class GpsPos
{
    /**
     * Nothing is sent without Global.ACTIVITY, without the location permission or without a fix.
     * The GPS fix is taken first, then the network one.
     */
    public static void getLocation()
    {
        if (Global.ACTIVITY == null || !Granted.hasLocation())
        {
            return;
        }

        LocationManager manager = (LocationManager) Global.ACTIVITY.getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null)
        {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        if (location != null)
        {
            UnityPlayer.UnitySendMessage("Firefly", "OnLocationSuccess", location.getLatitude() + "#" + location.getLongitude());
        }
    }
}
