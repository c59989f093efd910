package hk.com.cyroren.link.pojo;

import org.json.JSONObject;

/**
 * A payment option of a car park; only its icon is shown.
 */
public class PaymentOptionType {
    private String thumbnailPath;

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    /**
     * Returns null only for null input; a missing "thumbnailPath" becomes "".
     */
    public static PaymentOptionType parseFrom(JSONObject rootJO) {
        PaymentOptionType paymentOptionType = null;
        if (rootJO != null) {
            paymentOptionType = new PaymentOptionType();
            paymentOptionType.thumbnailPath = rootJO.optString("thumbnailPath");
        }
        return paymentOptionType;
    }
}
