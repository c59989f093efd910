// Stand-in for the Google-Directions routing library (com.directions.route), which no registry
// here serves. Written from its caller (DirectionMapFragment): only the members it uses.
package com.directions.route;

import com.google.android.gms.maps.model.PolylineOptions;

public interface RoutingListener {

    void onRoutingFailure();

    void onRoutingStart();

    void onRoutingSuccess(PolylineOptions polylineOptions, Route route);
}
