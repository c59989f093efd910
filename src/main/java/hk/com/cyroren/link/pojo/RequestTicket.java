/*
 * Gson envelope for a ticket request response: status and errorMsg beside a data object that wraps
 * exactly one QueuingTicket. Its toString prints the nested ticket in full.
 */
package hk.com.cyroren.link.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RequestTicket implements Serializable {

    @SerializedName("data")
    public Data data;
    @SerializedName("status")
    public String status;
    @SerializedName("errorMsg")
    public String errorMsg;

    @Override
    public String toString() {
        return "RequestTicket{" +
                "data=" + data +
                ", status='" + status + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }

    /**
     * Non-static inner class holding the single queuingTicket key.
     */
    public class Data implements Serializable {

        @SerializedName("queuingTicket")
        public QueuingTicket queuingTicket;

        @Override
        public String toString() {
            return "Data{" +
                    "queuingTicket=" + queuingTicket +
                    '}';
        }
    }
}
