/*
 * Holds a shop type with its id, name and list of ShopCategoryType entries, built by parseFrom.
 * The "shopCategories" array is turned, one item at a time, into categories through
 * ShopCategoryType.parseFrom.
 */
package hk.com.cyroren.link.pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopType {

    private int id;

    private String name;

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

    public ArrayList<ShopCategoryType> getShopCategoryTypeList() {
        return shopCategoryTypeList;
    }

    public void setShopCategoryTypeList(ArrayList<ShopCategoryType> shopCategoryTypeList) {
        this.shopCategoryTypeList = shopCategoryTypeList;
    }


    public static ShopType parseFrom(JSONObject rootJO) {
        ShopType shopType = null;
        if (rootJO != null) {
            int id = rootJO.optInt("id");
            String name = rootJO.optString("name");


            // Set even when "shopCategories" is missing or not an array, so objects built by
            // parseFrom always hold a non-null, possibly empty list.
            ArrayList<ShopCategoryType> shopCategoryTypeList = new ArrayList<>();
            JSONArray shopCategoryTypeJA = rootJO.optJSONArray("shopCategories");
            if (shopCategoryTypeJA != null) {
                int length = shopCategoryTypeJA.length();
                for (int i = 0; i < length; i++) {
                    // Non-object entries are skipped and null results from
                    // ShopCategoryType.parseFrom are dropped. Order follows the array but the
                    // length can be smaller: three items, one of them a string, give two
                    // categories.
                    JSONObject shopCategoryTypeJO = shopCategoryTypeJA.optJSONObject(i);
                    if (shopCategoryTypeJO != null) {
                        ShopCategoryType shopCategoryType = ShopCategoryType.parseFrom(shopCategoryTypeJO);
                        if (shopCategoryType != null) {
                            shopCategoryTypeList.add(shopCategoryType);
                        }
                    }
                }
            }


            shopType = new ShopType();
            shopType.setId(id);
            shopType.setName(name);
            shopType.setShopCategoryTypeList(shopCategoryTypeList);

        }
        return shopType;
    }


}
