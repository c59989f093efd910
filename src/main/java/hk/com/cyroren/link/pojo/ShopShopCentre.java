/*
 * Describes a shop centre with an id, a name, an optional district and coordinates, built from
 * JSON by parseFrom. The district is parsed by Districts.parseFrom only when a "district" object
 * is present. Unlike the promotion types, it has no Gson annotations and is not Serializable.
 */
package hk.com.cyroren.link.pojo;

import hk.com.cyroren.link.utils.DebugLogger;

import org.json.JSONObject;

public class ShopShopCentre {


    private int id;

    private String name;

    private Districts districts;



    /**
     * Both coordinates default to 0.0 when absent or not numeric, so a missing position reads the
     * same as a real point at 0,0.
     */
    private double latitude;

    private double longitude;


    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }


    public Districts getDistricts() {
        return districts;
    }

    public void setDistricts(Districts districts) {
        this.districts = districts;
    }

    public boolean isMultiShop() {
        return isMultiShop;
    }

    public void setIsMultiShop(boolean isMultiShop) {
        this.isMultiShop = isMultiShop;
    }

    /**
     * Starts false and parseFrom never sets it; only setIsMultiShop changes it.
     */
    public boolean isMultiShop = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    ;


    /**
     * Returns null only for null input. The id and name are set before the district and
     * coordinates are read.
     */
    public static ShopShopCentre parseFrom(JSONObject rootJO) {
        ShopShopCentre shopShopCentre = null;
        if (rootJO != null) {
            int id = rootJO.optInt("id");
            String name = rootJO.optString("name");

            shopShopCentre =  new ShopShopCentre();
            shopShopCentre.setId(id);
            shopShopCentre.setName(name);

            Districts districts = null;
            // optJSONObject gives null when "district" is missing or not an object. Districts then
            // stays null, so callers of getDistricts must allow for that.
            JSONObject districtsJO = rootJO.optJSONObject("district");
            if (districtsJO != null) {
                districts = Districts.parseFrom(districtsJO);
            }
            shopShopCentre.setDistricts(districts);

            double longitude = rootJO.optDouble("longitude", 0.0);
            shopShopCentre.setLongitude(longitude);
            double latitude = rootJO.optDouble("latitude", 0.0);
            shopShopCentre.setLatitude(latitude);

            // Logs the parsed name through DebugLogger on every successful parse.
            DebugLogger.i("ShopShopCentre:"+name);
        }
        return shopShopCentre;
    }


}
