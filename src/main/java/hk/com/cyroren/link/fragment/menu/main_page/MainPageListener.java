package hk.com.cyroren.link.fragment.menu.main_page;

import hk.com.cyroren.link.pojo.CarPark;

/**
 * Listener for main page car park events
 * 
 */
public interface MainPageListener {

    /**
     * Show the car park detail 
     * @param carPark carPark data
     */
    void showCarParkDetails(CarPark carPark);
    
    /**
     * move to carPark in map
     * @param carPark CarPark
     */
    void moveToCarParkOnMap(CarPark carPark);
    
    /**
     * position button click
     */
    void onPositionBtnClick();
    
    /**
     * called when the selected car park changes
     */
    void onSelectedCarparkChanged(CarPark carPark);
}
