package hk.com.cyroren.link.utils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class VolleyUtil {

    private static RequestQueue sQueue;

    /**
     * The app's one request queue, for requests that belong to no single screen. It is made on
     * first use and never stopped.
     */
    public static synchronized RequestQueue getQueue() {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(GeneralUtils.applicationContext);
        }
        return sQueue;
    }

    /**
     * Sends params as a form body on a shared request queue. A timeout of
     * 0 or less keeps Volley's default retry policy; a positive one is a single try of that many
     * milliseconds.
     */
    public static void requestJson(int method, String url, final HashMap<String, String> params, int timeoutMs,
                                   Response.Listener<String> listener, Response.ErrorListener errorListener) {
        StringRequest request = new StringRequest(method, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        if (timeoutMs > 0) {
            request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
        getQueue().add(request);
    }

    /**
     * The whole response body parsed by Gson into cls.
     */
    public static <T> T DataWrapper(String json, Class<T> cls) {
        return GsonUtils.getGson().fromJson(json, cls);
    }
}
