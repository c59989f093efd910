/*
 * Stand-in for the Google Play services class ConnectionResult. Here it only carries the result
 * code SUCCESS that GooglePlayServicesUtil answers, and is the parameter type of onConnectionFailed.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
