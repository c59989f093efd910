/*
 * Stand-in for the Google Play services class GeofencingEvent: reads back the transition, the
 * triggering location and the triggering fence ids that the GeofencingApi stand-in put into the
 * intent it sent.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

    private final Intent intent;

    private GeofencingEvent(Intent intent) {
        this.intent = intent;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return intent == null ? null : new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return !intent.hasExtra(GeofencingApi.EXTRA_TRANSITION);
    }

    public int getGeofenceTransition() {
        return intent.getIntExtra(GeofencingApi.EXTRA_TRANSITION, -1);
    }

    public Location getTriggeringLocation() {
        return (Location) intent.getParcelableExtra(GeofencingApi.EXTRA_LOCATION);
    }

    public List<Geofence> getTriggeringGeofences() {
        List<Geofence> fences = new ArrayList<>();
        ArrayList<String> ids = intent.getStringArrayListExtra(GeofencingApi.EXTRA_IDS);
        if (ids != null) {
            for (String id : ids) {
                fences.add(new Geofence(id, 0, 0, 0, Geofence.NEVER_EXPIRE, getGeofenceTransition()));
            }
        }
        return fences;
    }
}
