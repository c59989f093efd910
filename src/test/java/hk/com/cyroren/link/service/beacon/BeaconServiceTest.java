/*
 * Checks the beacon scanning service. On a first run with BLE present, the app starts one
 * BeaconService and the test feeds it scan results built from hex advertising records. It then
 * expects com.norvinia broadcasts (heartbeat lists and zone events) and a single
 * geoOrBeaconCallback request for the mall beacon. A later launch starts no scan, and a boot
 * broadcast starts one only when BLE is present. norvinia collects every broadcast seen, and
 * started keeps the services of earlier runs so that @After can destroy each BeaconService.
 */
package hk.com.cyroren.link.service.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import hk.com.cyroren.link.AppTest;
import standin.host.Host;
import standin.server.StandInServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BeaconServiceTest extends AppTest {

    /** The mall beacon: prefix 02 01 06 1B FF 88 88, then uuid (the mall UUID), major 1, minor 2, pwr C5, v1, battery 28, connectable. */
    private static final String MALL = "0201061BFF888853684D616C6C4C696E6B686B484B475400010002C5011C01";
    /** Another maker's UUID, minor 7. */
    private static final String OTHER = "0201061BFF8888000102030405060708090A0B0C0D0E0F00010007C5011C01";

    /**
     * Every com.norvinia intent received since the receiver was registered, in order; heartbeat()
     * and the zone check read it.
     */
    private final List<Intent> norvinia = new ArrayList<>();
    /**
     * Holds services gathered before Host.launch clears its own list, so those of an earlier run
     * can still be destroyed after the test.
     */
    private final List<Service> started = new ArrayList<>();

    /**
     * Runs after each test and destroys every BeaconService from both the current run and any
     * earlier one kept in started.
     */
    @After
    public void stopScans() {
        started.addAll(Host.services());
        for (Service s : started) {
            if (s instanceof BeaconService) {
                s.onDestroy();
            }
        }
    }

    private static void bleSupported(boolean supported) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, supported);
    }

    /**
     * Counts only services Host started in the current run, since Host.launch empties that list.
     */
    private static int beaconServices() {
        int n = 0;
        for (Service s : Host.services()) {
            n += s instanceof BeaconService ? 1 : 0;
        }
        return n;
    }

    /**
     * Turns the hex string into bytes two digits at a time and hands them, with the device and
     * RSSI, to the LE scan callback held by the adapter's shadow; the byte cast wraps values above
     * 7F, so FF becomes -1.
     */
    private static void scan(String mac, int rssi, String record) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        byte[] bytes = new byte[record.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(record.substring(2 * i, 2 * i + 2), 16);
        }
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice(mac), rssi, bytes);
    }

    @Test
    public void firstRunScansAndReportsTheNearestMallBeacon() {
        bleSupported(true);
        // Registered before startToMain so that no early broadcast is missed.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                norvinia.add(intent);
            }
        }, new IntentFilter("com.norvinia"));
        startToMain();
        assertEquals(1, beaconServices());

        // a mall beacon near, and a farther one of the watched MACs with another UUID, both
        // advertising until the next heartbeat (the service's refresh is every 30 s)
        Host.runUntil(() -> {
            scan("CD:F7:22:42:EB:A8", -60, MALL);
            scan("F4:13:BF:9C:65:BD", -90, OTHER);
            return heartbeat() != null && heartbeat().size() == 2;
        }, 90000);

        // A heartbeat entry is the MAC without colons, a comma, then the UUID part of the record.
        assertTrue(heartbeat().contains("CDF72242EBA8,53684D616C6C4C696E6B686B484B4754"));
        Host.runUntil(() -> !StandInServer.received("/api/user/geoOrBeaconCallback").isEmpty(), WAIT);
        List<Map<String, String>> sent = StandInServer.received("/api/user/geoOrBeaconCallback");
        // Only one callback is sent, carrying the mall beacon's MAC and UUID.
        assertEquals(1, sent.size());
        assertEquals("CDF72242EBA8", sent.get(0).get("beaconCubeCode"));
        assertEquals("53684D616C6C4C696E6B686B484B4754", sent.get(0).get("udid"));
        // of the two, only the watched MAC enters a zone, named by its minor, and stays in it
        List<String> zones = new ArrayList<>();
        // Heartbeats are left out; each other action is joined with its beaconid extra, where -1
        // would mean the extra was missing.
        for (Intent i : norvinia) {
            if (!"heartbeat".equals(i.getStringExtra("action"))) {
                zones.add(i.getStringExtra("action") + " " + i.getIntExtra("beaconid", -1));
            }
        }
        assertEquals("[inzone 7]", zones.toString());

        // a later start does not start the scan again
        started.addAll(Host.services());
        Host.launch();
        Host.run(2000);
        assertEquals(0, beaconServices());
    }

    /**
     * Answers the beacon list of the latest heartbeat, or null if none has come yet, reading a
     * copy of norvinia.
     */
    private ArrayList<String> heartbeat() {
        ArrayList<String> last = null;
        for (Intent i : new ArrayList<>(norvinia)) {
            if ("heartbeat".equals(i.getStringExtra("action"))) {
                last = i.getStringArrayListExtra("beaconlist");
            }
        }
        return last;
    }

    @Test
    public void bootStartsTheScanOnlyWithBle() {
        Context app = RuntimeEnvironment.getApplication();
        // Compared with the count before the broadcast rather than zero; without BLE set in this
        // test, the boot broadcast adds no service.
        int before = beaconServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.run(300);
        assertEquals(before, beaconServices());

        bleSupported(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With BLE present, the same broadcast adds exactly one.
        assertSoon(before + 1, () -> beaconServices());
    }
}
