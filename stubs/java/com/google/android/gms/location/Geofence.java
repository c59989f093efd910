/*
 * Stand-in for the Google Play services Geofence: a circular region with a request id, the
 * transitions to report and an expiry, kept and checked by the GeofencingApi stand-in.
 */
package com.google.android.gms.location;

import android.os.SystemClock;

/**
 * In Play services Geofence is an interface. Here it is a class whose region fields GeofencingApi
 * reads directly.
 */
public class Geofence {

    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final long NEVER_EXPIRE = -1L;

    final String requestId;
    final double latitude;
    final double longitude;
    final float radius;
    final long expiresAt;
    final int transitionTypes;

    Geofence(String requestId, double latitude, double longitude, float radius, long expiresAt, int transitionTypes) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expiresAt = expiresAt;
        this.transitionTypes = transitionTypes;
    }

    public String getRequestId() {
        return requestId;
    }

    boolean isExpired() {
        return expiresAt >= 0 && SystemClock.elapsedRealtime() > expiresAt;
    }

    public static final class Builder {

        private String requestId;
        private double latitude;
        private double longitude;
        private float radius = -1;
        /**
         * If no expiration is set, this stub uses NEVER_EXPIRE. The Play services builder instead
         * makes build throw IllegalArgumentException when no expiration duration was set.
         */
        private long duration = NEVER_EXPIRE;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            this.duration = durationMillis;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Geofence build() {
            if (requestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            if (transitionTypes == 0) {
                throw new IllegalArgumentException("Transition types not set.");
            }
            if (!(radius > 0) || Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
                throw new IllegalArgumentException("Invalid region: " + latitude + "," + longitude + " r=" + radius);
            }
            long expiresAt = duration < 0 ? NEVER_EXPIRE : SystemClock.elapsedRealtime() + duration;
            return new Geofence(requestId, latitude, longitude, radius, expiresAt, transitionTypes);
        }
    }
}
