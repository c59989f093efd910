// Stand-in for the Google-Directions routing library (com.directions.route), which no registry
// here serves. Written from its caller (DirectionMapFragment): only the members it uses.
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Route {

    private final List<LatLng> points;

    Route(List<LatLng> points) {
        this.points = points;
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
