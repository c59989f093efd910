/*
 * Checks the analytics screen hits sent during startup. hit scans a copy of the static
 * Tracker.sentHits list and returns the first hit whose "&cd" field equals the screen name, or
 * null when none does. The test checks that the disclaimer, home and pop-up hits share one tracker
 * id, and that only the pop-up carries a custom dimension.
 */
package hk.com.cyroren.link.ga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;

import hk.com.cyroren.link.AppTest;
import standin.host.Host;

import java.util.ArrayList;
import java.util.Map;

public class GAManagerTest extends AppTest {

    private static Map<String, String> hit(String screen) {
        for (Map<String, String> h : new ArrayList<>(Tracker.sentHits)) {
            if (screen.equals(h.get("&cd"))) {
                return h;
            }
        }
        return null;
    }

    @Test
    public void screensSendTheirNamesAndTheResponsesDimensionsThroughTheAppTracker() {
        // sentHits is static, so hits from earlier tests are cleared first.
        Tracker.sentHits.clear();
        startToMain();
        // The wait is only for the pop-up hit; the disclaimer and home hits are read once it is
        // there.
        Host.runUntil(() -> hit("PopUp") != null, WAIT);

        String tracker = hit("Info - Disclaimer in StartUp").get("&tid");
        assertEquals(tracker, hit("Home").get("&tid"));
        // The home screen sends no "&cd1", while the pop-up sends "summer-fest" as "&cd1".
        assertFalse(hit("Home").containsKey("&cd1"));
        // the pop-up carries the GA dimensions of the pop-up response
        assertEquals(tracker, hit("PopUp").get("&tid"));
        assertEquals("summer-fest", hit("PopUp").get("&cd1"));
    }
}
