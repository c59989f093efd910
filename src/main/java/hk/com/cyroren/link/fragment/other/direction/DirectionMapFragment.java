/*
 * Shows a driving route on a Google map from a given position to a car park passed in as JSON,
 * with the car park's name, shop centre and address below the map. onCreate reads the arguments
 * and closes the host activity when no car park can be decoded. onCreateView builds the views and
 * asks for the map asynchronously. Once the map is ready, the destination marker is added first
 * because it fills dstCarParkPos; then come the current-position marker and a routing request,
 * whose listener draws the line and fits the camera. A button hands the destination to an external
 * maps app.
 */
package hk.com.cyroren.link.fragment.other.direction;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.directions.route.AbstractRouting;
import com.directions.route.Route;
import com.directions.route.Routing;
import com.directions.route.RoutingListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.cyroren.R;

import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.fragment.dialog.AlertDialogFragment;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.pojo.CarPark;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.GeneralUtils;
import hk.com.cyroren.link.utils.GsonUtils;
import hk.com.cyroren.link.utils.ImageUtils;

import java.util.List;

public class DirectionMapFragment extends BaseFragment {
    public static final String ARG_CURRENT_POSITION_LAT = "ARG_CURRENT_POSITION_LAT";
    public static final String ARG_CURRENT_POSITION_LNG = "ARG_CURRENT_POSITION_LNG";
    public static final String ARG_DESTINATION_CARPARK = "ARG_DESTINATION_CARPARK";

    /**
     * Stays null until onMapReady runs, so only code reached from that callback uses it.
     */
    private GoogleMap map;
    private LatLng currentPos;

    private CarPark dstCarPark;
    /**
     * Set only in addDstMarker, and only when the car park has a non-zero coordinate; drawRoute
     * reads it as the route end.
     */
    private LatLng dstCarParkPos;
    private TextView carParkNameText, shopCenterText, carparkAddressText;
    private View directionBtn;


    /**
     * The position and the car park JSON go into the arguments bundle, which readArguments
     * unpacks. The id and title are set on fields instead.
     */
    public static DirectionMapFragment newInstance(String fragmentTitle, double currentPosLat, double currentPosLng, String destinationCarParkGSON) {
        DirectionMapFragment fragment = new DirectionMapFragment();
        Bundle args = new Bundle();
        fragment.fragmentId = fragment.getClass().getName();
        fragment.fragmentTitle = fragmentTitle;
        args.putDouble(ARG_CURRENT_POSITION_LAT, currentPosLat);
        args.putDouble(ARG_CURRENT_POSITION_LNG, currentPosLng);
        args.putString(ARG_DESTINATION_CARPARK, destinationCarParkGSON);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised before any map code runs, so that BitmapDescriptorFactory can build the
        // marker icons later.
        MapsInitializer.initialize(getActivity());

        readArguments();
        if (dstCarPark != null) {
            // The screen-view hit is sent only when the car park decoded.
            GAManager.sendScreenViewWithCustomDimension(getActivity().getApplication(), "Carpark Route Guide", dstCarPark.getGaDataList());
        } else {
            getActivity().finish();
        }
    }

    private void readArguments() {
        if (getArguments() != null) {
            // Bundle.getDouble returns 0.0 for a missing key, so currentPos is always built once
            // arguments exist, possibly at (0, 0).
            double currentPosLat = getArguments().getDouble(ARG_CURRENT_POSITION_LAT);
            double currentPosLng = getArguments().getDouble(ARG_CURRENT_POSITION_LNG);
            currentPos = new LatLng(currentPosLat, currentPosLng);

            String gsonCarPark = getArguments().getString(ARG_DESTINATION_CARPARK);
            if (gsonCarPark != null) {
                // dstCarPark stays null when the JSON string is absent, and onCreate then finishes
                // the activity.
                dstCarPark = GsonUtils.getGson().fromJson(gsonCarPark, CarPark.class);
            }
        }
    }

