/*
 * Contract for a location-tracking host: availability, updates, last known fix, enable requests,
 * location-dependent callbacks and a no-position hook.
 */
package hk.com.cyroren.link.main;

import android.location.Location;

public interface LocationAwareInterface {

    boolean isLocationAvailable();
    void doSomethingRequireLocation(LocationAvailableEvent locationAvailableListener);
    void startLocationUpdates();
    Location getLastLocation();
    void requestLocationEnable();
    void onNoPositionFound();
}
