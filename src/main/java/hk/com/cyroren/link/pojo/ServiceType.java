/*
 * Plain model of a service type with an id, a name and a thumbnail path, built from an org.json
 * object by the static parseFrom.
 */
package hk.com.cyroren.link.pojo;

import org.json.JSONObject;

public class ServiceType {
    private int id;
    private String thumbNailPath;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getThumbNailPath() {
        return thumbNailPath;
    }

    public void setThumbNailPath(String thumbNailPath) {
        this.thumbNailPath = thumbNailPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns null only for a null input. The JSON key "thumbnailPath" is stored in the field
     * spelled thumbNailPath, absent ints become 0 and absent strings become empty.
     */
    public static ServiceType parseFrom(JSONObject rootJO) {
        ServiceType serviceType = null;
        if (rootJO != null) {
            int id = rootJO.optInt("id");
            String name = rootJO.optString("name");
            String thumbnailPath = rootJO.optString("thumbnailPath");
            serviceType = new ServiceType();
            serviceType.setId(id);
            serviceType.setName(name);
            serviceType.setThumbNailPath(thumbnailPath);
        }

        return serviceType;
    }
}
