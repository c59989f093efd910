/*
 * Builds the custom info window that the map shows for a tapped car park marker. It parses the
 * marker's title as an integer id, looks that id up in the shared marker-data map, and fills a car
 * park layout with the name, mall, free spaces, address and phone. Any of the optional lines that
 * has no data, or only whitespace, is hidden instead of being left blank. When no data is found it
 * returns null, and because getInfoContents also returns null, the map then draws its default
 * window.
 */
package hk.com.cyroren.link.fragment.menu.main_page;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.cyroren.R;

import hk.com.cyroren.link.pojo.CarPark;
import hk.com.cyroren.link.utils.StringUtils;

import java.util.HashMap;

public class MainPageMapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private Context mContext;
    /**
     * Shared map keyed by car park id. The adapter only reads it, so the caller must add an entry
     * before that marker's window opens, or the default window is used.
     */
    private HashMap<Integer, MainPageMapMarkerData> markerDataMap;

    public MainPageMapInfoWindowAdapter(Context context, HashMap<Integer, MainPageMapMarkerData> markerDataMap) {
        this.mContext = context;
        this.markerDataMap = markerDataMap;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View v = null;
        // The marker title holds the car park id
        String markerID = marker.getTitle();
        // parseInt throws NumberFormatException for a null or non-numeric title such as "A12", so
        // every marker must be titled with its car park id.
        int carParkID = Integer.parseInt(markerID);
        if (markerDataMap != null) {
            MainPageMapMarkerData mData = markerDataMap.get(carParkID);
            if (mData != null) {
                if (mData.getmCarPark() != null) {
                    // The view is inflated with no parent because the map renders the returned
                    // view itself rather than attaching it to a view hierarchy.
                    v = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_map_info_window_carpark, null);
                    TextView carParkNameText = (TextView) v.findViewById(R.id.map_info_carpark_name);
                    TextView mallNameText = (TextView) v.findViewById(R.id.map_info_mall_name);
                    TextView parkingPlaceText = (TextView) v.findViewById(R.id.map_info_parking_place_num);
                    TextView parkingAddressText = (TextView) v.findViewById(R.id.map_info_address);
                    TextView telText = (TextView) v.findViewById(R.id.map_info_phone);

                    CarPark mCarPark = mData.getmCarPark();
                    if (mCarPark != null) {
                        carParkNameText.setText(mCarPark.getName());
                        // All three checks must pass for the mall line to show. For example, a
                        // shop centre whose name is "  " is empty after trim, so the line is
                        // hidden.
                        if (mCarPark.getShopCentre() != null && !TextUtils.isEmpty(mCarPark.getShopCentre().getName()) && mCarPark.getShopCentre().getName().trim().length() > 0) {
                            mallNameText.setText(mCarPark.getShopCentre().getName());
                        } else {
                            mallNameText.setVisibility(View.GONE);
                        }
                        if (mCarPark.getTbCarParkFacility() != null) {
                            // The free-space text comes from StringUtils. When the car park has no
                            // facility record, this line is hidden instead of formatting a count.
                            String numberOfSpaceString = StringUtils.getFormattedAvailableCarParksWithoutZero(mContext.getResources(), mCarPark.getTbCarParkFacility().getAvailableCarparkspce());
                            parkingPlaceText.setText(numberOfSpaceString);
                        } else {
                            parkingPlaceText.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(mCarPark.getAddress()) && mCarPark.getAddress().trim().length() > 0) {
                            parkingAddressText.setText(mCarPark.getAddress());
                        } else {
                            parkingAddressText.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(mCarPark.getTelephone()) && mCarPark.getTelephone().trim().length() > 0) {
                            // The number is shown after the localized tel_prefix string and a
                            // single space.
                            telText.setText(mContext.getString(R.string.tel_prefix) + " " + mCarPark.getTelephone());
                        } else {
                            telText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        // Stays null when the map is null, the id is unknown or the entry has no car park, and a
        // null here hands the choice to getInfoContents.
        return v;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The map only calls this when getInfoWindow returns null, and returning null here too
        // makes it fall back to its default window.
        return null;
    }

}
