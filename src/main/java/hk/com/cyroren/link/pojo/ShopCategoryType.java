/*
 * Shop category model with an id, a name and a thumbnail path. It can be filled by Gson, where id
 * and name carry @SerializedName and thumbnailPath is matched by its field name, or by the static
 * parseFrom from an org.json object.
 */
package hk.com.cyroren.link.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

public class ShopCategoryType implements Serializable {
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;

    public String thumbnailPath;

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
     * Returns null only for a null input. An absent id becomes 0 and absent strings become empty,
     * whereas Gson would leave a missing name or thumbnailPath null.
     */
    public static ShopCategoryType parseFrom(JSONObject rootJO) {
        ShopCategoryType shopCategoryType = null;
        if (rootJO != null) {
            int id = rootJO.optInt("id");
            String name = rootJO.optString("name");
            String thumbnailPath = rootJO.optString("thumbnailPath");
            shopCategoryType = new ShopCategoryType();
            shopCategoryType.setId(id);
            shopCategoryType.setName(name);
            shopCategoryType.setThumbnailPath(thumbnailPath);
        }

        return shopCategoryType;
    }

    @Override
    public String toString() {
        return "ShopCategoryType{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", thumbnailPath='" + thumbnailPath + '\'' +
                '}';
    }
}
