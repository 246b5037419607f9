/*
 * getLocation checks which of the GPS and network providers are on, picks the newer of their last
 * known fixes and posts it to the main thread. If neither has a last fix, it registers mListener
 * with each enabled provider, and the first update unregisters the listener from all providers and
 * is then delivered. The manager and the result callback are fields reset on every call, so a
 * second call replaces the first call's callback target. true means a fix was posted or updates
 * were requested; a SecurityException also returns false.
 */
package com.melnolia.powerbooster.Utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Delivers one location fix: the newest last known one from GPS or network, or else the next
 * update from either provider.
 */
public class MyLocation {

    private LocationManager mLocationManager;
    private LocationResult mLocationResult;

    /** Returns false when neither the GPS nor the network provider is enabled. */
    public boolean getLocation(Context context, LocationResult result) {
        mLocationResult = result;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = isEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = isEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gpsEnabled && !networkEnabled) {
            return false;
        }

        try {
            Location gps = gpsEnabled ? mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
            Location network = networkEnabled ? mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null;
            // Picks the newer fix by getTime: a GPS fix at 1000 and a network fix at 2000 picks
            // network. A tie goes to GPS, and if only one fix exists, that one is used.
            final Location last = gps == null ? network
                    : network == null || gps.getTime() >= network.getTime() ? gps : network;
            if (last != null) {
                // Posting makes the callback always arrive on the main thread. When getLocation is
                // called on the main thread, the callback also comes only after getLocation has
                // returned, just as it does on the listener path.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mLocationResult.gotLocation(last);
                    }
                });
                return true;
            }
            if (gpsEnabled) {
                // A minimum time and distance of 0 ask for updates as often as the provider gives
                // them, delivered on the main looper.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mListener, Looper.getMainLooper());
            }
            if (networkEnabled) {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // Without location permission these calls throw a SecurityException, and that is
            // reported as false, the same as when no provider is on.
            return false;
        }
        return true;
    }

    /**
     * Any exception from isProviderEnabled counts as the provider being off.
     */
    private boolean isEnabled(String provider) {
        try {
            return mLocationManager.isProviderEnabled(provider);
        } catch (Exception e) {
            return false;
        }
    }

    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // removeUpdates drops this listener from both providers before delivering, so only the
            // first fix that arrives reaches the result.
            mLocationManager.removeUpdates(this);
            mLocationResult.gotLocation(location);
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
    };

    /**
     * Callers subclass this to receive the single fix, which is delivered on the main thread.
     */
    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }
}
