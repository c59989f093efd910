package hk.com.cyroren.link.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of a "GA" array: an analytics custom dimension index and its value. Filled by Gson
 * (MealList, QueuingTicket, ShopList, ShopPromotion) or by GAManager.getGADataList.
 */
public class GaData implements Serializable {
    @SerializedName("index")
    private int index;

    @SerializedName("value")
    private String value;

    public GaData() {
    }

    public GaData(int index, String value) {
        this.index = index;
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The value alone, as it is passed on as a dimension value.
     */
    @Override
    public String toString() {
        return value;
    }
}
