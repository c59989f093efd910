/*
 * Shows one map marker and two lines of text, all passed in through the fragment's arguments.
 * newInstance packs the marker coordinates, the text, a from-shop flag and a Gson-encoded
 * analytics collection into a Bundle. onCreate reads them back into fields and sends an in-door
 * map screen view only when the flag is set and analytics data was given. onCreateView finds the
 * nested SupportMapFragment, whose asynchronous ready callback adds the marker and centres the
 * camera on it, then fills the two text views.
 */
package hk.com.cyroren.link.fragment.other.single_location_map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.cyroren.R;

import hk.com.cyroren.link.fragment.BaseFragment;
import hk.com.cyroren.link.ga.GAManager;
import hk.com.cyroren.link.pojo.GaDataCollection;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.GsonUtils;

public class SingleLocationMapFragment extends BaseFragment {

    /**
     * Bundle keys shared by newInstance and readArguments; both sides must use the same key for
     * each value.
     */
    public static final String ARG_TEXT_LINE1 = "ARG_TEXT_LINE1";
    public static final String ARG_TEXT_LINE2 = "ARG_TEXT_LINE2";
    public static final String ARG_MARKER_LAT = "ARG_MARKER_LAT";
    public static final String ARG_MARKER_LNG = "ARG_MARKER_LNG";
    public static final String ARG_IS_OPEN_FROM_SHOP = "ARG_IS_OPEN_FROM_SHOP";
    public static final String ARG_GA_DATA_COLLECTION = "ARG_GA_DATA_COLLECTION";

    /**
     * Set only inside the map-ready callback, so it is null until the map has loaded.
     */
    private GoogleMap map;
    private TextView line1Text;
    private TextView line2Text;
    private LatLng markerLatLng;
    private String line1Str;
    private String line2Str;
    private boolean isOpenFromShop;

    private GaDataCollection mGaDataCollection;

    /**
     * gsonGaDataCollection must be JSON for GaDataCollection, since readArguments decodes it with
     * Gson; passing null skips the screen-view event.
     */
    public static SingleLocationMapFragment newInstance(
            final String fragmentTitle,
            final String line1,
            final String line2,
            final double markerLat,
            final double markerLng,
            final boolean isOpenFromShop,
            final String gsonGaDataCollection){
        SingleLocationMapFragment f = new SingleLocationMapFragment();
        Bundle args = new Bundle();
        f.fragmentId = f.getClass().getName();
        f.fragmentTitle = fragmentTitle;
        args.putString(ARG_TEXT_LINE1, line1);
        args.putString(ARG_TEXT_LINE2, line2);
        args.putDouble(ARG_MARKER_LAT, markerLat);
        args.putDouble(ARG_MARKER_LNG, markerLng);
        args.putBoolean(ARG_IS_OPEN_FROM_SHOP, isOpenFromShop);
        args.putString(ARG_GA_DATA_COLLECTION, gsonGaDataCollection);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialises the Maps API here so that BitmapDescriptorFactory can be used later in
        // addMarker.
        MapsInitializer.initialize(getActivity());

        readArguments();
        if (isOpenFromShop && mGaDataCollection != null) {
            GAManager.sendScreenViewWithCustomDimension(getActivity().getApplication(), "Tenant In-door Map", mGaDataCollection.getGaDataList());
        }

    }

    private void readArguments(){
        // Without arguments every field keeps its default, so markerLatLng stays null and
        // addMarker draws nothing.
        if (getArguments() != null){
            // getDouble returns 0.0 for a missing key, so a missing coordinate places the marker
            // at 0 rather than failing.
            double markerLat = getArguments().getDouble(ARG_MARKER_LAT);
            double markerLng = getArguments().getDouble(ARG_MARKER_LNG);
            markerLatLng = new LatLng(markerLat, markerLng);

            line1Str = getArguments().getString(ARG_TEXT_LINE1);
            line2Str = getArguments().getString(ARG_TEXT_LINE2);

            isOpenFromShop = getArguments().getBoolean(ARG_IS_OPEN_FROM_SHOP,false);

            String gsonGADataCollection = getArguments().getString(ARG_GA_DATA_COLLECTION, null);

            if (gsonGADataCollection != null) {
                mGaDataCollection = GsonUtils.getGson().fromJson(gsonGADataCollection, GaDataCollection.class);
            }
        }
    }

    private void findViews(final View v){
        // The map fragment sits inside this fragment's layout, so it is looked up through the
        // child fragment manager.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    addMarker();

                    // Centres on the same point as the marker at a fixed zoom of 16, after the
                    // marker is added in the same callback.
                    CameraUpdate mCameraUpdate1 = CameraUpdateFactory.newLatLngZoom(markerLatLng, 16);
                    map.moveCamera(mCameraUpdate1);
                }
            });
        } else {
            DebugLogger.d("Error", "Error-MapFragment not found!");
        }
        line1Text = (TextView)v.findViewById(R.id.text_line1);
        line2Text = (TextView)v.findViewById(R.id.text_line2);
    }

    private void addMarker(){
        if (markerLatLng != null) {
            // The decoded resource is copied into a mutable ARGB_8888 bitmap before being turned
            // into the marker icon.
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.home_icon_pin_on).copy(Bitmap.Config.ARGB_8888, true);
            map.addMarker(new MarkerOptions().position(markerLatLng)
                            .icon(BitmapDescriptorFactory.fromBitmap(bm))
            );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_single_location_map, container, false);

        findViews(v);
        // Runs after findViews so the text views have already been looked up.
        setBottomText();

        return v;
    }

    private void setBottomText(){
        // The null checks cover a layout without these views; a null string leaves the view empty.
        if (line1Text != null)
            line1Text.setText(line1Str);
        if (line2Text != null)
            line2Text.setText(line2Str);
    }

}
