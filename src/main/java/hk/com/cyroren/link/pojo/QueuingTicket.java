/*
 * Gson model of one queuing ticket: its code, number, image, names, counters and flags, the shop
 * it belongs to, an optional promotion and a GA list. Each field is bound to a JSON key by
 * @SerializedName. The inner QueuingPromotion holds the promotion's id, title, content and image,
 * and both classes render every field in toString.
 */
package hk.com.cyroren.link.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class QueuingTicket implements Serializable {

    @SerializedName("ticketCode")
    public String ticketCode;
    /**
     * ticketNum and currentTicketNum are both kept as strings, so comparing them as numbers needs
     * a parse by the caller.
     */
    @SerializedName("ticketNum")
    public String ticketNum;
    @SerializedName("ticketImage")
    public String ticketImage;
    @SerializedName("ticketName")
    public String ticketName;
    @SerializedName("ticketMealName")
    public String ticketMealName;
    @SerializedName("ticketSeatName")
    public String ticketSeatName;
    /**
     * Boxed Integer and Boolean fields stay null when their key is missing from the JSON, so
     * unboxing them without a null check can throw.
     */
    @SerializedName("ticketOverLimit")
    public Integer ticketOverLimit;
    @SerializedName("currentTicketNum")
    public String currentTicketNum;
    @SerializedName("createTime")
    public String createTime;
    @SerializedName("isTicketEntered")
    public Boolean isTicketEntered;
    @SerializedName("isTicketOvered")
    public Boolean isTicketOvered;
    @SerializedName("shop")
    public ShopList.Data.QueuingShop.Shop shop;
    @SerializedName("queuingPromotion")
    public QueuingPromotion queuingPromotion;
    /**
     * Uses the same "GA" key and GaData element type as the GA list in MealList.
     */
    @SerializedName("GA")
    public List<GaData> gaDataList;



    @Override
    public String toString() {
        return "QueuingTicket{" +
                "ticketCode='" + ticketCode + '\'' +
                ", ticketNum='" + ticketNum + '\'' +
                ", ticketImage='" + ticketImage + '\'' +
                ", ticketName='" + ticketName + '\'' +
                ", ticketMealName='" + ticketMealName + '\'' +
                ", ticketSeatName='" + ticketSeatName + '\'' +
                ", ticketOverLimit=" + ticketOverLimit +
                ", currentTicketNum='" + currentTicketNum + '\'' +
                ", createTime='" + createTime + '\'' +
                ", isTicketEntered=" + isTicketEntered +
                ", isTicketOvered=" + isTicketOvered +
                ", shop=" + shop +
                ", queuingPromotion=" + queuingPromotion +
                ", gaDataList=" + gaDataList +
                '}';
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing QueuingTicket.
     */
    public class QueuingPromotion implements Serializable {

        @SerializedName("id")
        public Integer id;
        @SerializedName("title")
        public String title;
        @SerializedName("content")
        public String content;
        @SerializedName("image")
        public String image;

        @Override
        public String toString() {
            return "QueuingPromotion{" +
                    "id=" + id +
                    ", title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    ", image='" + image + '\'' +
                    '}';
        }
    }
}
