package hk.com.cyroren.link.pojo;

import org.json.JSONObject;

/**
 * A circular region (centre and radius in metres) with the message shown for it.
 */
public class GeofencingPushNotification {
    private int id;
    private double latitude;
    private double longitude;
    private float distance;
    private String message;

    public int getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getDistance() {
        return distance;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Returns null only for null input. Missing numbers become 0 and a missing message "".
     */
    public static GeofencingPushNotification parseFrom(JSONObject rootJO) {
        GeofencingPushNotification notification = null;
        if (rootJO != null) {
            notification = new GeofencingPushNotification();
            notification.id = rootJO.optInt("id");
            notification.latitude = rootJO.optDouble("latitude", 0.0);
            notification.longitude = rootJO.optDouble("longitude", 0.0);
            notification.distance = (float) rootJO.optDouble("distance", 0.0);
            notification.message = rootJO.optString("message");
        }
        return notification;
    }
}
