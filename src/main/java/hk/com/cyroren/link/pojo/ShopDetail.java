/*
 * Parses a shop detail object in two stages. Shop.parseFrom reads the keys every shop has, and
 * those values are copied onto a new ShopDetail before the extra contact, type, promotion and
 * queue keys are read from the same object. Nested objects go to the ShopEx, ShopPromotion and
 * ShopList.Data.QueuingShop parsers. The list getters return the stored lists themselves, so
 * callers share them with this object.
 */
package hk.com.cyroren.link.pojo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A shop with its full details ("data.shop" of the shop detail call). The common shop keys are
 * read by Shop.parseFrom.
 */
public class ShopDetail extends Shop {
    private String location;
    private String openingHours;
    private String telephone;
    private String telephone2;
    private String websiteUrl;
    private List<Integer> typeList;
    private ShopEx shopEx;
    private ArrayList<ShopPromotion> shopPromotionList;
    private ShopList.Data.QueuingShop queuingShop;

    public String getLocation() {
        return location;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getTelephone2() {
        return telephone2;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    /**
     * Shop type ids from "types" (1 shopping, 2 dining); null when the key is missing.
     */
    public List<Integer> getTypeList() {
        return typeList;
    }

    public ShopEx getShopEx() {
        return shopEx;
    }

    public ArrayList<ShopPromotion> getShopPromotionList() {
        return shopPromotionList;
    }

    /**
     * Null when the shop has no "queuingShop", i.e. no e-queue.
     */
    public ShopList.Data.QueuingShop getQueuingShop() {
        return queuingShop;
    }

    /**
     * Returns null only for null input. Missing strings become "", the promotion list is never
     * null, and shopEx stays null when "shopEx" is missing.
     */
    public static ShopDetail parseFrom(JSONObject rootJO) {
        ShopDetail shopDetail = null;
        // A null shop skips everything and null is returned. Otherwise rootJO is read again below
        // for the extra keys.
        Shop shop = Shop.parseFrom(rootJO);
        if (shop != null) {
            shopDetail = new ShopDetail();
            // Shop.parseFrom returns a plain Shop, so each common field has to be copied here. A
            // field added to Shop and not copied would be missing from ShopDetail.
            shopDetail.setId(shop.getId());
            shopDetail.setName(shop.getName());
            shopDetail.setPhotoPath(shop.getPhotoPath());
            shopDetail.setComingSoon(shop.isComingSoon());
            shopDetail.setShopNo(shop.getShopNo());
            shopDetail.setShopShopType(shop.getShopShopType());
            shopDetail.setShopShopCentre(shop.getShopShopCentre());
            shopDetail.setShopCategoryTypeList(shop.getShopCategoryTypeList());

            shopDetail.location = rootJO.optString("location");
            shopDetail.openingHours = rootJO.optString("openingHours");
            shopDetail.telephone = rootJO.optString("telephone");
            shopDetail.telephone2 = rootJO.optString("telephone2");
            shopDetail.websiteUrl = rootJO.optString("websiteUrl");

            // optInt gives 0 for an entry that is not a number, so "types": [1, "x"] becomes [1,
            // 0]. An empty array gives an empty list rather than null.
            JSONArray typeJA = rootJO.optJSONArray("types");
            if (typeJA != null) {
                shopDetail.typeList = new ArrayList<Integer>();
                for (int i = 0; i < typeJA.length(); i++) {
                    shopDetail.typeList.add(typeJA.optInt(i));
                }
            }

            // optJSONObject gives null for a missing key or a value that is not an object, and
            // that null is passed on to ShopEx.parseFrom.
            shopDetail.shopEx = ShopEx.parseFrom(rootJO.optJSONObject("shopEx"));

            shopDetail.shopPromotionList = new ArrayList<ShopPromotion>();
            JSONArray shopPromotionJA = rootJO.optJSONArray("shopPromotions");
            if (shopPromotionJA != null) {
                for (int i = 0; i < shopPromotionJA.length(); i++) {
                    // An entry that is not an object reaches ShopPromotion.parseFrom as null. Any
                    // entry it returns null for is dropped, so the list can be shorter than the
                    // array.
                    ShopPromotion shopPromotion = ShopPromotion.parseFrom(shopPromotionJA.optJSONObject(i));
                    if (shopPromotion != null) {
                        shopDetail.shopPromotionList.add(shopPromotion);
                    }
                }
            }

            shopDetail.queuingShop = ShopList.Data.QueuingShop.parseFrom(rootJO.optJSONObject("queuingShop"));
        }
        return shopDetail;
    }
}
