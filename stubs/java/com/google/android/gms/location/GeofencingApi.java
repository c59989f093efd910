/*
 * Stand-in for the Google Play services GeofencingApi. It keeps the added fences with their
 * PendingIntent, listens to android.location.LocationManager (gps and network) on the main looper,
 * and when a location crosses a fence (inside <-> outside, by Location.distanceBetween against the
 * radius) sends the PendingIntent with the extras that GeofencingEvent.fromIntent reads back.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {

    static final String EXTRA_TRANSITION = "gms.standin.geofence.TRANSITION";
    static final String EXTRA_LOCATION = "gms.standin.geofence.LOCATION";
    static final String EXTRA_IDS = "gms.standin.geofence.IDS";

    private static class Fence {
        Geofence geofence;
        PendingIntent pendingIntent;
        int initialTrigger;
        Boolean inside;
    }

    private final List<Fence> fences = new ArrayList<>();
    private Context context;
    private LocationManager listenedTo;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            check(location);
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    GeofencingApi() {
    }

    /** A fence with the request id of one already kept replaces it. */
    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
            PendingIntent pendingIntent) {
        LocationManager lm = FusedLocationProviderApi.locationManager(client);
        if (lm != listenedTo) {
            // Switching to another LocationManager drops every kept fence here. Play services
            // keeps an app's registered geofences no matter which client added them.
            fences.clear();
            if (listenedTo != null) {
                listenedTo.removeUpdates(listener);
            }
            for (String p : FusedLocationProviderApi.PROVIDERS) {
                if (lm.getAllProviders().contains(p)) {
                    lm.requestLocationUpdates(p, 0, 0, listener, Looper.getMainLooper());
                }
            }
            listenedTo = lm;
            context = client.getContext();
        }
        for (Geofence g : request.geofences) {
            for (Iterator<Fence> it = fences.iterator(); it.hasNext(); ) {
                if (it.next().geofence.requestId.equals(g.requestId)) {
                    it.remove();
                }
            }
            Fence f = new Fence();
            f.geofence = g;
            f.pendingIntent = pendingIntent;
            f.initialTrigger = request.initialTrigger;
            // The stub has no cap on the number of kept fences. Play services allows at most 100
            // active geofences per app and answers a failure status beyond that.
            fences.add(f);
        }
        Location last = LocationServices.FusedLocationApi.getLastLocation(client);
        if (last != null) {
            check(last);
        }
        // The status is always success here. Play services answers a failure status, such as
        // geofence not available, when location access is off.
        return new PendingResult<>(new Status(0));
    }

    private void check(Location location) {
        // transition -> pending intent -> ids of the fences crossed
        Map<Integer, Map<PendingIntent, ArrayList<String>>> crossed = new LinkedHashMap<>();
        float[] distance = new float[1];
        for (Iterator<Fence> it = fences.iterator(); it.hasNext(); ) {
            Fence f = it.next();
            Geofence g = f.geofence;
            if (g.isExpired()) {
                it.remove();
                continue;
            }
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), g.latitude, g.longitude, distance);
            boolean inside = distance[0] <= g.radius;
            int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            // The initial trigger flags share their values with the transitions.
            boolean report = f.inside == null ? (f.initialTrigger & transition) != 0 : f.inside != inside;
            f.inside = inside;
            if (report && (g.transitionTypes & transition) != 0) {
                if (!crossed.containsKey(transition)) {
                    crossed.put(transition, new LinkedHashMap<PendingIntent, ArrayList<String>>());
                }
                Map<PendingIntent, ArrayList<String>> byIntent = crossed.get(transition);
                if (!byIntent.containsKey(f.pendingIntent)) {
                    byIntent.put(f.pendingIntent, new ArrayList<String>());
                }
                byIntent.get(f.pendingIntent).add(g.requestId);
            }
        }
        for (Map.Entry<Integer, Map<PendingIntent, ArrayList<String>>> t : crossed.entrySet()) {
            for (Map.Entry<PendingIntent, ArrayList<String>> e : t.getValue().entrySet()) {
                Intent fillIn = new Intent();
                fillIn.putExtra(EXTRA_TRANSITION, t.getKey().intValue());
                fillIn.putExtra(EXTRA_LOCATION, new Location(location));
                fillIn.putStringArrayListExtra(EXTRA_IDS, e.getValue());
                try {
                    e.getKey().send(context, 0, fillIn);
                } catch (PendingIntent.CanceledException ex) {
                    for (Iterator<Fence> it = fences.iterator(); it.hasNext(); ) {
                        if (it.next().pendingIntent.equals(e.getKey())) {
                            it.remove();
                        }
                    }
                }
            }
        }
    }
}
