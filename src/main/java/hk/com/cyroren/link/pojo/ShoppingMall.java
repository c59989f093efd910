/*
 * Describes a mall with an id, a name, a photo path and a district, filled by parseFrom from JSON.
 * The district comes from MallDistrict.parseFrom when a "district" object exists and otherwise
 * stays null.
 */
package hk.com.cyroren.link.pojo;

import org.json.JSONObject;

public class ShoppingMall {

    private int mallId;
    private String mallName;
    private String mallPhotoPath;

    private MallDistrict mallDistrict;


    public String getMallName() {
        return mallName;
    }

    public void setMallName(String mallName) {
        this.mallName = mallName;
    }

    public String getMallPhotoPath() {
        return mallPhotoPath;
    }

    public void setMallPhotoPath(String mallPhotoPath) {
        this.mallPhotoPath = mallPhotoPath;
    }

    public MallDistrict getMallDistrict() {
        return mallDistrict;
    }

    public void setMallDistrict(MallDistrict mallDistrict) {
        this.mallDistrict = mallDistrict;
    }

    public int getMallId() {
        return mallId;
    }

    public void setMallId(int mallId) {
        this.mallId = mallId;
    }

    /**
     * Null input gives null. Otherwise an absent id becomes 0 and absent strings take a non-null
     * default.
     */
    public static ShoppingMall parseFrom(JSONObject rootJO){
        ShoppingMall shoppingMall = null;
        if(rootJO != null){
            int mallId = rootJO.optInt("id");
            String name = rootJO.optString("name");
            // The "thumbnailPath" key is what fills mallPhotoPath, so the key and field names
            // differ here.
            String thumbnailPath = rootJO.optString("thumbnailPath");
            MallDistrict mallDistrict = null;
            JSONObject mallDistrictJO = rootJO.optJSONObject("district");
            if(mallDistrictJO != null){
                mallDistrict = MallDistrict.parseFrom(mallDistrictJO);
            }

            shoppingMall = new ShoppingMall();
            shoppingMall.setMallId(mallId);
            shoppingMall.setMallName(name);
            shoppingMall.setMallPhotoPath(thumbnailPath);
            shoppingMall.setMallDistrict(mallDistrict);
        }
        return shoppingMall;
    }

}
