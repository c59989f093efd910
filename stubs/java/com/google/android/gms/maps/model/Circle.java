/*
 * Stand-in for the Google Play services class Circle: a circle kept in the list of its GoogleMap
 * stand-in until removed.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Circle {

    private final GoogleMap map;
    private final CircleOptions options;

    public Circle(GoogleMap map, CircleOptions options) {
        this.map = map;
        this.options = options;
    }

    public LatLng getCenter() {
        return options.center;
    }

    public void remove() {
        map.getCircles().remove(this);
    }
}
