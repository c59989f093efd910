/*
 * Holds geofence settings: a map from string keys to coordinates, a radius that defaults to 500,
 * and a duration that stays 0 until it is set. The fields are public and also exposed through
 * getters and setters.
 */
package hk.com.cyroren.link.geofence;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

public class GeofenceData {

    public HashMap<String, LatLng> bayAreaLandMark = new HashMap<>();

    public float geofenceRadiusInMeters = 500;

    public long geofenceDuration;

    public HashMap<String, LatLng> getBayAreaLandMark() {
        return bayAreaLandMark;
    }

    /**
     * Replaces the map reference itself, so later changes to the caller's map are visible here.
     */
    public void setBayAreaLandMark(HashMap<String, LatLng> bayAreaLandMark) {
        this.bayAreaLandMark = bayAreaLandMark;
    }

    public long getGeofenceDuration() {
        return geofenceDuration;
    }

    public void setGeofenceDuration(long geofenceDuration) {
        this.geofenceDuration = geofenceDuration;
    }

    public float getGeofenceRadiusInMeters() {
        return geofenceRadiusInMeters;
    }

    public void setGeofenceRadiusInMeters(float geofenceRadiusInMeters) {
        this.geofenceRadiusInMeters = geofenceRadiusInMeters;
    }

    public GeofenceData(){

    }
}
