package hk.com.cyroren.link.main;

import android.location.Location;

/**
 * Interface for callback on doIfLocationAvailable() method
 *
 */
public interface LocationAvailableEvent {
    /**
     * Receives the Location once one can be given.
     */
    void doIfLocationAvailable(Location location);

}
