/*
 * Stand-in for the Google Play services class MapsInitializer. The real one connects the maps
 * factories to the services renderer; the stand-ins need no renderer, so there is nothing to set
 * up and the answer is SUCCESS.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
