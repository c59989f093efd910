package hk.com.cyroren.link.pojo;

import org.json.JSONObject;

/**
 * An entry of a mall's "carParkFacilities" array. ShopCentreDetail also parses every entry as a
 * CarPark and keeps only those, so no field of this class is read.
 */
public class CarParkFacility {

    /**
     * Returns null only for null input.
     */
    public static CarParkFacility parseFrom(JSONObject rootJO) {
        return rootJO != null ? new CarParkFacility() : null;
    }
}
