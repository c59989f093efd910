/*
 * Gson model for a response envelope that holds status and errorMsg beside a data payload and a GA
 * list. The data payload pairs one queuing shop with its queuing meal entries. Every field is
 * public and bound to a JSON key by @SerializedName, and each level's toString prints its nested
 * values in turn.
 */
package hk.com.cyroren.link.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MealList implements Serializable {
    @SerializedName("data")
    public Data data;
    @SerializedName("status")
    public String status;
    @SerializedName("errorMsg")
    public String errorMsg;
    @SerializedName("GA")
    public List<GaData> gaDataList;

    @Override
    public String toString() {
        return "MealList{" +
                "data=" + data +
                ", status='" + status + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", gaDataList=" + gaDataList +
                '}';
    }

    /**
     * Non-static inner class, so each Data instance is bound to an enclosing MealList.
     */
    public class Data implements Serializable {

        @SerializedName("queuingShop")
        public ShopList.Data.QueuingShop queuingShop;
        @SerializedName("queuingQueueMeals")
        public List<QueuingQueueMeal> queuingQueueMeals;

        @Override
        public String toString() {
            return "Data{" +
                    "queuingShop=" + queuingShop +
                    ", queuingQueueMeals=" + queuingQueueMeals +
                    '}';
        }

        /**
         * Each entry has a name and a code, and its start and end times are kept as raw strings;
         * no parsing or range check happens here.
         */
        public class QueuingQueueMeal implements Serializable {

            @SerializedName("name")
            public String name;
            @SerializedName("code")
            public String code;
            @SerializedName("startTime")
            public String startTime;
            @SerializedName("endTime")
            public String endTime;

            @Override
            public String toString() {
                return "QueuingQueueMeal{" +
                        "name='" + name + '\'' +
                        ", code='" + code + '\'' +
                        ", startTime='" + startTime + '\'' +
                        ", endTime='" + endTime + '\'' +
                        '}';
            }
        }

    }


}