    private void findViews(View v) {
        // The map is a child fragment declared in the inflated layout, so this lookup works only
        // after inflation in onCreateView.
        SupportMapFragment mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));
        if (mapFragment != null) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;

                    // Order matters: addDstMarker sets dstCarParkPos, which drawRoute passes as
                    // the destination.
                    addDstMarker();
                    addCurrentPositionMarker();
                    drawRoute();
                }
            });
        } else {
            DebugLogger.d("Error", "Error-MapFragment not found!");
        }

        carParkNameText = (TextView) v.findViewById(R.id.carpark_name);
        shopCenterText = (TextView) v.findViewById(R.id.shop_center_name);
        carparkAddressText = (TextView) v.findViewById(R.id.carpark_address);
        directionBtn = v.findViewById(R.id.direction_btn);
    }

    private void addDstMarker() {
        if (dstCarPark != null) {
            // (0, 0) is taken to mean no location. A car park at lat 22.3, lng 0 still passes
            // because only one part needs to be non-zero.
            if (dstCarPark.getLatitude() != 0 || dstCarPark.getLongitude() != 0) {
                dstCarParkPos = new LatLng(dstCarPark.getLatitude(), dstCarPark.getLongitude());
                // The marker icon shows the available space count, so it needs the facility info.
                // Without it, the route is drawn with no destination marker.
                if (dstCarPark.getTbCarParkFacility() != null) {
                    map.addMarker(new MarkerOptions()
                            .position(dstCarParkPos)
                            .icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.getTextOnMarker(getActivity(), true, dstCarPark.getTbCarParkFacility().getAvailableCarparkspce()))));
                }
            }
        }
    }

    private void addCurrentPositionMarker() {
        if (currentPos != null) {
            map.addMarker(new MarkerOptions()
                    .position(currentPos)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_current_pos_marker))
                    .anchor(0.5f, 0.5f));
        }
    }

    private void drawRoute() {
        // Routing runs in the background and reports to mRoutingListener, so the line and camera
        // move arrive later.
        Routing routing = new Routing(AbstractRouting.TravelMode.DRIVING);
        routing.registerListener(mRoutingListener);
        routing.execute(currentPos, dstCarParkPos);
    }

    private RoutingListener mRoutingListener = new RoutingListener() {
        @Override
        public void onRoutingFailure() {
            // A route that arrives after the screen closed is dropped.
            if (!isAdded()) {
                return;
            }
            AlertDialogFragment.showOneBtnDialog(getString(R.string.direction_no_route_found), getString(R.string.ok), null)
                    .show(getActivity().getFragmentManager(), AlertDialogFragment.class.getSimpleName());
        }

        @Override
        public void onRoutingStart() {

        }

        @Override
        public void onRoutingSuccess(PolylineOptions polylineOptions, Route route) {
            if (!isAdded()) {
                return;
            }
            // A fresh PolylineOptions copies only the points, so this screen's colour and width
            // apply, not the library's.
            PolylineOptions polyoptions = new PolylineOptions();
            polyoptions.color(getResources().getColor(R.color.direction_route));
            polyoptions.width(5);
            polyoptions.addAll(polylineOptions.getPoints());
            map.addPolyline(polyoptions);

            // The camera is fitted only after a successful route, so on failure it keeps its
            // default view.
            fixZoom(route);
        }
    };

    private void fixZoom(Route route) {
        List<LatLng> points = route.getPoints();

        // The bounds enclose every point of the route. LatLngBounds.Builder.build throws if
        // nothing was included.
        LatLngBounds.Builder bc = new LatLngBounds.Builder();

        for (LatLng item : points) {
            bc.include(item);
        }

        // The padding keeps the route away from the edges: on a 1920-pixel-high screen it is 192
        // pixels on each side.
        int padding = GeneralUtils.getScreenHeight(getActivity()) / 10;
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), padding));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_direction_map, container, false);
        findViews(v);
        // Text and click handling are set up right away, while the map fills in later through its
        // callback.
        setBottomText();
        setEvents();
        return v;
    }

    private void setBottomText() {
        if (dstCarPark != null) {
            carParkNameText.setText(dstCarPark.getName());
            // With no shop centre, that text view keeps whatever the layout gives it.
            if (dstCarPark.getShopCentre() != null) {
                shopCenterText.setText(dstCarPark.getShopCentre().getName());
            }
            carparkAddressText.setText(dstCarPark.getAddress());
        }
    }


    private void setEvents() {
        directionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same non-zero check as addDstMarker, so a car park without coordinates
                // makes the button do nothing.
                if (dstCarPark != null && (dstCarPark.getLatitude() != 0 || dstCarPark.getLongitude() != 0)) {
                    // Only a destination address (daddr) is given, built from the car park's raw
                    // coordinates. Whichever app handles ACTION_VIEW for this URL opens it.
                    String uri = "https://maps.google.com/maps?f=d&daddr=" + dstCarPark.getLatitude() + "," + dstCarPark.getLongitude() + "&v=motocar";
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(i);
                }
            }
        });
    }
}
