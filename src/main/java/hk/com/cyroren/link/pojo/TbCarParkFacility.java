/*
 * Holds car park counts and a last-modified string for one facility, read from JSON by parseFrom.
 * Null input gives null, and any other object yields a result with defaults for missing keys.
 */
package hk.com.cyroren.link.pojo;

import org.json.JSONObject;

public class TbCarParkFacility {

    private int availableCarparkspce;
    private int totalCarparkspace;
    private String modifiedDate;

    public int getAvailableCarparkspce() {
        return availableCarparkspce;
    }

    public void setAvailableCarparkspce(int availableCarparkspce) {
        this.availableCarparkspce = availableCarparkspce;
    }

    public int getTotalCarparkspace() {
        return totalCarparkspace;
    }

    public void setTotalCarparkspace(int totalCarparkspace) {
        this.totalCarparkspace = totalCarparkspace;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public static TbCarParkFacility parseFrom(JSONObject rootJO) {
        TbCarParkFacility tbCarParkFacility = null;
        if (rootJO != null) {
            int availableCarparkspce = rootJO.optInt("availableCarparkspce");
            // A missing total becomes -1, while a missing available count becomes 0, so -1 marks
            // an absent total. For example, {"availableCarparkspce":5} gives available 5 and total
            // -1. The key spellings must match the JSON exactly.
            int totalCarparkspace = rootJO.optInt("totalCarparkspace", -1);
            String modifiedDate = rootJO.optString("modifiedDate");

            tbCarParkFacility = new TbCarParkFacility();
            tbCarParkFacility.setAvailableCarparkspce(availableCarparkspce);
            tbCarParkFacility.setTotalCarparkspace(totalCarparkspace);
            tbCarParkFacility.setModifiedDate(modifiedDate);
        }
        return tbCarParkFacility;
    }
}
