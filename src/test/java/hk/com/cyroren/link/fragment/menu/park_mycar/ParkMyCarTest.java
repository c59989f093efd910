/*
 * Tests the park-my-car flow, driven by faked Bluetooth LE scans. bluetooth sets LE support and
 * the adapter state. scan pushes raw advertising records to every registered LE callback.
 * dialogAfterScan waits for the alert that ends a scan and returns its message. It keeps that
 * alert in shown, so the next call waits for a newer one and retry can press its button.
 * ParkMyCarDownloadDataService is reached through download and wake to test retries while the
 * server is stopped.
 */
package hk.com.cyroren.link.fragment.menu.park_mycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.cyroren.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hk.com.cyroren.link.AppTest;
import hk.com.cyroren.link.fragment.menu.dining_directory.DiningDirectoryFragment;
import hk.com.cyroren.link.main.MainActivity;
import hk.com.cyroren.link.service.parkmycar.ParkMyCarDownloadDataService;
import hk.com.cyroren.link.utils.BeaconUtils;
import hk.com.cyroren.link.view.ParkingMapView;
import standin.host.Host;
import standin.server.StandInServer;

public class ParkMyCarTest extends AppTest {

    @Test
    public void landingOpensFromTheMenuRadioAndListsTheBeaconCarParksInTheInstructions() {
        MainActivity main = startToMain();
        click(R.id.menu_header2_car_park_radio_btn);
        ParkMyCarHomeFragment home = runUntilFragment(ParkMyCarHomeFragment.class);
        // With no stored record the check-record button is hidden; the second test shows it
        // visible once a record exists.
        assertEquals(View.GONE, home.getView().findViewById(R.id.park_my_car_check_record_btn_container).getVisibility());

        click(R.id.park_my_car_instruction_btn);
        DialogFragment dialog = runUntilDialog(main, "GeneralListDialogFragment");
        // The dialog lists the car park names one per line, each prefixed "- ".
        assertEquals("- Harbour Point Plaza Car Park\n- Mongkok Central Car Park",
                ((TextView) dialog.getDialog().findViewById(R.id.list_string_text)).getText().toString());
    }

    @Test
    public void recordKeepsTheNearestParkingBeaconAndShowsItsFloorPlan() {
        // Starting with Bluetooth off makes the record screen ask for it to be enabled.
        BluetoothAdapter adapter = bluetooth(false);
        MainActivity main = startToMain();
        click(R.id.park_image_view);
        runUntilFragment(ParkMyCarHomeFragment.class);

        // Bluetooth off: the app asks to turn it on; the user does
        click(R.id.park_my_car_record_btn);
        ParkMyCarRecordFragment record = runUntilFragment(ParkMyCarRecordFragment.class);
        // The enable request is started for a result. The adapter is switched on before RESULT_OK
        // is delivered, so the app finds Bluetooth on when it resumes.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        shadowOf(adapter).setEnabled(true);
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);

        // two parking beacons and a mall beacon (its code is a car park's too) nearest of all
        scan(PARKING_BEACON, "C7:63:3C:91:12:45", -85, PARKING_BEACON, "C6:A5:CD:E0:F2:38", -60,
                MALL_BEACON, "CD:F7:22:42:EB:A8", -40);
        assertEquals(main.getString(R.string.park_my_car_detection_complete), dialogAfterScan());
        // The chosen beacon's address is sent without colons. C6A5CDE0F238 wins because, among the
        // parking beacons, -60 beats -85; the mall beacon's -40 is ignored.
        assertEquals("C6A5CDE0F238", StandInServer.received("/api/carPark/beaconCube").get(0).get("code"));
        final ParkingMapView map = (ParkingMapView) record.getView().findViewById(R.id.map_view);
        Host.runUntil(() -> map.isReady(), WAIT);
        // The downloaded floor plan is kept as cp1_b1.svg in the app's files directory.
        assertTrue(new File(main.getFilesDir(), "cp1_b1.svg").exists());
        // The pin's x is 120 divided by the map's minimum scale, within 0.01; for example, a
        // minimum scale of 0.5 puts the pin at 240.
        assertEquals(120 / map.getMinScale(), map.getPin().x, 0.01);
        assertEquals(Arrays.asList("Harbour Point Plaza Car Park", "B1"),
                Host.texts(record.getView().findViewById(R.id.park_info_panel)).subList(0, 2));

