// Stand-in for the Google-Directions routing library (com.directions.route), which no registry
// here serves. Written from its caller (DirectionMapFragment): only the members it uses.
package com.directions.route;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * No directions server can be reached, so the route is worked out locally: an L-shaped line from
 * the first point along its latitude to the corner below or above the last point, then to the last
 * point. Fewer than two points, or a null one, give no route.
 */
public class Routing extends AbstractRouting {

    public Routing(TravelMode travelMode) {
        super(travelMode);
    }

    @Override
    protected Route doInBackground(LatLng... waypoints) {
        if (waypoints == null || waypoints.length < 2) {
            return null;
        }
        LatLng start = waypoints[0];
        LatLng end = waypoints[waypoints.length - 1];
        if (start == null || end == null) {
            return null;
        }
        List<LatLng> points = new ArrayList<LatLng>();
        points.add(start);
        points.add(new LatLng(start.latitude, end.longitude));
        points.add(end);
        return new Route(points);
    }
}
