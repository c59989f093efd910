/*
 * Holds a shop type entry with an id, a name and a disabled flag, read from JSON by parseFrom.
 * Null input gives null, and missing keys fall back to 0, a non-null default string and false.
 */
package hk.com.cyroren.link.pojo;

import org.json.JSONObject;

public class ShopShopType {

    private int shopTypeId;
    private String shopTypeName;
    private boolean disabled;

    public int getShopTypeId() {
        return shopTypeId;
    }

    public void setShopTypeId(int shopTypeId) {
        this.shopTypeId = shopTypeId;
    }

    public String getShopTypeName() {
        return shopTypeName;
    }

    public void setShopTypeName(String shopTypeName) {
        this.shopTypeName = shopTypeName;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }


    public static ShopShopType parseFrom(JSONObject rootJO) {
        ShopShopType shopShopType = null;
        if (rootJO != null) {
            int shopTypeId = rootJO.optInt("shopTypeId");
            String shopTypeName = rootJO.optString("shopTypeName");

            // False when the key is absent or not a boolean, so a missing key reads as not
            // disabled.
            boolean disabled = rootJO.optBoolean("disabled");


            shopShopType = new ShopShopType();
            shopShopType.setShopTypeId(shopTypeId);
            shopShopType.setShopTypeName(shopTypeName);
            shopShopType.setDisabled(disabled);
        }
        return shopShopType;
    }

}
