/*
 * Checks the directions screen: the route drawn from the device's position to a car park, the
 * hand-off to Google Maps, the no-route alert, a route answer that arrives after the screen
 * closed, and direct starts with missing or partial extras. directionsToCarPark1 reaches the
 * screen the way a user does, from Mong Kok through car park 1's marker on the home map. When it
 * is given a list, it swaps the AsyncTask executor so the route search queues there, and the test
 * decides when it runs. The map is read by asking the SupportMapFragment inside the screen's
 * fragment for its GoogleMap.
 */
package hk.com.cyroren.link.fragment.other.direction;

import static hk.com.cyroren.link.fragment.menu.main_page.CarParkRun.MONG_KOK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cyroren.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.activity.DirectionMapActivity;
import hk.com.cyroren.link.fragment.menu.main_page.CarParkRun;
import hk.com.cyroren.link.fragment.menu.main_page.MainPageFragment;
import hk.com.cyroren.link.main.MainActivity;
import standin.host.Host;
import standin.server.StandInServer;

public class DirectionMapFragmentTest extends AppTest {

    @Test
    public void theRouteRunsFromHereToTheCarParkAndTheMapsAppGetsIt() {
        DirectionMapActivity route = directionsToCarPark1();
        // A one-element array lets the getMapAsync callback store the map from inside the lambda.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) Host.fragment(R.id.fragment_container).getChildFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(g -> map[0] = g);
        // Waits for the map and for its single route polyline, which is only drawn once the route
        // search has finished.
        Host.runUntil(() -> map[0] != null && map[0].getPolylines().size() == 1, WAIT);
        List<LatLng> line = map[0].getPolylines().get(0).getPoints();
        LatLng from = line.get(0), to = line.get(line.size() - 1), camera = map[0].getCameraPosition().target;
        // Comparing "lat,lng" strings shows both coordinates when the assertion fails.
        assertEquals(MONG_KOK[0] + "," + MONG_KOK[1], from.latitude + "," + from.longitude);
        assertEquals("22.2832,114.1583", to.latitude + "," + to.longitude);
        assertEquals(2, map[0].getMarkers().size()); // the car park and here
        // Mong Kok lies north of the car park, so a camera latitude strictly between the two ends
        // means the view frames the whole route.
        assertTrue(camera.latitude > to.latitude && camera.latitude < from.latitude);
        assertTrue(Host.texts(route.findViewById(R.id.fragment_container)).contains("Harbour Point Plaza Car Park"));

        route.findViewById(R.id.direction_btn).performClick();
        Intent maps = shadowOf(route).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // daddr carries the car park's coordinates, and the position given earlier is not part of
        // the URI.
        assertEquals("https://maps.google.com/maps?f=d&daddr=22.2832,114.1583&v=motocar", maps.getDataString());
    }

    @Test
    public void aRouteThatFailsShowsTheNoRouteMessage() {
        // Moves car park 1 in the server data to 0,0 before the app starts, so the route search
        // for it fails.
        JsonObject carPark = StandInServer.data().getAsJsonArray("carParks").get(0).getAsJsonObject();
        carPark.addProperty("latitude", 0);
        carPark.addProperty("longitude", 0);
        directionsToCarPark1();
        // The alert must carry the no-route message.
        assertEquals("No route was found.", pressAlert());
    }

    @Test
    public void aRouteThatArrivesAfterTheScreenClosedIsDropped() {
        List<Runnable> routing = new ArrayList<>();
        directionsToCarPark1(routing);
        // Waits until the route search has been queued instead of run.
        Host.runUntil(() -> !routing.isEmpty(), WAIT);
        // The screen is closed first.
        backTo(MainActivity.class);
        // The queued route work only runs now, so its result arrives after the screen has closed.
        routing.forEach(Runnable::run);
        Host.run(500);
        // Dropping the late result must leave the main activity on top.
        assertTrue(Host.top() instanceof MainActivity);
    }

    /** From Mong Kok: the home map, car park 1's marker, then the directions button. */
    private DirectionMapActivity directionsToCarPark1() {
        return directionsToCarPark1(null);
    }

    /** As above; with a list given, the route search of the screen waits in it instead of running. */
    private DirectionMapActivity directionsToCarPark1(List<Runnable> routing) {
        CarParkRun.locate(MONG_KOK, true);
        startToMain();
        GoogleMap home = CarParkRun.map(runUntilFragment(MainPageFragment.class));
        click(R.id.home_display_map_btn);
        home.clickMarker(CarParkRun.marker(home, 1));
        if (routing != null) {
            // The executor is swapped only after the home map has loaded. This way the directions
            // screen's route search is the work that waits in the list.
            ShadowPausedAsyncTask.overrideExecutor(routing::add);
        }
        click(R.id.direction_btn);
        return Host.runUntilShowing(DirectionMapActivity.class, WAIT);
    }

    @Test
    public void withoutThePositionOrTheCarParkTheScreenCloses() {
        startToMain(); // nothing in the app starts these: started as another app would
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectionMapActivity.class);
        // With no extras the screen finishes at once.
        assertTrue(Host.start(intent).isFinishing());
        intent.putExtra(DirectionMapActivity.EXTRA_CURRENT_POSITION_LAT, MONG_KOK[0]);
        intent.putExtra(DirectionMapActivity.EXTRA_CURRENT_POSITION_LNG, MONG_KOK[1]);
        // A position without a car park also finishes the screen.
        assertTrue(Host.start(intent).isFinishing());
        intent.putExtra(DirectionMapActivity.EXTRA_DESTINATION_CARPARK, "{\"id\":1}");
        // A car park with a position of 0,0 still finishes the screen, so zero coordinates count
        // as no position.
        intent.putExtra(DirectionMapActivity.EXTRA_CURRENT_POSITION_LAT, 0d);
        intent.putExtra(DirectionMapActivity.EXTRA_CURRENT_POSITION_LNG, 0d);
        assertTrue(Host.start(intent).isFinishing());
    }

    @Test
    public void aCarParkWithoutSpaceDataStillGetsItsRoute() {
        startToMain(); // nothing in the app sends a car park without them: started as another app would
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectionMapActivity.class);
        intent.putExtra(DirectionMapActivity.EXTRA_CURRENT_POSITION_LAT, MONG_KOK[0]);
        intent.putExtra(DirectionMapActivity.EXTRA_CURRENT_POSITION_LNG, MONG_KOK[1]);
        // The car park JSON has an id and coordinates but no space fields.
        intent.putExtra(DirectionMapActivity.EXTRA_DESTINATION_CARPARK, "{\"id\":1,\"latitude\":22.2832,\"longitude\":114.1583}");
        Host.start(intent);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) Host.fragment(R.id.fragment_container).getChildFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(g -> map[0] = g);
        Host.runUntil(() -> map[0] != null && map[0].getPolylines().size() == 1, WAIT);
        List<LatLng> line = map[0].getPolylines().get(0).getPoints();
        // The route must still end at the car park's coordinates.
        assertEquals("22.2832,114.1583", line.get(line.size() - 1).latitude + "," + line.get(line.size() - 1).longitude);
    }
}
