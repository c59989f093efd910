/*
 * Stand-in for the Google Play services class BitmapDescriptor: the image of a marker, kept as the
 * Bitmap or drawable resource id it was made from (no renderer draws it).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final Bitmap bitmap;
    final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }
}
