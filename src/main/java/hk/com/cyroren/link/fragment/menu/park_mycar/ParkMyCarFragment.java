/*
 * Builds a screen that scans for nearby beacons and logs the nearest one. onCreateView inflates
 * the layout, builds the BeaconManager with its listener, then starts a scan, so the manager
 * exists before the scan begins and before any onActivityResult callback. If the manager reports
 * its service off, the system Bluetooth enable prompt is shown, and onActivityResult starts the
 * scan once the user agrees. The listener's onScanStart and onRefresh share beaconPingCount to
 * stop the scan after a set number of refreshes, and onScanEnd sorts a copy of the found beacons
 * by distance.
 */
package hk.com.cyroren.link.fragment.menu.park_mycar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.NorviNia.NorviNia;
import com.NorviNia.BeaconManager;
import com.NorviNia.BeaconManagerListener;
import com.google.android.gms.maps.MapsInitializer;
import com.cyroren.R;

import hk.com.cyroren.link.TheLinkConstant;
import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.utils.DebugLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ParkMyCarFragment extends BaseFragment
{
    /**
     * Request code that ties the Bluetooth enable prompt to its result in onActivityResult;
     * results with any other code are ignored there.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    public static BaseFragment newInstance(String fragmentTitle)
    {
        ParkMyCarFragment fragment = new ParkMyCarFragment();
        // The fragment id is the full class name, so every instance of this screen shares one id.
        fragment.fragmentId = fragment.getClass().getName();
        fragment.fragmentTitle = fragmentTitle;
        return fragment;
    }

    private ImageView mapView;
    private BeaconManager beaconManager;
    /**
     * Refreshes left before the scan is stopped; reset to 1 at each scan start and decremented in
     * onRefresh.
     */
    private int beaconPingCount;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Maps services are set up here, before any view is created.
        MapsInitializer.initialize(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan resumes only when the enable prompt returned RESULT_OK, so a declined prompt
        // leaves scanning off; the null check covers a result arriving before the manager was
        // built.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK && beaconManager != null)
        {
            beaconManager.startScan(TheLinkConstant.BEACON_SCAN_TIMEOUT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mainLayout = inflater.inflate(R.layout.fragment_park_my_car, container, false);
        // Order matters: the manager must be built by setBeaconManager before startScaningBeacons
        // calls it.
        findViews(mainLayout);
        setMapView();
        setBeaconManager();
        startScaningBeacons();
        return mainLayout;
    }

    private void findViews(View v)
    {
        mapView = (ImageView) v.findViewById(R.id.map_image_view);
    }

    private void setMapView()
    {
    }

    @SuppressLint("NewApi")
    private void setBeaconManager()
    {
        this.beaconManager = new BeaconManager(getActivity().getApplicationContext());
        beaconManager.mListener = new BeaconManagerListener()
        {
            @Override
            public void onRefresh()
            {
                DebugLogger.w(getClass().getSimpleName() + "ParkMycar" + "::onRefresh");
                // Post-decrement tests the old value: with the count at 1, the first refresh sees
                // 1 and leaves 0, and the second sees 0, stops the scan and leaves -1.
                if (beaconPingCount-- <= 0)
                {
                    beaconManager.stopScan();
                }
            }

            @Override
            public void onScanStart()
            {
                DebugLogger.w(getClass().getSimpleName() + "ParkMycar" + "::onScanStart");
                beaconPingCount = 1;
            }

            @Override
            public void onScanEnd()
            {
                DebugLogger.w(getClass().getSimpleName() + "ParkMycar" + "::onScanEnd - Found " + beaconManager.getBeacons().size() + " beacons");
                ArrayList<NorviNia> beacons = beaconManager.getBeacons();

                // Check for nearest beacon
                if (beacons.size() > 0)
                {
                    // Sorting a shallow copy leaves the manager's own list in its original order.
                    ArrayList<NorviNia> sortedBeacons = (ArrayList) beacons.clone();
                    Collections.sort(sortedBeacons, new BeaconDistanceComparator());
                    // After the ascending sort, index 0 holds the smallest distance; the size
                    // check above keeps this from failing on an empty list.
                    NorviNia nearbyBeacon = sortedBeacons.get(0);

                    DebugLogger.w(getClass().getSimpleName() + "ParkMycar" + "::onScanEnd - Found nearby beacon: " + nearbyBeacon);
                }
            }

            @Override
            public void onDeviceAdd(NorviNia norviNia)
            {

            }

            @Override
            public void onDeviceRemoved(NorviNia norviNia)
            {

            }
        };
    }

    private boolean hasEnabledBLE()
    {
        // Reports whether the device supports Bluetooth LE at all; whether it is switched on is
        // not checked here.
        return getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    private void startScaningBeacons()
    {
        if (hasEnabledBLE())
        {
            // When the manager reports its service off, the system prompt to enable Bluetooth is
            // shown instead, and the scan starts later from onActivityResult.
            if (beaconManager.isServiceEnabled())
            {
                beaconManager.startScan(TheLinkConstant.BEACON_SCAN_TIMEOUT);
            }
            else
            {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
        else
        {
            DebugLogger.w(getClass().getSimpleName() + "ParkMycar" + "BLE is not supported on this device");
        }
    }

    public class BeaconDistanceComparator implements Comparator<NorviNia>
    {
        @Override
        public int compare(NorviNia lhs, NorviNia rhs)
        {
            // Orders by ascending distance, nearest first; equal distances compare as 0, so
            // Collections.sort, being stable, keeps their original relative order.
            return lhs.distance < rhs.distance ? -1 : (lhs.distance > rhs.distance ? 1 : 0);
        }
    }
}
