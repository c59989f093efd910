package hk.com.cyroren.link.fragment.other.carpark_details;

import static hk.com.cyroren.link.fragment.menu.main_page.CarParkRun.MONG_KOK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cyroren.R;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.activity.CarParkDetailsActivity;
import hk.com.cyroren.link.fragment.menu.main_page.CarParkRun;
import hk.com.cyroren.link.fragment.menu.main_page.MainPageFragment;
import standin.host.Host;
import standin.server.StandInServer;

public class CarParkDetailsFragmentTest extends AppTest {

    /** From the home map: the info window of the car park's marker. */
    private View details(int carParkId) {
        CarParkRun.locate(MONG_KOK, true);
        startToMain();
        GoogleMap map = CarParkRun.map(runUntilFragment(MainPageFragment.class));
        map.clickInfoWindow(CarParkRun.marker(map, carParkId));
        final View root = Host.runUntilShowing(CarParkDetailsActivity.class, WAIT).findViewById(R.id.root_layout);
        Host.runUntil(() -> root.getVisibility() == View.VISIBLE, WAIT);
        return root;
    }

    private static int shown(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    @Test
    public void theMapOpensTheDetailsAndTheHotlineDials() {
        View root = details(1);
        assertEquals("1", StandInServer.received("/api/carPark/detail").get(0).get("carParkFacilityId"));
        List<String> texts = Host.texts(root);
        for (String t : new String[] {"Harbour Point Plaza", "B1-B2, 8 Harbour Road, Central", "Enquiry: 2300 0001",
                "$30", "$180", "$260", "2 hours free with $500 spending", "Free parking with spending",
                "Member discount", "300", "EV charging:", "8 bays", "Height limit 2.0 m"}) {
            assertTrue(t + " in " + texts, texts.contains(t));
        }
        ViewGroup payment = (ViewGroup) root.findViewById(R.id.carpark_payment_container);
        assertEquals(2, ((ViewGroup) payment.getChildAt(0)).getChildCount());
        assertEquals(View.GONE, shown(root, R.id.table_row_label02));

        root.findViewById(R.id.carpark_contact).performClick();
        Intent dial = shadowOf(Host.top()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:2300 0001", dial.getData().toString());
    }

    @Test
    public void blankFieldsAndANegativeTotalHideTheirRows() {
        View root = details(3); // total spaces -1, no 12/24-hour rates, remarks or disclaimer
        assertEquals(View.GONE, shown(root, R.id.table_row_carpark_total_space));
        assertEquals(View.GONE, shown(root, R.id.table_row_carpark_fee_12hr));
        assertEquals(View.GONE, shown(root, R.id.table_row_carpark_fee_24hr));
        assertEquals(View.GONE, shown(root, R.id.table_row_remarks));
        assertEquals(View.GONE, shown(root, R.id.table_row_disclaimer));
        assertEquals(View.VISIBLE, shown(root, R.id.table_row_carpark_hourly_parking));
        assertTrue(Host.texts(root).contains("Members save $5 per hour"));
    }

    @Test
    public void aMissingIdFinishesAndAnUnknownOneShowsNothing() {
        startToMain(); // nothing in the app starts these two: started as another app would
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarParkDetailsActivity.class);
        assertTrue(Host.start(intent).isFinishing());

        intent.putExtra(CarParkDetailsActivity.EXTRA_CARPARK_ID, 99);
        CarParkDetailsActivity unknown = Host.start(intent);
        Host.runUntil(() -> StandInServer.received("/api/carPark/detail").size() > 0, WAIT);
        Host.run(500);
        assertEquals("99", StandInServer.received("/api/carPark/detail").get(0).get("carParkFacilityId"));
        assertEquals(View.INVISIBLE, unknown.findViewById(R.id.root_layout).getVisibility());
        assertEquals(View.GONE, unknown.findViewById(R.id.no_network_layout).getVisibility());
    }
}
