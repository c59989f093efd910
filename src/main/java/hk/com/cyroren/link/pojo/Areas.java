/*
 * Response envelope mapped by Gson: status and errorMsg strings, plus a data object whose areas
 * list holds Area entries under the "areas" key.
 */
package hk.com.cyroren.link.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Areas implements Serializable  {

    @SerializedName("data")
    public Data data;

    @SerializedName("status")
    public String status;

    @SerializedName("errorMsg")
    public String errorMsg;

    @Override
    public String toString() {
        return "Areas{" +
                "data=" + data +
                ", status='" + status + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }

    /**
     * Non-static inner class, so each Data keeps a reference to its enclosing Areas, and
     * serializing a Data also serializes that Areas.
     */
    public class Data implements Serializable {

        @SerializedName("areas")
        public List<Area> areas;

        @Override
        public String toString() {
            return "Data{" +
                    "areas=" + areas +
                    '}';
        }
    }
}
