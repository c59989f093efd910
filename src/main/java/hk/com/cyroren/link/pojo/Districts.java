package hk.com.cyroren.link.pojo;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A district with the area it belongs to. Filled by parseFrom or, inside Area, by Gson; the field
 * names are the flat JSON keys.
 */
public class Districts implements Serializable {
    private int id;
    private String name;
    private int areaId;
    private String areaCode;
    private String areaName;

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

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    /**
     * Returns null only for null input. The area comes from a nested "area" object {id, code,
     * name} when there is one, else from the flat keys areaId, areaCode and areaName. Missing
     * strings become "".
     */
    public static Districts parseFrom(JSONObject rootJO) {
        Districts districts = null;
        if (rootJO != null) {
            districts = new Districts();
            districts.setId(rootJO.optInt("id"));
            districts.setName(rootJO.optString("name"));
            JSONObject areaJO = rootJO.optJSONObject("area");
            if (areaJO != null) {
                districts.setAreaId(areaJO.optInt("id"));
                districts.setAreaCode(areaJO.optString("code"));
                districts.setAreaName(areaJO.optString("name"));
            } else {
                districts.setAreaId(rootJO.optInt("areaId"));
                districts.setAreaCode(rootJO.optString("areaCode"));
                districts.setAreaName(rootJO.optString("areaName"));
            }
        }
        return districts;
    }
}
