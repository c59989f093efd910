/*
 * Represents one shop inside a shopping centre (id, name, shop number, location, opening hours,
 * photo path and category types) and builds it from an org.json object. parseFrom reads the
 * scalars with the opt getters and collects category types from the shopCategoryTypes array
 * through ShopCategoryType.parseFrom. It then fills a new instance through the setters.
 */
package hk.com.cyroren.link.pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopCentreShop {
    private int id;
    private String name;
    private String shopNo;
    private String location;
    private String openingHours;
    private String shopPhotoPath;
    /**
     * The setter stores the reference and the getter returns it, so callers share one list.
     * parseFrom always sets a non-null, possibly empty list.
     */
    private ArrayList<ShopCategoryType> shopCategoryTypeList;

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

    public String getShopNo() {
        return shopNo;
    }

    public void setShopNo(String shopNo) {
        this.shopNo = shopNo;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public void setOpeningHours(String openingHours) {
        this.openingHours = openingHours;
    }

    public String getShopPhotoPath() {
        return shopPhotoPath;
    }

    public void setShopPhotoPath(String shopPhotoPath) {
        this.shopPhotoPath = shopPhotoPath;
    }

    public ArrayList<ShopCategoryType> getShopCategoryTypeList() {
        return shopCategoryTypeList;
    }

    public void setShopCategoryTypeList(ArrayList<ShopCategoryType> shopCategoryTypeList) {
        this.shopCategoryTypeList = shopCategoryTypeList;
    }

    /**
     * Returns null only for a null rootJO. Missing keys become 0 for id and empty strings for the
     * text fields, so {} still yields a shop.
     */
    public static ShopCentreShop parseFrom(JSONObject rootJO) {
        ShopCentreShop shopCentreShop = null;
        if (rootJO != null) {
            int id = rootJO.optInt("id");
            String name = rootJO.optString("name");
            String shopNo = rootJO.optString("shopNo");
            String location = rootJO.optString("location");
            String openingHours = rootJO.optString("openingHours");
            String shopPhotoPath = rootJO.optString("shopPhotoPath");
            ArrayList<ShopCategoryType> shopCategoryTypeList = new ArrayList<>();
            // A missing or non-array shopCategoryTypes key leaves an empty list. Non-object
            // elements and elements whose parser returns null are skipped, so [{...}, "x"] gives
            // at most one entry.
            JSONArray shopCategoryTypeJA = rootJO.optJSONArray("shopCategoryTypes");
            if (shopCategoryTypeJA != null) {
                int length = shopCategoryTypeJA.length();
                for (int i = 0; i < length; i++) {
                    JSONObject shopCategoryTypeJO = shopCategoryTypeJA.optJSONObject(i);
                    if (shopCategoryTypeJO != null) {
                        ShopCategoryType shopCategoryType = ShopCategoryType.parseFrom(shopCategoryTypeJO);
                        if (shopCategoryType != null) {
                            shopCategoryTypeList.add(shopCategoryType);
                        }
                    }
                }
            }

            // Fields are set only after the category list is complete.
            shopCentreShop = new ShopCentreShop();
            shopCentreShop.setId(id);
            shopCentreShop.setName(name);
            shopCentreShop.setShopNo(shopNo);
            shopCentreShop.setLocation(location);
            shopCentreShop.setOpeningHours(openingHours);
            shopCentreShop.setShopPhotoPath(shopPhotoPath);
            shopCentreShop.setShopCategoryTypeList(shopCategoryTypeList);
        }
        return shopCentreShop;
    }
}
