/*
 * Gson model for a merchant listing envelope, with status and errorMsg beside a data payload. The
 * payload carries a filter flag, the merchants, the shop category types and the user's queuing
 * tickets. Every field is public and bound to a JSON key by @SerializedName, and each level's
 * toString prints its nested values.
 */
package hk.com.cyroren.link.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MerchantList implements Serializable {
    @SerializedName("data")
    public Data data;
    @SerializedName("status")
    public String status;
    @SerializedName("errorMsg")
    public String errorMsg;


    @Override
    public String toString() {
        return "MerchantList{" +
                "data=" + data +
                ", status='" + status + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }

    public class Data implements Serializable {

        @SerializedName("queuingFilterEnable")
        public Boolean queuingFilterEnable;
        /**
         * Bound to the "queuingMerchants" JSON key, so it holds QueuingMerchant objects.
         */
        @SerializedName("queuingMerchants")
        public List<QueuingMerchant> queuingQueueMeals;
        /**
         * ShopCategoryType here is the top-level class in this package; its thumbnailPath has no
         * annotation, so Gson matches it under its field name.
         */
        @SerializedName("shopCategoryTypes")
        public List<ShopCategoryType> shopCategoryTypes;
        @SerializedName("queuingTickets")
        public List<QueuingTicket> queuingTickets;

        /**
         * Prints queuingTickets before shopCategoryTypes, the reverse of the declaration order.
         */
        @Override
        public String toString() {
            return "Data{" +
                    "queuingFilterEnable=" + queuingFilterEnable +
                    ", queuingQueueMeals=" + queuingQueueMeals +
                    ", queuingTickets=" + queuingTickets +
                    ", shopCategoryTypes=" + shopCategoryTypes +
                    '}';
        }

        public class QueuingMerchant implements Serializable {

            @SerializedName("code")
            public String code;
            @SerializedName("name")
            public String name;
            @SerializedName("imageUrl")
            public String imageUrl;

            @Override
            public String toString() {
                return "QueuingMerchant{" +
                        "code='" + code + '\'' +
                        ", name='" + name + '\'' +
                        ", imageUrl='" + imageUrl + '\'' +
                        '}';
            }
        }

    }


}
