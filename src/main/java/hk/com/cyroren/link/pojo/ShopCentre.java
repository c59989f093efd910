/*
 * Shopping-centre model built from an org.json object by the static parseFrom. parseFrom reads the
 * id, name and thumbnail path, turns each object in the "shops" array into a ShopCentreShop via
 * ShopCentreShop.parseFrom, and sets the results on a new instance. The getters and setters only
 * read and assign fields.
 */
package hk.com.cyroren.link.pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopCentre {

    private int id;
    private String name;
    private String thumbnailPath;
    private ArrayList<ShopCentreShop> shopCentreShopList;

    public ArrayList<ShopCentreShop> getShopCentreShopList() {
        return shopCentreShopList;
    }

    public void setShopCentreShopList(ArrayList<ShopCentreShop> shopCentreShopList) {
        this.shopCentreShopList = shopCentreShopList;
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

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * Returns null only when rootJO is null; a missing or non-array "shops" key gives an empty,
     * non-null list.
     */
    public static ShopCentre parseFrom(JSONObject rootJO) {
        ShopCentre shopCentre = null;
        if (rootJO != null) {
            int id = rootJO.optInt("id");
            String name = rootJO.optString("name");
            String thumbnailPath = rootJO.optString("thumbnailPath");

            ArrayList<ShopCentreShop> shopCentreShopList = new ArrayList<ShopCentreShop>();
            JSONArray shopJA = rootJO.optJSONArray("shops");
            if (shopJA != null) {
                int length = shopJA.length();
                for (int i = 0; i < length; i++) {
                    // Entries that are not objects, or that ShopCentreShop.parseFrom returns as
                    // null, are dropped, so a shops array of three items that includes one string
                    // yields at most two shops.
                    JSONObject shopJO = shopJA.optJSONObject(i);
                    if (shopJO != null) {
                        ShopCentreShop shopCentreShop = ShopCentreShop.parseFrom(shopJO);
                        if (shopCentreShop != null) {
                            shopCentreShopList.add(shopCentreShop);
                        }
                    }
                }
            }

            shopCentre = new ShopCentre();
            shopCentre.setId(id);
            shopCentre.setName(name);
            shopCentre.setThumbnailPath(thumbnailPath);
            shopCentre.setShopCentreShopList(shopCentreShopList);
        }
        return shopCentre;
    }
}
