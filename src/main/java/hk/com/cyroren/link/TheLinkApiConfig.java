/*
 * Collects the server settings the app's API calls use. These are relative endpoint paths, a
 * client type and request method code, and mutable static domains that start empty. getSettingUrl
 * returns a fixed absolute address for the version-and-setting call. getBaseParams builds the
 * device and app fields sent with requests, and getSVGFileHosting returns whatever IMAGE_DOMAIN
 * holds.
 */
package hk.com.cyroren.link;

import android.content.Context;

import hk.com.cyroren.link.locale.LocaleManager;
import hk.com.cyroren.link.pojo.VersionSetting;
import hk.com.cyroren.link.utils.DebugLogger;
import hk.com.cyroren.link.utils.GeneralUtils;

import java.util.HashMap;

/**
 * Api config for the link
 *
 */
public class TheLinkApiConfig {

    /********************************************************
     *  Config for versions
    *********************************************************/

    public static final int CLIENT_TYPE = 1;

    /********************************************************
     *  Config for API Domain
     *********************************************************/
     public static String API_DOMAIN = "";

    /********************************************************
     *  API relative path
     *********************************************************/
    //API_REGISTER
    public static final String API_REGISTER = "/api/user/register";

    //API_LOGIN
    public static final String API_LOGIN = "/api/user/login";
    //API_PUSH_TOKEN
    public static final String API_PUSH_TOKEN = "/api/user/pushToken";

    //API_FORGOT_PASSWORD
    public static final String API_FORGOT_PASSWORD = "/api/user/forgetPassword";

    //API_UPDATE_USER_PROFILE
    public static final String API_UPDATE_USER_PROFILE = "/api/user/update";

    //API_SETTING
    public static final String API_SETTING = "/api/config/versionNSetting";

    //API_RETRIEVE_SHOP_CENTRE
    public static final String API_RETRIEVE_SHOP_CENTRE = "/api/shopCentre/list";

    //API_RETRIEVE_SHOP_CENTRE_BY_CATEGORY
    public static final String API_RETRIEVE_SHOP_CENTRE_BY_CATEGORY = "/api/shopCentre/listByCategory";

    //API_SHOP_CENTRE_SHOP_CATEGORY
    public static final String API_SHOP_CENTRE_SHOP_CATEGORY = "/api/shopCentre/shopCategoryList";

    //API_SHOP_CENTRE_DINING_CATEGORY
    public static final String API_SHOP_CENTRE_DINING_CATEGORY = "/api/shopCentre/diningCategoryList";

    //API_SHOP_CENTRE
    public static final String API_SHOP_CENTRE = "/api/shopCentre/detail";

    //API_SHOP_DETAIL
    public static final String API_SHOP_DETAIL = "/api/shop/detail";

    //API_SHOP_GROUP_BY
    public static final String API_SHOP_GROUP_BY = "/api/shop/byName";

    //API_SHOP_CENTRE_SHOP_LIST_BY_CATEGORY
    public static final String API_SHOP_CENTRE_SHOP_LIST_BY_CATEGORY = "/api/shopCentre/shopListByCategory";

    //API_SHOP_CENTRE_SHOP_LIST
    public static final String API_SHOP_CENTRE_SHOP_LIST = "/api/shopCentre/shopList";


    //API_CAR_PARKS
    public static final String API_CAR_PARKS = "/api/carPark/list";

    //API_CAR_PARKS_BY_DISTRICT
    public static final String API_CAR_PARKS_BY_DISTRICT = "/api/carPark/byDistrict";

    //API_CAR_PARKS_BY_GEO
    public static final String API_CAR_PARKS_BY_GEO = "/api/carPark/byGeo";

    //API_CAR_PARK_DETAILS
    public static final String API_CAR_PARK_DETAILS = "/api/carPark/detail";

    //API_HIGHLIGHT_SHOPS
    public static final String API_HIGHLIGHT_SHOPS = "/api/shopCentre/highlight";

    //API_SEARCH_SHOP
    public static final String API_SEARCH_SHOP = "/api/search/shop";

    //API_SEARCH_SHOP_CENTRE
    public static final String API_SEARCH_SHOP_CENTRE = "/api/search/shopCentre";

    //API_SEARCH_DINING
    public static final String API_SEARCH_DINING = "/api/search/dining";

    //API_SEND_GEO_OR_BEACON
    public static final String API_SEND_GEO_OR_BEACON = "/api/user/geoOrBeaconCallback";

