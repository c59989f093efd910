/*
 * Stand-in for the Google Play services class CameraUpdate: a change of camera that a GoogleMap
 * stand-in applies to its current position for its view size.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /** width and height in pixels, density in pixels per dp. */
    abstract CameraPosition apply(CameraPosition current, int width, int height, float density);
}
