package hk.com.cyroren.link.pojo;

import org.json.JSONObject;

/**
 * The parking beacon a car was recorded at. Also stored and restored with Gson inside
 * BeaconCubeData, so the field names are the JSON keys.
 */
public class CarParkBeaconCube {
    private String code;
    private String floor;

    public String getCode() {
        return code;
    }

    public String getFloor() {
        return floor;
    }

    /**
     * Returns null only for null input; missing strings become "".
     */
    public static CarParkBeaconCube parseFrom(JSONObject rootJO) {
        CarParkBeaconCube carParkBeaconCube = null;
        if (rootJO != null) {
            carParkBeaconCube = new CarParkBeaconCube();
            carParkBeaconCube.code = rootJO.optString("code");
            carParkBeaconCube.floor = rootJO.optString("floor");
        }
        return carParkBeaconCube;
    }
}
