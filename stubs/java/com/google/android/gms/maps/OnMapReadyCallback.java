/*
 * Stand-in for the Google Play services interface OnMapReadyCallback: told the GoogleMap of a
 * SupportMapFragment stand-in on the main looper.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
