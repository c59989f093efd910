/*
 * Holds one promotion received as JSON: three content texts, merchant details, the user's
 * activation and redemption flags, the shop centres it covers and analytics data. The fields carry
 * Gson @SerializedName keys, so Gson can fill them by reflection. parseFrom is a hand-written path
 * that reads the same keys through org.json and passes each value through a setter. Nested shop
 * centres are built by ShopPromotionShopCentre.parseFrom, and the analytics list comes from
 * GAManager.getGADataList. Being Serializable, a whole promotion can be passed on with its nested
 * lists, provided their element types also serialize.
 */
package hk.com.cyroren.link.pojo;

import com.google.gson.annotations.SerializedName;

import hk.com.cyroren.link.ga.GAManager;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopPromotion implements Serializable {

    @SerializedName("id")
    public int id;

    @SerializedName("title")
    public String title;

    @SerializedName("image")
    public String imagePath;

    /**
     * The JSON key "content" fills the field named context. If a key changes, update both the
     * annotation and the matching read in parseFrom.
     */
    @SerializedName("content")
    public String context;

    /**
     * Key "content2" maps to contextTc and "content3" to moreInfo, here and in parseFrom alike.
     */
    @SerializedName("content2")
    public String contextTc;

    @SerializedName("content3")
    public String moreInfo;

    /**
     * Under parseFrom this is 0 when the key is missing or not numeric, the same value as a real
     * id of 0.
     */
    @SerializedName("userShopPromotionId")
    public int userShopPromotionId;

    @SerializedName("userShopPromotionActivated")
    public boolean userShopPromotionActivated;

    @SerializedName("userShopPromotionRedeemed")
    public boolean userShopPromotionRedeemed;

    @SerializedName("startEnd")
    public String startEndDate;
    public String displayDate;


    @SerializedName("merchantName")
    public String merchantName;

    @SerializedName("merchantBarcodeImage")
    public String merchantBarcodeImage;

    /**
     * Under parseFrom this list is always non-null but may be empty. Gson leaves it null when the
     * key is absent.
     */
    @SerializedName("shopCentres")
    public ArrayList<ShopPromotionShopCentre> shopPromotionShopCentreList;

    @SerializedName("GA")
    public ArrayList<GaData> gaDataList;

    public ArrayList<ShopPromotionShopCentre> getShopPromotionShopCentreList() {
        return shopPromotionShopCentreList;
    }

    public void setShopPromotionShopCentreList(ArrayList<ShopPromotionShopCentre> shopPromotionShopCentreList) {
        this.shopPromotionShopCentreList = shopPromotionShopCentreList;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStartEndDate() {
        return startEndDate;
    }

    public void setStartEndDate(String startEndDate) {
        this.startEndDate = startEndDate;
    }

    public String getDisplayDate() {
        return displayDate;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getContextTc() {
        return contextTc;
    }

    public void setContextTc(String contextTc) {
        this.contextTc = contextTc;
    }

    public String getMoreInfo() {
        return moreInfo;
    }

    public void setMoreInfo(String moreInfo) {
        this.moreInfo = moreInfo;
    }

    public int getUserShopPromotionId() {
        return userShopPromotionId;
    }

    public void setUserShopPromotionId(int userShopPromotionId) {
        this.userShopPromotionId = userShopPromotionId;
    }

    public boolean isUserShopPromotionActivated() {
        return userShopPromotionActivated;
    }

    public void setUserShopPromotionActivated(boolean userShopPromotionActivated) {
        this.userShopPromotionActivated = userShopPromotionActivated;
    }

    public boolean isUserShopPromotionRedeemed() {
        return userShopPromotionRedeemed;
    }

    public void setUserShopPromotionRedeemed(boolean userShopPromotionRedeemed) {
        this.userShopPromotionRedeemed = userShopPromotionRedeemed;
    }

    public String getMerchantBarcodeImage() {
        return merchantBarcodeImage;
    }

    public void setMerchantBarcodeImage(String merchantBarcodeImage) {
        this.merchantBarcodeImage = merchantBarcodeImage;
    }

    /**
     * Declared among the accessors rather than with the other fields. parseFrom sets it false when
     * the key is missing.
     */
    @SerializedName("inventoryAvailable")
    public boolean inventoryAvailable;

    public boolean isInventoryAvailable() {
        return inventoryAvailable;
    }

    public void setInventoryAvailable(boolean inventoryAvailable) {
        this.inventoryAvailable = inventoryAvailable;
    }


    public ArrayList<GaData> getGaDataList() {
        return gaDataList;
    }

    public void setGaDataList(ArrayList<GaData> gaDataList) {
        this.gaDataList = gaDataList;
    }


    /**
     * Returns null only when rootJO is null; otherwise it always returns an object. Missing or
     * mistyped keys take opt defaults instead of throwing: 0 for ints, false for booleans, a
     * non-null default for strings. Callers therefore cannot tell an absent key from a real 0 or
     * false.
     */
    public static ShopPromotion parseFrom(JSONObject rootJO) {
        ShopPromotion shopPromotion = null;
        if (rootJO != null) {
            int id = rootJO.optInt("id");
            String title = rootJO.optString("title");
            String imagePath = rootJO.optString("image");
            String content = rootJO.optString("content");
            String contentTc = rootJO.optString("content2");
            String moreInfo = rootJO.optString("content3");

            String merchantName = rootJO.optString("merchantName");
            String merchantBarcodeImage = rootJO.optString("merchantBarcodeImage");


            int userShopPromotionId = rootJO.optInt("userShopPromotionId");

            // optBoolean yields false when the key is absent or not a boolean, and that value is
            // boxed here.
            Boolean inventoryAvailable = rootJO.optBoolean("inventoryAvailable");

            Boolean userShopPromotionActivated = rootJO.optBoolean("userShopPromotionActivated");
            Boolean userShopPromotionRedeemed = rootJO.optBoolean("userShopPromotionRedeemed");


            // The list returned by GAManager is stored as it is, without a copy or check here.
            ArrayList<GaData> gaDataList = GAManager.getGADataList(rootJO);

            // Starts empty so that the promotion holds a list even when "shopCentres" is missing
            // or not an array.
            ArrayList<ShopPromotionShopCentre> shopPromotionShopCentreList = new ArrayList<>();
            JSONArray shopCentreJA = rootJO.optJSONArray("shopCentres");
            if (shopCentreJA != null) {
                int length = shopCentreJA.length();
                for (int i = 0; i < length; i++) {
                    // optJSONObject(i) gives null for entries that are not objects, and those are
                    // skipped, so the list can be shorter than the array. For example,
                    // [{"id":1},5,{"id":2}] yields two centres, in array order.
                    JSONObject shopCentreJO = shopCentreJA.optJSONObject(i);
                    if (shopCentreJO != null) {
                        ShopPromotionShopCentre shopPromotionShopCentre = ShopPromotionShopCentre.parseFrom(shopCentreJO);
                        if (shopPromotionShopCentre != null) {
                            shopPromotionShopCentreList.add(shopPromotionShopCentre);
                        }
                    }
                }
            }


            shopPromotion = new ShopPromotion();
            shopPromotion.setId(id);
            shopPromotion.setTitle(title);
            shopPromotion.setImagePath(imagePath);
            shopPromotion.setContext(content);
            shopPromotion.setContextTc(contentTc);
            shopPromotion.setMoreInfo(moreInfo);
            shopPromotion.setUserShopPromotionId(userShopPromotionId);

            shopPromotion.setInventoryAvailable((inventoryAvailable == null) ? false : inventoryAvailable);

            shopPromotion.setUserShopPromotionActivated((userShopPromotionActivated == null) ? false : userShopPromotionActivated);
            shopPromotion.setUserShopPromotionRedeemed((userShopPromotionRedeemed == null) ? false : userShopPromotionRedeemed);

            shopPromotion.setShopPromotionShopCentreList(shopPromotionShopCentreList);
            shopPromotion.setMerchantName(merchantName);
            shopPromotion.setMerchantBarcodeImage(merchantBarcodeImage);

            shopPromotion.setGaDataList(gaDataList);

            // Stored exactly as received, with no parsing into dates, and displayDate is not
            // derived from it.
            shopPromotion.setStartEndDate(rootJO.optString("startEnd"));
        }
        return shopPromotion;
    }

    @Override
    public String toString() {
        // Prints every field, displayDate included. The nested lists print through each element's
        // own toString.
        return "ShopPromotion{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", context='" + context + '\'' +
                ", contextTc='" + contextTc + '\'' +
                ", moreInfo='" + moreInfo + '\'' +
                ", userShopPromotionId=" + userShopPromotionId +
                ", userShopPromotionActivated=" + userShopPromotionActivated +
                ", userShopPromotionRedeemed=" + userShopPromotionRedeemed +
                ", startEndDate='" + startEndDate + '\'' +
                ", displayDate='" + displayDate + '\'' +
                ", merchantName='" + merchantName + '\'' +
                ", merchantBarcodeImage='" + merchantBarcodeImage + '\'' +
                ", shopPromotionShopCentreList=" + shopPromotionShopCentreList +
                ", gaDataList=" + gaDataList +
                '}';
    }
}
