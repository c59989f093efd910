/*
 * Holds the app-wide configuration the server sends back: an update flag and store URL, the three
 * agreement texts with their revision numbers, lookup lists of areas, shop types and car park
 * privilege types, two geofencing notification lists, beacon-enabled car park identifiers, an
 * About block and special promotion images. The static parseFrom builds one instance from a root
 * JSONObject. It hands each array element to that element type's own parseFrom and copies scalar
 * values through the setters. As a side effect, parseFrom overwrites the image and API URL
 * prefixes held in static fields of TheLinkApiConfig. Getters return the stored list references
 * themselves, and setters keep whatever reference they are given.
 */
package hk.com.cyroren.link.pojo;

import hk.com.cyroren.link.TheLinkApiConfig;
import hk.com.cyroren.link.utils.DebugLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VersionSetting {

    /**
     * Starts as false; parseFrom replaces it with version.updateNeeded, and optBoolean also gives
     * false when that key is missing or not a boolean.
     */
    private boolean updateNeeded = false;

    private String androidAppUrl;
    private String promotionUrl;
    private String aboutUrl;

    /**
     * Read from the "revision" key with optInt, so a missing or non-numeric revision becomes 0;
     * the agreement text is stored next to it.
     */
    private int appAgreementVersion;
    private String appAgreementText;

    private int regAgreementVersion;
    private String regAgreementText;

    private int privacyPolicyVersion;
    private String privacyPolicyText;

    private int aboutVersion;
    private String aboutText;

    private int popUpRefreshTime;

    /**
     * After parseFrom these lists are never null, though they may be empty. Entries keep the JSON
     * array order, minus any entry that was not an object or whose parseFrom returned null.
     */
    private ArrayList<Area> areaList;
    private ArrayList<ShopType> shopTypeList;

    private ArrayList<CarParkPrivilegeType> carParkPrivilegeTypeList;

    // Geofencing push notification
    private ArrayList<GeofencingPushNotification> geofencingPushNotificationList;
    /**
     * Uses the same element type and the same parse routine as geofencingPushNotificationList, but
     * is filled from the separate "geofencingLaunchAppNotifications" key.
     */
    private ArrayList<GeofencingPushNotification> geofencingLaunchAppNotificationList;

    /**
     * Plain strings, each taken with JSONArray.getString from the "beaconAvailableCarparks" array.
     */
    private ArrayList<String> beaconAvailableCarparkList;

    // Special Promo
    private String specialPromoMenuImage;
    /**
     * The three promotion fields stay null when the root has no "specialPromotion" object. When it
     * does, each missing key gives an empty string instead.
     */
    private String specialPromoHomeImage;
    private String specialPromoLink;

    /**
     * Left null when the root has no "about" object.
     */
    private About about;

    public ArrayList<GeofencingPushNotification> getGeofencingLaunchAppNotificationList() {
        return geofencingLaunchAppNotificationList;
    }

    public void setGeofencingLaunchAppNotificationList(
            ArrayList<GeofencingPushNotification> geofencingLaunchAppNotificationList
    ) {
        this.geofencingLaunchAppNotificationList = geofencingLaunchAppNotificationList;
    }

    public String getAboutUrl() {
        return aboutUrl;
    }

    public void setAboutUrl(String aboutUrl) {
        this.aboutUrl = aboutUrl;
    }

    public String getAndroidAppUrl() {
        return androidAppUrl;
    }

    public void setAndroidAppUrl(String androidAppUrl) {
        this.androidAppUrl = androidAppUrl;
    }

    public String getPromotionUrl() {
        return promotionUrl;
    }

    public void setPromotionUrl(String promotionUrl) {
        this.promotionUrl = promotionUrl;
    }

    public boolean isUpdateNeeded() {
        return updateNeeded;
    }

    public void setUpdateNeeded(boolean updateNeeded) {
        this.updateNeeded = updateNeeded;
    }

    public About getAbout() {
        return about;
    }

    public void setAbout(About about) {
        this.about = about;
    }

    public int getAppAgreementVersion() {
        return appAgreementVersion;
    }

    public void setAppAgreementVersion(int appAgreementVersion) {
        this.appAgreementVersion = appAgreementVersion;
    }

    public String getAppAgreementText() {
        return appAgreementText;
    }

    public void setAppAgreementText(String appAgreementText) {
        this.appAgreementText = appAgreementText;
    }

    public ArrayList<GeofencingPushNotification> getGeofencingPushNotificationList() {
        return geofencingPushNotificationList;
    }

    public void setGeofencingPushNotificationList(ArrayList<GeofencingPushNotification> geofencingPushNotificationList) {
        this.geofencingPushNotificationList = geofencingPushNotificationList;
    }

    public int getPopUpRefreshTime() {
        return popUpRefreshTime;
    }

    public void setPopUpRefreshTime(int popUpRefreshTime) {
        this.popUpRefreshTime = popUpRefreshTime;
    }

    public int getRegAgreementVersion() {
        return regAgreementVersion;
    }

    public void setRegAgreementVersion(int regAgreementVersion) {
        this.regAgreementVersion = regAgreementVersion;
    }

    public String getRegAgreementText() {
        return regAgreementText;
    }

    public void setRegAgreementText(String regAgreementText) {
        this.regAgreementText = regAgreementText;
    }

    public ArrayList<Area> getAreaList() {
        return areaList;
    }

    public void setAreaList(ArrayList<Area> areaList) {
        this.areaList = areaList;
    }

    public ArrayList<ShopType> getShopTypeList() {
        return shopTypeList;
    }

    public void setShopTypeList(ArrayList<ShopType> shopTypeList) {
        this.shopTypeList = shopTypeList;
    }

    public ArrayList<CarParkPrivilegeType> getCarParkPrivilegeTypeList() {
        return carParkPrivilegeTypeList;
    }

    public void setCarParkPrivilegeTypeList(ArrayList<CarParkPrivilegeType> carParkPrivilegeTypeList) {
        this.carParkPrivilegeTypeList = carParkPrivilegeTypeList;
    }

    public int getPrivacyPolicyVersion() {
        return privacyPolicyVersion;
    }

    public void setPrivacyPolicyVersion(int privacyPolicyVersion) {
        this.privacyPolicyVersion = privacyPolicyVersion;
    }

    public String getPrivacyPolicyText() {
        return privacyPolicyText;
    }

    public void setPrivacyPolicyText(String privacyPolicyText) {
        this.privacyPolicyText = privacyPolicyText;
    }

    public int getAboutVersion() {
        return aboutVersion;
    }

    public void setAboutVersion(int aboutVersion) {
        this.aboutVersion = aboutVersion;
    }

    public String getAboutText() {
        return aboutText;
    }

    public void setAboutText(String aboutText) {
        this.aboutText = aboutText;
    }

    public ArrayList<String> getBeaconAvailableCarparkList() {
        return beaconAvailableCarparkList;
    }

    public void setBeaconAvailableCarparkList(ArrayList<String> beaconAvailableCarparkList) {
        this.beaconAvailableCarparkList = beaconAvailableCarparkList;
    }

    public String getSpecialPromoMenuImage() {
        return specialPromoMenuImage;
    }

    public void setSpecialPromoMenuImage(String specialPromoMenuImage) {
        this.specialPromoMenuImage = specialPromoMenuImage;
    }

    public String getSpecialPromoHomeImage() {
        return specialPromoHomeImage;
    }

    public void setSpecialPromoHomeImage(String specialPromoHomeImage) {
        this.specialPromoHomeImage = specialPromoHomeImage;
    }

    public String getSpecialPromoLink() {
        return specialPromoLink;
    }

    public void setSpecialPromoLink(String specialPromoLink) {
        this.specialPromoLink = specialPromoLink;
    }

    /**
     * Returns null only for a null root; otherwise it returns a new instance. The root must
     * contain the "version", "setting", "appAgreement", "regAgreement" and
     * "privacyPolicyAgreement" objects and the "beaconAvailableCarparks" array. Each of these is
     * dereferenced without a check, so a missing one throws NullPointerException partway through.
     * That can happen after the static URL prefixes below have already been replaced. The other
     * arrays, "about" and "specialPromotion" are optional.
     */
    public static VersionSetting parseFrom(JSONObject rootJO) {
        VersionSetting versionSetting = null;
        if (rootJO != null) {
            versionSetting = new VersionSetting();

            JSONObject versionJO = rootJO.optJSONObject("version");
            // optString returns an empty string rather than null when androidAppUrl is absent.
            versionSetting.setUpdateNeeded(versionJO.optBoolean("updateNeeded"));
            versionSetting.setAndroidAppUrl(versionJO.optString("androidAppUrl"));

            JSONObject settingJO = rootJO.optJSONObject("setting");
            // Writes static state shared across the process, so every successful parse replaces
            // both prefixes, with an empty string if a key is missing. Both are already set when
            // the element parsers below run and for any code that builds URLs later.
            TheLinkApiConfig.IMAGE_DOMAIN = settingJO.optString("imageUrlPrefix");
            TheLinkApiConfig.API_DOMAIN = settingJO.optString("apiUrlPrefix");

            // Each list below follows the same pattern. For example, an "areas" array of [object,
            // 5, object] gives optJSONObject(1) == null for the number, so that entry is skipped.
            // If both objects parse to non-null Areas, the list ends up with 2 entries. A missing
            // "areas" key leaves an empty list, never null.
            ArrayList<Area> areaList = new ArrayList<>();
            JSONArray areaJA = rootJO.optJSONArray("areas");
            if (areaJA != null) {
                int length = areaJA.length();
                // Logs the raw array length, taken before the filtering, so it can be larger than
                // the final list size.
                DebugLogger.i("Area:" + length);
                for (int i = 0; i < length; i++) {
                    JSONObject areaJO = areaJA.optJSONObject(i);
                    if (areaJO != null) {
                        Area area = Area.parseFrom(areaJO);
                        if (area != null) {
                            areaList.add(area);
                        }
                    }
                }
            }
            versionSetting.setAreaList(areaList);

            // Same skip rules as areas: non-object entries and null results from
            // CarParkPrivilegeType.parseFrom are dropped.
            ArrayList<CarParkPrivilegeType> carParkPrivilegeTypeList = new ArrayList<>();
            JSONArray carParkPrivilegeJA = rootJO.optJSONArray("carParkPrivilegeTypes");
            if (carParkPrivilegeJA != null) {
                int length = carParkPrivilegeJA.length();
                DebugLogger.i("carParkPrivilegeJA:" + length);

                for (int i = 0; i < length; i++) {
                    JSONObject carParkPrivilegeJO = carParkPrivilegeJA.optJSONObject(i);
                    if (carParkPrivilegeJO != null) {
                        CarParkPrivilegeType carParkPrivilegeType = CarParkPrivilegeType.parseFrom(carParkPrivilegeJO);
                        if (carParkPrivilegeType != null) {
                            carParkPrivilegeTypeList.add(carParkPrivilegeType);
                        }
                    }
                }
            }
            versionSetting.setCarParkPrivilegeTypeList(carParkPrivilegeTypeList);

            // Shop types follow the same rules but are not logged.
            ArrayList<ShopType> shopTypeList = new ArrayList<>();
            JSONArray shopTypeJA = rootJO.optJSONArray("shopTypes");
            if (shopTypeJA != null) {
                int length = shopTypeJA.length();
                for (int i = 0; i < length; i++) {
                    JSONObject shopTypeJO = shopTypeJA.optJSONObject(i);
                    if (shopTypeJO != null) {
                        ShopType shopType = ShopType.parseFrom(shopTypeJO);
                        if (shopType != null) {
                            shopTypeList.add(shopType);
                        }
                    }
                }
            }
            versionSetting.setShopTypeList(shopTypeList);

            // Missing "geofencingPushNotifications" gives an empty list.
            ArrayList<GeofencingPushNotification> geofencingPushNotificationList = new ArrayList<>();
            JSONArray geofencingPushNotificationJA = rootJO.optJSONArray("geofencingPushNotifications");
            if (geofencingPushNotificationJA != null) {
                int length = geofencingPushNotificationJA.length();
                for (int i = 0; i < length; i++) {
                    JSONObject geofencingPushNotificationJO = geofencingPushNotificationJA.optJSONObject(i);
                    if (geofencingPushNotificationJO != null) {
                        GeofencingPushNotification geofencingPushNotification = GeofencingPushNotification.parseFrom(geofencingPushNotificationJO);
                        if (geofencingPushNotification != null) {
                            geofencingPushNotificationList.add(geofencingPushNotification);
                        }
                    }
                }
            }
            versionSetting.setGeofencingPushNotificationList(geofencingPushNotificationList);

            // A separate array parsed with GeofencingPushNotification.parseFrom, kept apart from
            // the push list so the two sets stay distinct.
            ArrayList<GeofencingPushNotification> geofencingLaunchAppNotificationList = new ArrayList<>();
            JSONArray geofencingLaunchAppNotificationJA =
                    rootJO.optJSONArray("geofencingLaunchAppNotifications");
            if (geofencingLaunchAppNotificationJA != null) {
                int length = geofencingLaunchAppNotificationJA.length();
                for (int i = 0; i < length; i++) {
                    JSONObject geofencingLaunchAppNotificationJO =
                            geofencingLaunchAppNotificationJA.optJSONObject(i);
                    if (geofencingLaunchAppNotificationJO != null) {
                        GeofencingPushNotification geofencingLaunchAppNotification =
                                GeofencingPushNotification.parseFrom(geofencingLaunchAppNotificationJO);
                        if (geofencingLaunchAppNotification != null) {
                            geofencingLaunchAppNotificationList.add(geofencingLaunchAppNotification);
                        }
                    }
                }
            }
            versionSetting.setGeofencingLaunchAppNotificationList(geofencingLaunchAppNotificationList);

            // The app agreement is taken from "appAgreement". Missing "content" becomes an empty
            // string, and a missing "revision" becomes 0.
            JSONObject tncJO = rootJO.optJSONObject("appAgreement");
            versionSetting.setAppAgreementText(tncJO.optString("content"));
            versionSetting.setAppAgreementVersion(tncJO.optInt("revision"));

            // The registration agreement is taken from "regAgreement", with the same content and
            // revision defaults as above.
            JSONObject disclaimerJO = rootJO.optJSONObject("regAgreement");
            versionSetting.setRegAgreementText(disclaimerJO.optString("content"));
            versionSetting.setRegAgreementVersion(disclaimerJO.optInt("revision"));

            // Read from "privacyPolicyAgreement", not from a key named privacyPolicy.
            JSONObject privacyPolicyJO = rootJO.optJSONObject("privacyPolicyAgreement");
            String privacyContent = privacyPolicyJO.optString("content");
            versionSetting.setPrivacyPolicyText(privacyContent);
            versionSetting.setPrivacyPolicyVersion(privacyPolicyJO.optInt("revision"));

            JSONArray jBeaconAvailableCarparkList = rootJO.optJSONArray("beaconAvailableCarparks");
            ArrayList<String> beaconAvailableCarparkList = new ArrayList<>();
            // Unlike the object lists, this array is read without a null check, and length() is
            // called on every pass. Any entry for which getString throws is skipped after its
            // stack trace is printed. The rest keep their order, so the list may be shorter than
            // the array.
            for (int i = 0; i < jBeaconAvailableCarparkList.length(); i++) {
                try {
                    String mStr = jBeaconAvailableCarparkList.getString(i);
                    beaconAvailableCarparkList.add(mStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            versionSetting.setBeaconAvailableCarparkList(beaconAvailableCarparkList);

            JSONObject aboutListJO = rootJO.optJSONObject("about");
            if (aboutListJO != null) {
                // Whatever About.parseFrom returns is stored as it is, even if that is null.
                About about = About.parseFrom(aboutListJO);
                versionSetting.setAbout(about);
            }

            // Both URLs come from the top level of the root, not from the "version" or "setting"
            // objects. optString makes them empty strings when absent.
            versionSetting.setPromotionUrl(rootJO.optString("promotionUrl"));
            versionSetting.setAboutUrl(rootJO.optString("aboutUrl"));

            // Optional block; without it the three promotion fields keep their null defaults.
            JSONObject jSpecialPromo = rootJO.optJSONObject("specialPromotion");
            if (jSpecialPromo != null) {
                versionSetting.setSpecialPromoMenuImage(jSpecialPromo.optString("menuImage"));
                versionSetting.setSpecialPromoHomeImage(jSpecialPromo.optString("homeImage"));
                versionSetting.setSpecialPromoLink(jSpecialPromo.optString("link"));
            }
        }

        // Null only when rootJO was null; an exception thrown above leaves this method without
        // returning anything.
        return versionSetting;
    }

}
