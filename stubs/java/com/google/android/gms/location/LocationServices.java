/*
 * Stand-in for the Google Play services class LocationServices: the entry points for the fused
 * location and geofencing stand-ins, both of which work through android.location.LocationManager.
 */
package com.google.android.gms.location;

public class LocationServices {

    /** Passed to GoogleApiClient.Builder.addApi. */
    public static final Object API = "LocationServices.API";

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static final GeofencingApi GeofencingApi = new GeofencingApi();
}
