/*
 * Shop model built from an org.json object by the static parseFrom. parseFrom reads the scalar
 * keys, hands the nested type object to ShopShopType.parseFrom, the nested shopCentre object to
 * ShopShopCentre.parseFrom and each shopCategoryTypes entry to ShopCategoryType.parseFrom, then
 * sets everything on a new instance. All fields are public and also have getters and setters, so
 * callers can reach them either way.
 */
package hk.com.cyroren.link.pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Shop {
    public String getShopNo() {
        return shopNo;
    }

    public void setShopNo(String shopNo) {
        this.shopNo = shopNo;
    }

    /**
     * These fields are public, so writes through them bypass the setters; the setters do nothing
     * beyond assignment.
     */
    public int id;
    public String name;
    public String photoPath;
    public boolean comingSoon;

    /**
     * Taken from the JSON key "type".
     */
    public ShopShopType shopShopType;
    public ShopShopCentre shopShopCentre;
    public ArrayList<ShopCategoryType> shopCategoryTypeList;
    /**
     * Read from the "shopNo" key as a string, and empty when that key is absent.
     */
    public String shopNo;

    public ArrayList<ShopCategoryType> getShopCategoryTypeList() {
        return shopCategoryTypeList;
    }

    public void setShopCategoryTypeList(ArrayList<ShopCategoryType> shopCategoryTypeList) {
        this.shopCategoryTypeList = shopCategoryTypeList;
    }

    public ShopShopCentre getShopShopCentre() {
        return shopShopCentre;
    }

    public void setShopShopCentre(ShopShopCentre shopShopCentre) {
        this.shopShopCentre = shopShopCentre;
    }

    public ShopShopType getShopShopType() {
        return shopShopType;
    }

    public void setShopShopType(ShopShopType shopShopType) {
        this.shopShopType = shopShopType;
    }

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

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public boolean isComingSoon() {
        return comingSoon;
    }

    public void setComingSoon(boolean comingSoon) {
        this.comingSoon = comingSoon;
    }

    /**
     * Returns null only when rootJO is null. Otherwise the shop always has a non-null category
     * list, while shopShopType and shopShopCentre are null when their nested objects are missing.
     */
    public static Shop parseFrom(JSONObject rootJO) {
        Shop shop = null;
        if (rootJO != null) {
            int id = rootJO.optInt("id");
            String name = rootJO.optString("name");
            String photoPath = rootJO.optString("photoPath");
            // optBoolean yields false when comingSoon is absent or not readable as a boolean, so a
            // missing key reads as not coming soon.
            boolean comingSoon = rootJO.optBoolean("comingSoon");
            String shopNo = rootJO.optString("shopNo");

            ShopShopType shopShopType = null;
            JSONObject shopTypeJO = rootJO.optJSONObject("type");
            if (shopTypeJO != null) {
                shopShopType = ShopShopType.parseFrom(shopTypeJO);
            }

            ShopShopCentre shopShopCentre = null;
            JSONObject shopCentreJO = rootJO.optJSONObject("shopCentre");
            if (shopCentreJO != null) {
                shopShopCentre = ShopShopCentre.parseFrom(shopCentreJO);
            }

            ArrayList<ShopCategoryType> shopCategoryTypeList = new ArrayList<ShopCategoryType>();
            JSONArray shopCategoryTypeJA = rootJO.optJSONArray("shopCategoryTypes");
            if (shopCategoryTypeJA != null) {
                int length = shopCategoryTypeJA.length();
                for (int i = 0; i < length; i++) {
                    // Array entries that are not JSON objects are skipped; for
                    // [{"id":1},"x",{"id":2}] the list ends with two categories, with ids 1 and 2.
                    JSONObject shopCategoryTypeJO = shopCategoryTypeJA.optJSONObject(i);
                    if (shopCategoryTypeJO != null) {
                        ShopCategoryType shopCategoryType = ShopCategoryType.parseFrom(shopCategoryTypeJO);
                        if (shopCategoryType != null) {
                            shopCategoryTypeList.add(shopCategoryType);
                        }
                    }
                }
            }

            shop = new Shop();
            shop.setId(id);
            shop.setName(name);
            shop.setPhotoPath(photoPath);
            shop.setComingSoon(comingSoon);
            shop.setShopShopType(shopShopType);
            shop.setShopShopCentre(shopShopCentre);
            shop.setShopCategoryTypeList(shopCategoryTypeList);
            shop.setShopNo(shopNo);
        }

        return shop;
    }
}
