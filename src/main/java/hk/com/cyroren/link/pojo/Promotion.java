/*
 * Plain model of a promotion, built from an org.json object by the static parseFrom rather than by
 * Gson. parseFrom reads the scalar keys with optString, gathers thumbnail paths and nested
 * shopping centres into lists, then copies every value into a new instance through its setters.
 * Each centre entry is handed to ShoppingMall.parseFrom. Apart from that, the getters and setters
 * only read and assign fields.
 */
package hk.com.cyroren.link.pojo;

import hk.com.cyroren.link.utils.DebugLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Promotion {
    private String id;
    private String title;
    private String pageContent;
    private String thumbnailPath;
    /**
     * Filled only when the JSON thumbnailPath is an array; otherwise it is empty and thumbnailPath
     * holds the single value.
     */
    private ArrayList<String> thumbnailPathList;
    /**
     * startEndDate and displayDate come from the nested eventDate object and stay null when that
     * object is absent.
     */
    private String startEndDate;
    private String displayDate;
    private String eventTime;
    private String primeShopCentre;
    private String youtubeId;
    private ArrayList<ShoppingMall> shoppingMallList;

    public String getPrimeShopCentre() {
        return primeShopCentre;
    }

    public void setPrimeShopCentre(String primeShopCentre) {
        this.primeShopCentre = primeShopCentre;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public String getStartEndDate() { return startEndDate; }
    public void setStartEndDate(String startEndDate) { this.startEndDate = startEndDate; }

    public String getDisplayDate() { return displayDate; }
    public void setDisplayDate(String displayDate) { this.displayDate = displayDate; }

    public ArrayList<String> getThumbnailPathList() {
        return thumbnailPathList;
    }

    public void setThumbnailPathList(ArrayList<String> thumbnailPathList) {
        this.thumbnailPathList = thumbnailPathList;
    }

    public ArrayList<ShoppingMall> getShoppingMallList() {
        return shoppingMallList;
    }

    public void setShoppingMallList(ArrayList<ShoppingMall> shoppingMallList) {
        this.shoppingMallList = shoppingMallList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPageContent() {
        return pageContent;
    }

    public void setPageContent(String pageContent) {
        this.pageContent = pageContent;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getYoutubeId() {
        return youtubeId;
    }

    public void setYoutubeId(String youtubeId) {
        this.youtubeId = youtubeId;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * Returns null for a null input and otherwise always a non-null Promotion. Missing string keys
     * become empty strings through optString, and both lists are non-null but possibly empty. The
     * whole input is logged through DebugLogger before parsing.
     */
    public static Promotion parseFrom(JSONObject rootJO) {
        Promotion promotion = null;
        if (rootJO != null) {
            DebugLogger.i("Promotion:" + rootJO.toString());
            String id = rootJO.optString("id");
            String title = rootJO.optString("title");
            String pageContent = rootJO.optString("pageContent");
            // Starts empty, so when the key holds an array the single-path field ends up "" rather
            // than null.
            String thumbnailPath = "";
            String eventTime = rootJO.optString("eventTime");
            String youtubeId = rootJO.optString("youtubeId");
            String primeShopCentre = rootJO.optString("primeShopCentre");

            // "thumbnailPath" is either an array of paths or a single path
            ArrayList<String> thumbnailPathList = new ArrayList<String>();
            JSONArray imageJA = rootJO.optJSONArray("thumbnailPath");
            // For "thumbnailPath": ["a.jpg","b.jpg"] the list becomes [a.jpg, b.jpg] and
            // thumbnailPath stays ""; for "thumbnailPath": "a.jpg" the list stays empty and
            // thumbnailPath is "a.jpg".
            if (imageJA != null) {
                int length = imageJA.length();
                for (int i = 0; i < length; i++) {
                    thumbnailPathList.add(imageJA.optString(i));
                }
            } else {
                thumbnailPath = rootJO.optString("thumbnailPath");
            }

            ArrayList<ShoppingMall> shoppingMallList = new ArrayList<ShoppingMall>();
            JSONArray shopCenterHighlightJA = rootJO.optJSONArray("shopCentres");
            if (shopCenterHighlightJA != null) {
                int length = shopCenterHighlightJA.length();
                for (int i = 0; i < length; i++) {
                    // Entries that are not JSON objects are skipped, as are objects that
                    // ShoppingMall.parseFrom returns as null, so the list can be shorter than the
                    // array.
                    JSONObject shopCenterHighlightJO = shopCenterHighlightJA.optJSONObject(i);
                    if (shopCenterHighlightJO != null) {
                        ShoppingMall shoppingMall = ShoppingMall.parseFrom(shopCenterHighlightJO);
                        if (shoppingMall != null) {
                            shoppingMallList.add(shoppingMall);
                        }
                    }
                }
            }

            promotion = new Promotion();
            promotion.setId(id);
            promotion.setTitle(title);
            promotion.setPageContent(pageContent);
            promotion.setThumbnailPath(thumbnailPath);
            promotion.setYoutubeId(youtubeId);

            // Without an eventDate object the two date setters are never called, which leaves
            // those fields null rather than empty.
            JSONObject eventDateJO = rootJO.optJSONObject("eventDate");
            if (eventDateJO != null) {
                promotion.setStartEndDate(eventDateJO.optString("startEnd"));
                promotion.setDisplayDate(eventDateJO.optString("display"));
            }
            promotion.setShoppingMallList(shoppingMallList);
            promotion.setThumbnailPathList(thumbnailPathList);
            promotion.setEventTime(eventTime);
            promotion.setPrimeShopCentre(primeShopCentre);
        }

        return promotion;
    }
}
