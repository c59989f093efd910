/*
 * Static helpers for pixel sizes, screen sizes, build and OS versions, network state, shop
 * category icons and URL query parsing. They share two pieces of static state. isDeviceOnline
 * needs applicationContext to be set first. The category icon reads
 * TheLinkApiConfig.globalVersionSettings and falls back to the general icon while no settings are
 * loaded.
 */
package hk.com.cyroren.link.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.TypedValue;

import com.cyroren.BuildConfig;
import com.cyroren.R;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.pojo.ShopCategoryType;
import hk.com.cyroren.link.pojo.ShopType;

public class GeneralUtils {

    /**
     * The application context, set by TheLinkApplication.onCreate. Used where no Context is
     * passed in.
     */
    public static Context applicationContext;

    public static int convertDipToPixels(float dips) {
        // This uses the system display density, not that of a Context, and adding 0.5 rounds to
        // the nearest pixel for positive sizes: 3 dips at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dips * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int convertToPixels(Context context, int dips) {
        // The cast truncates instead of rounding, so 3 dips at density 1.5 gives 4, one pixel less
        // than convertDipToPixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips,
                context.getResources().getDisplayMetrics());
    }

    /**
     * The version name shown to the user, e.g. "1.0.5".
     */
    public static String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }

    public static int getAppVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    /**
     * The "version" parameter sent with every request.
     */
    public static String getAppVersionForServer() {
        // This is the same string as the version name.
        return getAppVersion();
    }

    /**
     * This is the API level of the device the app runs on.
     */
    public static int getMaxSupportedAPILevel() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The screen height without the status bar.
     */
    public static int getVisibleScreenHeight(Context context) {
        Resources res = context.getResources();
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the platform has no such dimension; the status bar height
        // then stays 0 and the full height is returned.
        int resId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusBarHeight = res.getDimensionPixelSize(resId);
        }
        return res.getDisplayMetrics().heightPixels - statusBarHeight;
    }

    /**
     * The icon shown for a shop category: the dining icon for a category of shop type 2 (dining)
     * in the settings, else the general category icon.
     */
    public static Drawable getShopCategoryResId(int shopCategoryId, Context context) {
        // The general icon stays when the settings are not loaded, have no shop types, or no
        // dining category matches.
        int resId = R.drawable.general_dropdown_icon_all;
        if (TheLinkApiConfig.globalVersionSettings != null
                && TheLinkApiConfig.globalVersionSettings.getShopTypeList() != null) {
            for (ShopType shopType : TheLinkApiConfig.globalVersionSettings.getShopTypeList()) {
                // Only the shop type with id 2 is searched, so a matching category id under any
                // other type keeps the general icon.
                if (shopType.getId() == 2 && shopType.getShopCategoryTypeList() != null) {
                    for (ShopCategoryType shopCategoryType : shopType.getShopCategoryTypeList()) {
                        if (shopCategoryType.getId() == shopCategoryId) {
                            resId = R.drawable.general_dropdown_icon_dining;
                        }
                    }
                }
            }
        }
        return context.getResources().getDrawable(resId);
    }

    public static boolean isDeviceOnline() {
        // applicationContext must already be set when this runs.
        ConnectivityManager cm = (ConnectivityManager) applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // When there is no active network the answer is false.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The URL-decoded query parameters, in order; a repeated key keeps all its values. A key
     * without "=" maps to null.
     */
    public static Map<String, List<String>> splitQuery(URL url) throws UnsupportedEncodingException {
        Map<String, List<String>> queryMap = new LinkedHashMap<>();
        String query = url.getQuery();
        // A URL without a query gives an empty map.
        if (query != null) {
            // For example, "a=1&a=2&b" gives {a: [1, 2], b: [null]}.
            for (String pair : query.split("&")) {
                // Only the first "=" splits a pair, so "k=a=b" maps k to "a=b". Key and value are
                // decoded after the split, so an encoded "%3D" never splits a pair.
                int idx = pair.indexOf('=');
                String key = URLDecoder.decode(idx < 0 ? pair : pair.substring(0, idx), "UTF-8");
                String value = idx < 0 ? null : URLDecoder.decode(pair.substring(idx + 1), "UTF-8");
                // The LinkedHashMap keeps keys in the order they first appear.
                if (!queryMap.containsKey(key)) {
                    queryMap.put(key, new ArrayList<String>());
                }
                queryMap.get(key).add(value);
            }
        }
        return queryMap;
    }
}
