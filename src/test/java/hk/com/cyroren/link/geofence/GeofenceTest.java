/*
 * Feeds GPS fixes through Robolectric's location manager and checks that the app reports geofence
 * transitions to /api/user/geoOrBeaconCallback. moveTo enables the GPS provider and simulates a
 * fix stamped with the current time. runUntilCallbacks waits for at least n callbacks and returns
 * them all, so each index is one transition in order. Entering the fence reports "enter" with the
 * fix's coordinates, leaving reports "exit", and no further callback follows.
 */
package hk.com.cyroren.link.geofence;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import hk.com.cyroren.link.AppTest;
import standin.host.Host;
import standin.server.StandInServer;

import java.util.List;
import java.util.Map;

public class GeofenceTest extends AppTest {

    private static void moveTo(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(lm);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadow.simulateLocation(l);
    }

    private static List<Map<String, String>> runUntilCallbacks(final int n) {
        Host.runUntil(() -> StandInServer.received("/api/user/geoOrBeaconCallback").size() >= n, WAIT);
        return StandInServer.received("/api/user/geoOrBeaconCallback");
    }

    @Test
    public void enteringAndLeavingAGeofenceIsReported() {
        startToMain();

        // inside the first fence of the settings (200 m around 22.2830, 114.1580), then far from both
        moveTo(22.2831, 114.1581);
        // The first callback is the enter, sent with the fix's own coordinates as text.
        List<Map<String, String>> sent = runUntilCallbacks(1);
        assertEquals("enter", sent.get(0).get("state"));
        assertEquals("22.2831", sent.get(0).get("latitude"));
        assertEquals("114.1581", sent.get(0).get("longitude"));

        // About 0.033 degrees of latitude south, roughly 3.7 km, well outside a 200 m fence.
        moveTo(22.2500, 114.1000);
        sent = runUntilCallbacks(2);
        assertEquals("exit", sent.get(1).get("state"));
        // 22.2500 is sent as "22.25", the text Java gives for that double.
        assertEquals("22.25", sent.get(1).get("latitude"));
        // After 500 ms more there are still exactly two callbacks, so the exit is reported once.
        Host.run(500);
        assertEquals(2, StandInServer.received("/api/user/geoOrBeaconCallback").size());
    }
}
