/*
 * Checks Granted and GpsPos against a fresh activity in each test, granting permissions and
 * setting last known fixes through Robolectric's shadows. Request tests answer AndPermission's
 * dialog with Game.answerPermissions and compare the Firefly messages in order; each message
 * carries the code of the request that produced it. The location tests set a fix per provider and
 * show which provider's fix is sent, and when nothing is sent.
 */
package com.garvarex.india.feture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.garvarex.india.Game;
import com.garvarex.india.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** Permission checks and requests, the location, the app's settings page. */
@RunWith(RobolectricTestRunner.class)
public class GrantedTest
{
    private MainActivity game;

    @Before
    public void start()
    {
        game = Game.start();
    }

    private void grantLocation()
    {
        // Grants fine and coarse location together; the tests that expect a location message rely
        // on this to pass Granted.hasLocation.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private void fix(String provider, double latitude, double longitude)
    {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Sets the last known fix of one provider only; the other provider keeps none.
        shadowOf((LocationManager) game.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(provider, location);
    }

    @Test
    public void checkIsFalseThenTrueOnceGranted()
    {
        assertFalse(Granted.hasCamera());
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(Granted.hasCamera());
    }

    @Test
    public void grantedRequestSendsSuccessWithItsCode() throws Exception
    {
        Granted.getCamera();
        // Granting answers with the camera request's code, 6, in the success message.
        Game.answerPermissions(game, true, false);
        assertEquals(Collections.singletonList("Firefly.OnGrantedSuccess: 6"), Game.firefly());
    }

    @Test
    public void deniedRequestSendsDeniedOrAlwaysDenied() throws Exception
    {
        Granted.sms();
        // Denied while the system may still ask again gives OnGrantedDenied with the sms code 4;
        // denied with don't-ask-again gives OnGrantedAlwaysDenied with the contacts code 3. Each
        // request is answered before the next one is made.
        Game.answerPermissions(game, false, false);
        Granted.contacts();
        Game.answerPermissions(game, false, true);
        assertEquals(Arrays.asList("Firefly.OnGrantedDenied: 4", "Firefly.OnGrantedAlwaysDenied: 3"), Game.firefly());
    }

    @Test
    public void requestForHeldPermissionAsksNothingAndSendsNothing()
    {
        grantLocation();
        // The permission is already held, so no dialog activity starts and no message is sent.
        Granted.location();
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(Game.firefly().isEmpty());
    }

    @Test
    public void storageGrantAlsoSendsTheLocation() throws Exception
    {
        grantLocation();
        fix(LocationManager.GPS_PROVIDER, 28.5, 77.25);
        Granted.externalStorage();
        Game.answerPermissions(game, true, false);
        // The location message comes before the storage request's success message with code 1.
        assertEquals(Arrays.asList("Firefly.OnLocationSuccess: 28.5#77.25", "Firefly.OnGrantedSuccess: 1"), Game.firefly());
    }

    @Test
    public void locationFallsBackToTheNetworkFix()
    {
        grantLocation();
        // Only the network provider has a fix, so the GPS lookup returns null and GpsPos falls
        // back; 19.0 is printed in Java's double formatting.
        fix(LocationManager.NETWORK_PROVIDER, 19.0, 72.75);
        GpsPos.getLocation();
        assertEquals(Collections.singletonList("Firefly.OnLocationSuccess: 19.0#72.75"), Game.firefly());
    }

    @Test
    public void locationWithoutPermissionOrFixSendsNothing()
    {
        fix(LocationManager.GPS_PROVIDER, 28.5, 77.25);
        // Without the permission the GPS fix is not sent; after the fix is cleared and the
        // permission granted, neither provider has a fix, so nothing is sent either.
        GpsPos.getLocation();
        shadowOf((LocationManager) game.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        grantLocation();
        GpsPos.getLocation();
        assertTrue(Game.firefly().isEmpty());
    }

    @Test
    public void appSettingsOpenForThisPackage()
    {
        Granted.gotoAppDetailsSetting();
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page is opened with a package: URI naming this app.
        assertEquals("package:com.garvarex.india", settings.getDataString());
    }
}
