/*
 * Stand-in for the Google Play services class GooglePlayServicesUtil. The services the app uses are
 * the stand-ins compiled with it, so they are always there: availability is SUCCESS and no error
 * code can arise that a user could recover from.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }
}