    //API_POP_UP_SCREEN
    public static final String API_POP_UP_SCREEN = "/api/promotion/popup";

    //API_PROMOTION_LIST
    public static final String API_PROMOTION_LIST = "/api/promotion/list";

    //API_PROMOTION_DETAIL
    public static final String API_PROMOTION_DETAIL = "/api/promotion/detail";

    //API_E_COUPON_LIST
    public static final String API_E_COUPON_LIST = "/api/shopPromotion/list";

    //API_E_COUPON_DETAIL
    public static final String API_E_COUPON_DETAIL = "/api/shopPromotion/detail";

    //API_E_COUPON_REDEEM
    public static final String API_E_COUPON_REDEEM = "/api/shopPromotion/redeem";

    /**
     * Shares the shopPromotion prefix with the e-coupon list, detail and redeem paths.
     */
    public static final String API_SCAN_QR = "/api/shopPromotion/scan";

    // eQueuing
    public static final String API_E_QUEUING_AREA_N_DISTRICT = "/api/queuing/areaNDistrict";
    /**
     * Every eQueuing path shares the /api/queuing prefix, so a change to that prefix must be made
     * on each of these constants.
     */
    public static final String API_E_QUEUING_SHOP_LIST = "/api/queuing/shopList";
    public static final String API_E_QUEUING_SHOP_CATEGORY_LIST = "/api/queuing/shopCategoryList";
    public static final String API_E_QUEUING_MERCHANT_LIST = "/api/queuing/merchantList";
    public static final String API_E_QUEUING_REQUEST_TICKET = "/api/queuing/requestTicket";
    public static final String API_E_QUEUING_CANCEL_TICKET = "/api/queuing/cancelTicket";
    public static final String API_E_QUEUING_MEAL_LIST = "/api/queuing/mealList";
    /**
     * Lives under the carPark prefix, unlike the queuing paths listed with it.
     */
    public static final String API_CARPARK_BY_BEACON_CODE = "/api/carPark/beaconCube";
    /********************************************************
     *  API Type (request method used for API requests)
     *********************************************************/
    public static int REQUEST_METHOD = 1;

    /********************************************************
     *  Setting API url
     *********************************************************/
    public static String getSettingUrl() {

        // Built as a full literal, not from API_DOMAIN, so the result is the same whatever
        // API_DOMAIN holds, including while it is still empty; its path part equals API_SETTING.
        String url = "https://ws.mallapp.example/mallmobile/api/config/versionNSetting";
        // Logged on every call, so the full address shows in the debug log each time settings are
        // fetched.
        DebugLogger.i(TheLinkApiConfig.class.getSimpleName() + ":url: " + url);
        return url ;
    }


    /********************************************************
     *  Get Base Params Those all APIs needed
     *********************************************************/
    public static HashMap<String, String> getBaseParams(Context context){

        // A new map is built on each call, so a caller can add request-specific keys without
        // affecting other requests.
        HashMap<String, String> baseParams = new HashMap<String, String> ();
        // Only the ANDROID_ID lookup is guarded: if it throws, the map simply lacks udid and the
        // remaining keys are still added.
        try{
            baseParams.put("udid", android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
        }catch (Exception e){
            e.printStackTrace();
        }
        // The version, OS and language values come from helpers called on every request, so a
        // locale change shows up in the next call's language.
        baseParams.put("version", GeneralUtils.getAppVersionForServer());
        baseParams.put("osVer", GeneralUtils.getOSVersion());
        baseParams.put("language", LocaleManager.getCurrentLanguageForApi(context));
        // CLIENT_TYPE 1 is sent as the string "1", since every map value is a String.
        baseParams.put("clientType", Integer.toString(CLIENT_TYPE));

        // The whole map, udid included, is written to the debug log; HashMap gives no fixed key
        // order there.
        DebugLogger.i(TheLinkApiConfig.class.getSimpleName(), "getBaseParams: " + baseParams.toString());

        return baseParams;
    }

    /********************************************************
     *  Version Config Data For Different Ver Of App
     *********************************************************/
    public static VersionSetting globalVersionSettings = null;

    /**
     * Starts empty and is never set here, so getSVGFileHosting returns "" until other code assigns
     * it.
     */
    public static String IMAGE_DOMAIN = "";

    /**
     * Returns IMAGE_DOMAIN as it stands at call time, with no path or separator appended.
     */
    public static String getSVGFileHosting(){
        return IMAGE_DOMAIN;
    }

}
