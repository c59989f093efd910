/*
 * Stand-in for the Google Play services class LocationRequest: the update interval and priority
 * the app asks for. The fastest interval becomes LocationManager's minimum time between updates.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval = 3600000;
    long fastestInterval = -1;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    /** Both the gps and the network provider are asked at any priority. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    long getMinTime() {
        return fastestInterval >= 0 ? Math.min(fastestInterval, interval) : interval;
    }
}
