/*
 * Holds the state of one car park marker on the main page map: the car park it stands for, its map
 * Marker, and flags for whether it is selected and whether its info window is open. It only stores
 * values; the info window adapter reads the car park from it by id.
 */
package hk.com.cyroren.link.fragment.menu.main_page;

import com.google.android.gms.maps.model.Marker;

import hk.com.cyroren.link.pojo.CarPark;

public class MainPageMapMarkerData {
    private CarPark mCarPark;
    private boolean isSelected;
    private Marker mMarker;
    private boolean isInfoWindowShowing;

    public CarPark getmCarPark() {
        return mCarPark;
    }

    public void setmCarPark(CarPark mCarPark) {
        this.mCarPark = mCarPark;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public Marker getmMarker() {
        return mMarker;
    }

    public void setmMarker(Marker mMarker) {
        this.mMarker = mMarker;
    }

    public boolean isInfoWindowShowing() {
        return isInfoWindowShowing;
    }

    public void setInfoWindowShowing(boolean isInfoWindowShowing) {
        this.isInfoWindowShowing = isInfoWindowShowing;
    }
}
