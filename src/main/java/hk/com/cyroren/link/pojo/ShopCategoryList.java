/*
 * Gson envelope for a list of shop categories: status and errorMsg beside a data object holding
 * the categories, each with an id and a name.
 */
package hk.com.cyroren.link.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ShopCategoryList implements Serializable {
    @SerializedName("data")
    public Data data;
    @SerializedName("status")
    public String status;
    @SerializedName("errorMsg")
    public String errorMsg;

    @Override
    public String toString() {
        return "ShopCategoryList{" +
                "data=" + data +
                ", status='" + status + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }

    public class Data implements Serializable {
        @SerializedName("shopCategoryTypes")
        public List<ShopCategoryType> shopCategoryTypes;

        @Override
        public String toString() {
            return "Data{" +
                    "shopCategoryTypes=" + shopCategoryTypes +
                    '}';
        }

        /**
         * Non-static inner class; its boxed id stays null when the key is missing.
         */
        public class ShopCategoryType implements Serializable {
            @SerializedName("id")
            public Integer id;
            @SerializedName("name")
            public String name;

            @Override
            public String toString() {
                return "ShopCategoryType{" +
                        "id=" + id +
                        ", name='" + name + '\'' +
                        '}';
            }
        }
    }

}
