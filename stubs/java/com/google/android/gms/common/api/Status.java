/*
 * Stand-in for the Google Play services class Status: the outcome of a call such as
 * GeofencingApi.addGeofences. A code of 0 or less is a success.
 */
package com.google.android.gms.common.api;

public class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }
}