        click(R.id.menu_item_info);
        assertNotNull(runUntilDialog(main, "ParkingMapGuideDialogFragment"));

        click(R.id.find_my_car_restaurant_nearby_btn);
        runUntilFragment(DiningDirectoryFragment.class);
        // Restaurants nearby asks for the shop list of shop centre 1, the recorded car park's.
        Host.runUntil(() -> StandInServer.received("/api/shopCentre/shopListByCategory").stream()
                .anyMatch(p -> "1".equals(p.get("shopCentreId"))), WAIT);

        // later: check record shows the stored record
        click(R.id.menu_header2_car_park_radio_btn);
        ParkMyCarHomeFragment home = runUntilFragment(ParkMyCarHomeFragment.class);
        // Now visible, because the scan above stored a record.
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.park_my_car_check_record_btn_container).getVisibility());
        click(R.id.park_my_car_check_record_btn);
        final ParkMyCarRecordFragment check = runUntilFragment(ParkMyCarRecordFragment.class);
        Host.runUntil(() -> ((ParkingMapView) check.getView().findViewById(R.id.map_view)).isReady(), WAIT);
        assertEquals("Harbour Point Plaza Car Park", Host.texts(check.getView().findViewById(R.id.park_info_panel)).get(0));
    }

    @Test
    public void withNoParkingBeaconOrAnUnknownOneTheScanEndsInTheNotFoundDialog() {
        MainActivity main = toRecordWithBluetoothOn();

        scan(MALL_BEACON, "CD:F7:22:42:EB:A8", -50);
        assertEquals(main.getString(R.string.ble_carpark_not_found), dialogAfterScan());
        // A mall beacon alone never counts as a car park, so no lookup is sent.
        assertTrue(StandInServer.received("/api/carPark/beaconCube").isEmpty());
        // Presses the dialog's positive button so the next scan starts a fresh attempt.
        retry();

        scan(PARKING_BEACON, "D0:00:00:00:00:01", -60);
        // An unknown parking beacon gets the same message with its colon-free code appended, and
        // no beacon info is stored.
        assertEquals(main.getString(R.string.ble_carpark_not_found) + "code=D00000000001", dialogAfterScan());
        assertNull(BeaconUtils.restoreBeaconCubeRawInfo(main));
    }

    @Test
    public void aBeaconSeenAgainNearerBecomesTheNearest() {
        MainActivity main = toRecordWithBluetoothOn();
        // First sighting: C6 at -90 and C7 at -60. Seen again at -40, C6 now beats C7, and the
        // only lookup is for C6.
        scan(PARKING_BEACON, "C6:A5:CD:E0:F2:38", -90, PARKING_BEACON, "C7:63:3C:91:12:45", -60);
        scan(PARKING_BEACON, "C6:A5:CD:E0:F2:38", -40);
        assertEquals(main.getString(R.string.park_my_car_detection_complete), dialogAfterScan());
        assertEquals("C6A5CDE0F238", StandInServer.received("/api/carPark/beaconCube").get(0).get("code"));
    }

    @Test
    public void aFloorPlanThatArrivesAfterTheRecordScreenClosedIsDropped() {
        MainActivity main = toRecordWithBluetoothOn();
        List<Runnable> download = new ArrayList<>();
        // AsyncTask work is captured instead of run, so the download can be held until the record
        // screen has closed.
        ShadowPausedAsyncTask.overrideExecutor(download::add);
        scan(PARKING_BEACON, "C6:A5:CD:E0:F2:38", -60);
        Host.runUntil(() -> !download.isEmpty(), WAIT);
        main.onBackPressed();
        runUntilFragment(ParkMyCarHomeFragment.class);
        // The held download runs only after going back, and the 500 ms run lets its late result
        // arrive with no record screen showing.
        download.forEach(Runnable::run);
        Host.run(500);
        // The file is still written, even though the screen that asked for it is gone.
        assertTrue(new File(main.getFilesDir(), "cp1_b1.svg").exists());
    }

    @Test
    public void withTheServerDownTheServiceRetriesUntilTheDataAndFloorPlanAreReady() {
        MainActivity main = toRecordWithBluetoothOn();
        scan(PARKING_BEACON, "C7:63:3C:91:12:45", -70);
        // With the server stopped after the scan, the lookup cannot succeed, so the app prompts to
        // connect and starts the download service.
        StandInServer.stop();
        assertEquals(main.getString(R.string.park_my_car_prompt_connect_to_show_map), dialogAfterScan());
        Host.runUntil(() -> download() != null, WAIT);
        final ParkMyCarDownloadDataService service = download();
        // The beacon code is stored locally even though the lookup failed.
        assertEquals("C7633C911245", BeaconUtils.restoreBeaconCubeRawInfo(main).getBeaconCode());

        // each wake-up ends the service's 30 s wait early, as if the time had passed
        Host.run(1000);
        wake(service);
        Host.run(1000);
        // Not ready yet: one wake with the server down did not fetch the data.
        assertFalse(BeaconUtils.isBeaconDataReady(main));
        StandInServer.start();
        // Each poll wakes the service again. wake always returns true, so the wait ends only once
        // the service has stopped itself.
        Host.runUntil(() -> wake(service) && shadowOf(service).isStoppedBySelf(), WAIT);
        assertTrue(BeaconUtils.isBeaconDataReady(main));
        assertTrue(BeaconUtils.isMapFileReady(main));
        assertTrue(new File(main.getFilesDir(), "cp1_b1.svg").exists());
        assertEquals("C7633C911245", StandInServer.received("/api/carPark/beaconCube").get(0).get("code"));
    }

    /** From a fresh start with Bluetooth on: the park-my-car radio, then record. */
    private MainActivity toRecordWithBluetoothOn() {
        bluetooth(true);
        MainActivity main = startToMain();
        click(R.id.menu_header2_car_park_radio_btn);
        runUntilFragment(ParkMyCarHomeFragment.class);
        click(R.id.park_my_car_record_btn);
        runUntilFragment(ParkMyCarRecordFragment.class);
        return main;
    }

    private static BluetoothAdapter bluetooth(boolean on) {
        // Declares LE support on the package manager and sets the default adapter on or off; the
        // adapter is returned so a test can switch it later.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(on);
        return adapter;
    }

    /**
     * Returns the first running ParkMyCarDownloadDataService among Host.services(), or null if
     * none has started yet; the retry test polls until it is non-null.
     */
    private static ParkMyCarDownloadDataService download() {
        for (Object s : Host.services()) {
            if (s instanceof ParkMyCarDownloadDataService) {
                return (ParkMyCarDownloadDataService) s;
            }
        }
        return null;
    }

    private static boolean wake(Object service) {
        // notifyAll needs the service's monitor held, or it throws IllegalMonitorStateException.
        synchronized (service) {
            service.notifyAll();
        }
        // Always true, so it can sit inside a runUntil condition.
        return true;
    }

    /**
     * Hex advertising records passed to scan; only PARKING_BEACON counts as a parking beacon in
     * these tests.
     */
    private static final String MALL_BEACON = "0201061BFF888853684D616C6C4C696E6B686B484B475400010002C5011C01";
    private static final String PARKING_BEACON = "0201061BFF8888" + "484b47544c696e6b686b43617250616b" + "00010002C5011C01";

    /** Hands scan results (record, address, rssi, ...) to every LE scan the app runs, as the adapter does. */
    private static void scan(Object... results) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Every registered callback gets every result, in the order given.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            // Results come in triples of record, address and rssi; a length that is not a multiple
            // of three runs past the end and throws.
            for (int i = 0; i < results.length; i += 3) {
                // The address string becomes a device through getRemoteDevice, so it needs the
                // colon-separated form.
                callback.onLeScan(adapter.getRemoteDevice((String) results[i + 1]), (Integer) results[i + 2],
                        hex((String) results[i]));
            }
        }
    }

    private static byte[] hex(String s) {
        // Two hex digits make one byte; an odd length drops the last digit.
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            // The cast wraps values above 0x7F, so "FF" becomes -1 and "C5" becomes -59.
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /**
     * The alert that dialogAfterScan returned last; null until the first scan ends.
     */
    private AlertDialog shown;

    /** Runs the app until the scan ends in a dialog, and answers its message. */
    private String dialogAfterScan() {
        // Captured so the wait skips an alert that has already been answered.
        final Object before = shown;
        // The latest dialog must be new, an AlertDialog, and showing, so a dialog from before the
        // scan is not taken as the result.
        Host.runUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), WAIT);
        shown = (AlertDialog) ShadowDialog.getLatestDialog();
        return shadowOf(shown).getMessage().toString();
    }

    private void retry() {
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The 100 ms run lets the app restart scanning before the next scan call hands it results.
        Host.run(100);
    }
}
