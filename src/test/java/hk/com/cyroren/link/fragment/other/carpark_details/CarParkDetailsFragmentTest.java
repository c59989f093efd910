/*
 * Tests the car park details screen, opened from a marker's info window on the home map and also
 * started directly with a missing or unknown id. details() sets the position to Mong Kok, starts
 * the app, clicks the car park's info window and waits for the root layout to become visible. The
 * tests then check the visible texts, which rows are hidden, the photo's aspect ratio and the
 * hotline's dial intent.
 */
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

import java.util.Arrays;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.activity.CarParkDetailsActivity;
import hk.com.cyroren.link.fragment.menu.main_page.CarParkRun;
import hk.com.cyroren.link.fragment.menu.main_page.MainPageFragment;
import standin.host.Host;
import standin.server.StandInServer;

public class CarParkDetailsFragmentTest extends AppTest {

    /** From the home map: the info window of the car park's marker. */
    private View details(int carParkId) {
        // The position is set before the app starts, so the home map shows the car park markers
        // around Mong Kok.
        CarParkRun.locate(MONG_KOK, true);
        startToMain();
        GoogleMap map = CarParkRun.map(runUntilFragment(MainPageFragment.class));
        map.clickInfoWindow(CarParkRun.marker(map, carParkId));
        View root = Host.runUntilShowing(CarParkDetailsActivity.class, WAIT).findViewById(R.id.root_layout);
        // The content is only checked once the root layout is visible.
        Host.runUntil(() -> root.getVisibility() == View.VISIBLE, WAIT);
        return root;
    }

    @Test
    public void theMapOpensTheDetailsAndTheHotlineDials() {
        View root = details(1);
        // The detail request must carry the car park id as the string 1.
        assertEquals("1", StandInServer.received("/api/carPark/detail").get(0).get("carParkFacilityId"));
        assertTrue(Host.texts(root).containsAll(Arrays.asList("Harbour Point Plaza", "B1-B2, 8 Harbour Road, Central",
                "Enquiry: 2300 0001", "$30", "$180", "$260", "2 hours free with $500 spending",
                "Free parking with spending", "Member discount", "300", "EV charging:", "8 bays", "Height limit 2.0 m")));
        ViewGroup payment = (ViewGroup) root.findViewById(R.id.carpark_payment_container);
        // The first child of the payment container must hold two payment entries.
        assertEquals(2, ((ViewGroup) payment.getChildAt(0)).getChildCount());
        assertEquals(View.GONE, root.findViewById(R.id.table_row_label02).getVisibility());
        // the mall photo keeps its 273:205 shape at the screen's width
        ViewGroup.LayoutParams photo = root.findViewById(R.id.shop_center_thumbnail).getLayoutParams();
        Host.runUntil(() -> photo.width > 0, WAIT);
        // The test uses the same integer arithmetic as the layout. For example, a width of 1080
        // gives 1080 * 205 / 273 = 810, after the division truncates.
        assertEquals(photo.width * 205 / 273, photo.height);

        root.findViewById(R.id.carpark_contact).performClick();
        // peekNextStartedActivity reads the dial intent without removing it.
        Intent dial = shadowOf(Host.top()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number is passed unchanged into the tel URI, space included.
        assertEquals("tel:2300 0001", dial.getDataString());
    }

    @Test
    public void blankFieldsAndANegativeTotalHideTheirRows() {
        View root = details(3); // total spaces -1; no 12/24-hour rates, remarks or disclaimer
        // Each of these rows must be GONE for car park 3.
        for (int row : new int[] {R.id.table_row_carpark_total_space, R.id.table_row_carpark_fee_12hr,
                R.id.table_row_carpark_fee_24hr, R.id.table_row_remarks, R.id.table_row_disclaimer}) {
            assertEquals(View.GONE, root.findViewById(row).getVisibility());
        }
        // The rows that do have data must still show, for example the $32 rate and the member
        // remark.
        assertTrue(Host.texts(root).containsAll(Arrays.asList("$32", "Members save $5 per hour")));
    }

    @Test
    public void aMissingIdFinishesAndAnUnknownOneShowsNothing() {
        startToMain(); // nothing in the app starts these two: started as another app would
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarParkDetailsActivity.class);
        // Without EXTRA_CARPARK_ID the activity is finishing as soon as it starts.
        assertTrue(Host.start(intent).isFinishing());
        CarParkDetailsActivity unknown = Host.start(intent.putExtra(CarParkDetailsActivity.EXTRA_CARPARK_ID, 99));
        Host.runUntil(() -> StandInServer.received("/api/carPark/detail").size() > 0, WAIT);
        // The extra half second lets the answer for id 99 be handled before the screen state is
        // checked.
        Host.run(500);
        assertEquals("99", StandInServer.received("/api/carPark/detail").get(0).get("carParkFacilityId"));
        // An unknown id leaves the content INVISIBLE and the no-network layout GONE, so neither
        // content nor retry is shown.
        assertEquals(View.INVISIBLE, unknown.findViewById(R.id.root_layout).getVisibility());
        assertEquals(View.GONE, unknown.findViewById(R.id.no_network_layout).getVisibility());
    }
}
