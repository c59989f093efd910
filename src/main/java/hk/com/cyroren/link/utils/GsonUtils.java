package hk.com.cyroren.link.utils;

import com.google.gson.Gson;

public class GsonUtils {

    private static final Gson gson = new Gson();

    /**
     * The shared Gson instance with default settings.
     */
    public static Gson getGson() {
        return gson;
    }
}
