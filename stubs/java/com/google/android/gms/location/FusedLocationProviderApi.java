/*
 * Stand-in for the Google Play services FusedLocationProviderApi. The last location and location
 * updates come from android.location.LocationManager (gps, then network), and updates are
 * forwarded to the app's LocationCallback on the requested looper.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {

    static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Map<LocationCallback, Runnable> removers = new HashMap<>();

    FusedLocationProviderApi() {
    }

    static LocationManager locationManager(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    static LocationAvailability availability(LocationManager lm) {
        for (String p : PROVIDERS) {
            if (lm.isProviderEnabled(p)) {
                return new LocationAvailability(true);
            }
        }
        return new LocationAvailability(false);
    }

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager lm = locationManager(client);
        for (String p : PROVIDERS) {
            Location l = lm.isProviderEnabled(p) ? lm.getLastKnownLocation(p) : null;
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    /** A null looper means the calling thread's looper. A second request for a callback replaces the first. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            final LocationCallback callback, Looper looper) {
        final LocationManager lm = locationManager(client);
        removeLocationUpdates(client, callback);
        if (looper == null) {
            looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        }
        final List<LocationListener> listeners = new ArrayList<>();
        for (String p : PROVIDERS) {
            if (!lm.getAllProviders().contains(p)) {
                continue;
            }
            LocationListener l = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
                }

                @Override
                public void onProviderEnabled(String provider) {
                    callback.onLocationAvailability(availability(lm));
                }

                @Override
                public void onProviderDisabled(String provider) {
                    callback.onLocationAvailability(availability(lm));
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }
            };
            // Only the request's minimum time reaches LocationManager, with a minimum distance of
            // 0. The Play services API also applies the request's priority and smallest
            // displacement.
            lm.requestLocationUpdates(p, request.getMinTime(), 0, l, looper);
            listeners.add(l);
        }
        removers.put(callback, new Runnable() {
            @Override
            public void run() {
                for (LocationListener l : listeners) {
                    lm.removeUpdates(l);
                }
            }
        });
        final LocationAvailability a = availability(lm);
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                callback.onLocationAvailability(a);
            }
        });
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationCallback callback) {
        Runnable remover = removers.remove(callback);
        if (remover != null) {
            remover.run();
        }
    }
}
