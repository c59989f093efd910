/*
 * Models an area with an id, code, name and district list. It is filled either by Gson through the
 * @SerializedName keys or by the hand-written parseFrom, which reads the same keys from an
 * org.json object and parses each district through Districts.parseFrom. Because it is
 * Serializable, it can be passed whole, provided every Districts in the list can be serialized
 * too.
 */
package hk.com.cyroren.link.pojo;

import com.google.gson.annotations.SerializedName;

import hk.com.cyroren.link.utils.DebugLogger;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Area implements Serializable {

    @SerializedName("id")
    public int id;

    @SerializedName("code")
    public String code;

    @SerializedName("name")
    public String name;

    @SerializedName("districts")
    public ArrayList<Districts> districtsList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Districts> getDistrictsList() {
        return districtsList;
    }

    public void setDistrictsList(ArrayList<Districts> districtsList) {
        this.districtsList = districtsList;
    }

    /**
     * Logs the raw JSON, then reads id (0 if missing) and code and name ("" if missing). In the
     * "districts" array, non-object entries and null parses are skipped, and a missing array gives
     * an empty list rather than null. Returns null only when rootJO is null.
     */
    public static Area parseFrom(JSONObject rootJO) {
        Area area = null;
        if(rootJO != null) {
            DebugLogger.i("Area:" + rootJO.toString());
            int id = rootJO.optInt("id");
            String code = rootJO.optString("code");
            String name = rootJO.optString("name");

            ArrayList<Districts> districtsList = new ArrayList<Districts>();
            JSONArray dataJA = rootJO.optJSONArray("districts");
            if(dataJA != null) {
                int length = dataJA.length();
                for(int i = 0; i < length; i++) {
                    JSONObject districtsJO = dataJA.optJSONObject(i);
                    if(districtsJO != null) {
                        Districts districts = Districts.parseFrom(districtsJO);
                        if(districts != null) {
                            districtsList.add(districts);
                        }
                    }
                }
            }
            area = new Area();
            area.setId(id);
            area.setCode(code);
            area.setName(name);
            area.setDistrictsList(districtsList);
        }
        return area;
    }

    @Override
    public String toString() {
        return "Area{" +
                "id=" + id +
                ", code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", districtsList=" + districtsList +
                '}';
    }
}
