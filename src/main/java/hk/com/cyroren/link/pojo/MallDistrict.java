package hk.com.cyroren.link.pojo;

import org.json.JSONObject;

/**
 * The district of a shopping mall, with its area.
 */
public class MallDistrict {
    private int id;
    private Area area;

    public int getId() {
        return id;
    }

    public Area getArea() {
        return area;
    }

    /**
     * Returns null only for null input. area stays null when "area" is missing.
     */
    public static MallDistrict parseFrom(JSONObject rootJO) {
        MallDistrict mallDistrict = null;
        if (rootJO != null) {
            mallDistrict = new MallDistrict();
            mallDistrict.id = rootJO.optInt("id");
            mallDistrict.area = Area.parseFrom(rootJO.optJSONObject("area"));
        }
        return mallDistrict;
    }
}
