/*
 * Finds the device's position once. The newest last-known location among the enabled providers is
 * handed on at once; then the listener registers with each enabled provider and unregisters at the
 * first fresh fix or after a minute, whichever comes first. Each location handed on sets
 * Location's coordinates on the calling thread; when a Geocoder exists, a background thread
 * resolves the address and stores its admin area, locality and sub-locality. Updates and the
 * timeout both run on the main looper, so they share mListening without a race.
 */
package com.bralefen.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bralefen.utils.LivingLog;

import java.util.List;

/**
 * 单次定位：取系统LocationManager的位置，解析出省市区后存入Location
 */
public class AMap implements LocationListener {
    private static final String TAG = "AMap";
    // 等不到新的定位时，过这么久就不再等
    private static final long LISTEN_TIMEOUT = 60 * 1000;

    private Context mContext;
    private LocationManager mLocationManager;
    /**
     * True once at least one provider accepted the registration; cleared by the first fix or the
     * timeout, so removeUpdates runs only once.
     */
    private boolean mListening = false;

    public AMap(Context context) {
        // The application context is kept because the Geocoder later uses it on a worker thread.
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public void start() {
        if (mLocationManager == null) {
            return;
        }
        // 先用已知的最近位置
        android.location.Location last = null;
        for (String provider : mLocationManager.getProviders(true)) {
            try {
                android.location.Location l = mLocationManager.getLastKnownLocation(provider);
                // The strict comparison keeps the newest fix. For example, network at 2000 beats
                // GPS at 1000, and on a tie the first provider's fix stays.
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            } catch (SecurityException e) {
                // A provider refused for lack of permission is skipped, and the others are still
                // tried.
                LivingLog.e(TAG, "no location permission");
            }
        }
        if (last != null) {
            handOn(last);
        }
        // 再等一次新的定位
        for (String provider : mLocationManager.getProviders(true)) {
            try {
                // Zero time and zero distance ask for the first fix as soon as there is one. The
                // main looper delivers the callbacks on the same thread as the timeout.
                mLocationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                mListening = true;
            } catch (SecurityException e) {
                LivingLog.e(TAG, "no location permission");
            } catch (IllegalArgumentException e) {
                LivingLog.e(TAG, "provider " + provider + " : " + e);
            }
        }
        // The timeout is posted even when no registration succeeded; mListening is then false and
        // it does nothing.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mListening) {
                    mListening = false;
                    // removeUpdates with this listener drops its registrations with every provider
                    // at once.
                    mLocationManager.removeUpdates(AMap.this);
                }
            }
        }, LISTEN_TIMEOUT);
    }

    private void handOn(final android.location.Location l) {
        // Coordinates are stored before geocoding, so they stay set even with no Geocoder or when
        // the lookup fails.
        Location.setLocation(l.getLatitude(), l.getLongitude());
        if (!Geocoder.isPresent()) {
            return;
        }
        // 地址解析要联网，放到后台线程
        new Thread() {
            @Override
            public void run() {
                try {
                    List<Address> list = new Geocoder(mContext).getFromLocation(l.getLatitude(), l.getLongitude(), 1);
                    if (list != null && !list.isEmpty()) {
                        Address a = list.get(0);
                        Location.setAddress(a.getAdminArea(), a.getLocality(), a.getSubLocality());
                    }
                } catch (Exception e) {
                    LivingLog.e(TAG, "geocode : " + e);
                }
            }
        }.start();
    }

    @Override
    public void onLocationChanged(android.location.Location location) {
        // Only the removal is guarded; a fix that arrives after removal is still handed on.
        if (mListening) {
            mListening = false;
            mLocationManager.removeUpdates(this);
        }
        handOn(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
