// Stand-in for the Google-Directions routing library (com.directions.route), which no registry
// here serves. Written from its caller (DirectionMapFragment): only the members it uses.
package com.directions.route;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the route search off the main thread and reports to the registered listeners on the main
 * thread: onRoutingStart before, then onRoutingSuccess with the route, or onRoutingFailure when
 * no route was found (result null).
 */
public abstract class AbstractRouting extends AsyncTask<LatLng, Void, Route> {

    public enum TravelMode {
        DRIVING
    }

    protected final TravelMode travelMode;
    private final List<RoutingListener> listeners = new ArrayList<RoutingListener>();

    protected AbstractRouting(TravelMode travelMode) {
        this.travelMode = travelMode;
    }

    public void registerListener(RoutingListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onPreExecute() {
        for (RoutingListener listener : listeners) {
            listener.onRoutingStart();
        }
    }

    @Override
    protected void onPostExecute(Route route) {
        for (RoutingListener listener : listeners) {
            if (route == null) {
                listener.onRoutingFailure();
            } else {
                listener.onRoutingSuccess(new PolylineOptions().addAll(route.getPoints()), route);
            }
        }
    }
}
