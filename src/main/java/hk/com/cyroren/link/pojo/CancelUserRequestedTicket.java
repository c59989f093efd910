/*
 * Gson-mapped reply to a cancel request carrying only a status string and an error message; both
 * stay null when the JSON omits them.
 */
package hk.com.cyroren.link.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CancelUserRequestedTicket implements Serializable {

    @SerializedName("status")
    public String status;

    @SerializedName("errorMsg")
    public String errorMsg;


    @Override
    public String toString() {
        return "CancelUserRequestedTicket{" +
                "status='" + status + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }

}
