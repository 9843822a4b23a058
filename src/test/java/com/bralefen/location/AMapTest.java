/*
 * Drives AMap against Robolectric's LocationManager and checks what reaches Location. The first
 * test shows the newest last-known fix is stored synchronously during start, and that a simulated
 * fresh fix replaces it and removes the listener. The second shows that with no fix the listener
 * is removed once a minute of main-looper time passes. Granting fine location keeps AMap's calls
 * from being refused, so both tests reach registration.
 */
package com.bralefen.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * AMap (started by EntryActivity after sign-in) hands Android's location on to Location, where
 * PrepareActivity, LiveActivity and LogSave read it.
 */
@RunWith(RobolectricTestRunner.class)
public class AMapTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * A new test instance per test gives each test its own references; the shadows are reset
     * between tests.
     */
    private final LocationManager mManager = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);

    @Test
    public void lastKnownThenOneFreshFix() {
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(mManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Network's time 2000 is newer than GPS's 1000, so the network coordinates must win.
        shadowOf(mManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 30.1, 120.1, 2000));
        shadowOf(mManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 31.2, 121.4, 1000));

        new AMap(mApp).start();
        // the newest of the known locations is handed on at once
        assertEquals(30.1, Location.getLatitude(), 1e-9);
        // The getter's spelling stands as Location declares it.
        assertEquals(120.1, Location.getLongtitude(), 1e-9);

        shadowOf(mManager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 39.9, 116.4, 3000));
        // Updates were requested on the main looper, so the simulated fix arrives only when it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(39.9, Location.getLatitude(), 1e-9);
        // The string puts longitude first, then latitude.
        assertEquals("116.4,39.9", Location.getLocationLoc());
        // one fix is enough: AMap stops listening
        assertTrue(shadowOf(mManager).getLocationUpdateListeners().isEmpty());
    }

    // no fresh fix comes (indoors, a silent provider): after a minute AMap stops waiting for one
    @Test
    public void withoutAFreshFixListeningStopsAfterAMinute() {
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(mManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        new AMap(mApp).start();
        assertFalse(shadowOf(mManager).getLocationUpdateListeners().isEmpty());
        // Exactly one minute, equal to LISTEN_TIMEOUT, is enough to run the removal posted by
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertTrue(shadowOf(mManager).getLocationUpdateListeners().isEmpty());
    }

    /**
     * Only provider, coordinates and time matter here; AMap picks the newest fix by time.
     */
    private static android.location.Location fix(String provider, double lat, double lng, long time) {
        android.location.Location l = new android.location.Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(time);
        return l;
    }
}
