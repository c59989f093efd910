package hk.com.cyroren.link.utils;

public class ScrollUtils {

    /**
     * value limited to the range minValue..maxValue.
     */
    public static float getFloat(float value, float minValue, float maxValue) {
        return Math.min(Math.max(value, minValue), maxValue);
    }
}
