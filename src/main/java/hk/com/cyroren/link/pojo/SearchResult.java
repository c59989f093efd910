/*
 * Plain search-hit model built from an org.json object by the static parseFrom. It holds an id and
 * a name, plus the id and name of a shop centre and of a district. parseFrom reads each key, fills
 * a new instance through its setters and returns it; the getters and setters only read and assign
 * fields.
 */
package hk.com.cyroren.link.pojo;

import hk.com.cyroren.link.utils.DebugLogger;

import org.json.JSONObject;

public class SearchResult {
        private int id;
        private String name;
        private int shopCentreId;
        private String shopCentreName;
        private int districtId;
        private String districtName;

    public int getDistrictId() {
        return districtId;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getShopCentreId() {
        return shopCentreId;
    }

    public void setShopCentreId(int shopCentreId) {
        this.shopCentreId = shopCentreId;
    }

    public String getShopCentreName() {
        return shopCentreName;
    }

    public void setShopCentreName(String shopCentreName) {
        this.shopCentreName = shopCentreName;
    }

    /**
     * Returns null for a null input. Missing or non-numeric id keys become 0 through optInt and
     * missing names become empty strings, so an id of 0 cannot be told apart from an absent one.
     * The input is logged through DebugLogger first.
     */
    public static SearchResult parseFrom(JSONObject rootJO) {
        SearchResult searchResult = null;
        if (rootJO != null) {
            DebugLogger.i("SearchResult:" + rootJO.toString());
            // For {"id":5,"name":"X"} the result has id 5 and name X, both other ids are 0 and
            // both other names are empty.
            int id = rootJO.optInt("id");
            String name = rootJO.optString("name");
            int shopCentreId = rootJO.optInt("shopCentreId");
            String shopCentreName = rootJO.optString("shopCentreName");
            int districtId = rootJO.optInt("districtId");
            String districtName = rootJO.optString("districtName");
            searchResult = new SearchResult();
            searchResult.setId(id);
            searchResult.setName(name);
            searchResult.setShopCentreId(shopCentreId);
            searchResult.setShopCentreName(shopCentreName);
            searchResult.setDistrictId(districtId);
            searchResult.setDistrictName(districtName);
        }
        return searchResult;
    }
}
