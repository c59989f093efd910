/*
 * Holds a shop's extra display data, all as strings: a floor plan, two more photo paths and three
 * label and field values. The @SerializedName keys equal the field names, so Gson can fill the
 * public fields by reflection. parseFrom offers a separate org.json route that reads the same
 * keys. toString prints every field.
 */
package hk.com.cyroren.link.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

public class ShopEx implements Serializable {
    @SerializedName("floorPlan")
    public String floorPlan;

    @SerializedName("shopPhoto2")
    public String shopPhoto2;

    @SerializedName("shopPhoto3")
    public String shopPhoto3;

    @SerializedName("label01")
    public String label01;

    @SerializedName("field01")
    public String field01;

    @SerializedName("label02")
    public String label02;

    @SerializedName("field02")
    public String field02;

    @SerializedName("label03")
    public String label03;

    @SerializedName("field03")
    public String field03;

    /**
     * Returns null only for a null rootJO. Unlike Gson, which leaves keys absent from the JSON as
     * null, optString turns each absent key into an empty string, so the two routes give different
     * values for missing data.
     */
    public static ShopEx parseFrom(JSONObject rootJO) {
        ShopEx shopEx = null;
        if (rootJO != null) {
            shopEx = new ShopEx();
            shopEx.setFloorPlan(rootJO.optString("floorPlan"));
            shopEx.setShopPhoto2(rootJO.optString("shopPhoto2"));
            shopEx.setShopPhoto3(rootJO.optString("shopPhoto3"));
            shopEx.setLabel01(rootJO.optString("label01"));
            shopEx.setField01(rootJO.optString("field01"));
            shopEx.setLabel02(rootJO.optString("label02"));
            shopEx.setField02(rootJO.optString("field02"));
            shopEx.setLabel03(rootJO.optString("label03"));
            shopEx.setField03(rootJO.optString("field03"));
        }
        return shopEx;
    }


    public String getFloorPlan() {
        return floorPlan;
    }

    public void setFloorPlan(String floorPlan) {
        this.floorPlan = floorPlan;
    }

    public String getShopPhoto2() {
        return shopPhoto2;
    }

    public void setShopPhoto2(String shopPhoto2) {
        this.shopPhoto2 = shopPhoto2;
    }

    public String getShopPhoto3() {
        return shopPhoto3;
    }

    public void setShopPhoto3(String shopPhoto3) {
        this.shopPhoto3 = shopPhoto3;
    }

    public String getLabel01() {
        return label01;
    }

    public void setLabel01(String label01) {
        this.label01 = label01;
    }

    public String getField01() {
        return field01;
    }

    public void setField01(String field01) {
        this.field01 = field01;
    }

    public String getLabel02() {
        return label02;
    }

    public void setLabel02(String label02) {
        this.label02 = label02;
    }

    public String getField02() {
        return field02;
    }

    public void setField02(String field02) {
        this.field02 = field02;
    }

    public String getLabel03() {
        return label03;
    }

    public void setLabel03(String label03) {
        this.label03 = label03;
    }

    public String getField03() {
        return field03;
    }

    public void setField03(String field03) {
        this.field03 = field03;
    }

    /**
     * Null fields print inside quotes, so a missing floor plan shows as floorPlan='null', which
     * looks the same as the literal text null.
     */
    @Override
    public String toString() {
        return "ShopEx{" +
                "floorPlan='" + floorPlan + '\'' +
                ", shopPhoto2='" + shopPhoto2 + '\'' +
                ", shopPhoto3='" + shopPhoto3 + '\'' +
                ", label01='" + label01 + '\'' +
                ", field01='" + field01 + '\'' +
                ", label02='" + label02 + '\'' +
                ", field02='" + field02 + '\'' +
                ", label03='" + label03 + '\'' +
                ", field03='" + field03 + '\'' +
                '}';
    }
}
