/*
 * Stand-in for the Google Play services class LocationCallback: the app's receiver of location
 * updates, called by FusedLocationProviderApi on the looper it was registered with.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
