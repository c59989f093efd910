package hk.com.cyroren.link.pojo;

import org.json.JSONObject;

/**
 * A parking privilege (service) offered by car parks, with its icon.
 */
public class CarParkPrivilegeType {
    private int id;
    private String name;
    private String thumbnailPath;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    /**
     * Returns null only for null input; missing strings become "".
     */
    public static CarParkPrivilegeType parseFrom(JSONObject rootJO) {
        CarParkPrivilegeType carParkPrivilegeType = null;
        if (rootJO != null) {
            carParkPrivilegeType = new CarParkPrivilegeType();
            carParkPrivilegeType.id = rootJO.optInt("id");
            carParkPrivilegeType.name = rootJO.optString("name");
            carParkPrivilegeType.thumbnailPath = rootJO.optString("thumbnailPath");
        }
        return carParkPrivilegeType;
    }
}
