/*
 * Stand-in for the Google Play services class LocationAvailability: whether the gps or network
 * provider is enabled, as LocationManager reports it.
 */
package com.google.android.gms.location;

public class LocationAvailability {

    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
