/*
 * Represents one shop centre attached to a promotion, holding an id, a name and the user promotion
 * id. parseFrom builds it from a JSON object, and it is Serializable so it can travel inside
 * ShopPromotion.
 */
package hk.com.cyroren.link.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

public class ShopPromotionShopCentre implements Serializable {
    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;


    private int userShopPromotionId;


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

    public int getUserShopPromotionId() {
        return userShopPromotionId;
    }

    public void setUserShopPromotionId(int userShopPromotionId) {
        this.userShopPromotionId = userShopPromotionId;
    }

    /**
     * Returns null only for null input. Otherwise missing ints become 0 and a missing name a
     * non-null default, so every non-null object is accepted.
     */
    public static ShopPromotionShopCentre parseFrom(JSONObject rootJO) {
        ShopPromotionShopCentre shopPromotionShopCentre = null;
        if (rootJO != null) {
            int mallId = rootJO.optInt("id");
            String name = rootJO.optString("name");
            int userShopPromotionId = rootJO.optInt("userShopPromotionId");

            shopPromotionShopCentre = new ShopPromotionShopCentre();
            shopPromotionShopCentre.setId(mallId);
            shopPromotionShopCentre.setName(name);
            shopPromotionShopCentre.setUserShopPromotionId(userShopPromotionId);

        }
        return shopPromotionShopCentre;
    }

    @Override
    public String toString() {
        return "ShopPromotionShopCentre{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", userShopPromotionId=" + userShopPromotionId +
                '}';
    }

}
