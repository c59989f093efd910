/*
 * Holds the details of one shopping centre (contact and location fields plus lists of shop
 * promotions, promotions, service types and car parks) and builds an instance from an org.json
 * object. The static parseFrom reads most scalar fields with the lenient opt getters. It walks
 * each nested array and hands every object element to that type's own parseFrom. Only then does it
 * create the instance and fill it through the setters. Setters and getters store and return list
 * references directly, so a list passed in or taken out is shared with the caller.
 */
package hk.com.cyroren.link.pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopCentreDetail {
    private int id;
    private String name;
    private String address;
    private String customerHotLine;
    private String leasingEnquiry;
    private String description;
    private String thumbnailPath;
    /**
     * Latitude and longitude fall back to 0.0 when absent, so a centre without coordinates ends up
     * at 0,0 rather than at an unset value.
     */
    private double latitude;
    private double longitude;
    /**
     * parseFrom always supplies a non-null, possibly empty list for shopPromotionList,
     * promotionList, serviceTypeList and carParkList. An instance built with the no-arg
     * constructor keeps null lists until their setters run.
     */
    private ArrayList<ShopPromotion> shopPromotionList;
    private ArrayList<Promotion> promotionList;
    private ArrayList<ServiceType> serviceTypeList;
    private String carParkHotLine;
    private ArrayList<CarPark> carParkList;

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries changes this
     * object's state.
     */
    public ArrayList<ShopPromotion> getShopPromotionList() {
        return shopPromotionList;
    }

    public ArrayList<CarPark> getCarParkList() {
        return carParkList;
    }

    public void setCarParkList(ArrayList<CarPark> carParkList) {
        this.carParkList = carParkList;
    }

    public void setShopPromotionList(ArrayList<ShopPromotion> shopPromotionList) {
        this.shopPromotionList = shopPromotionList;
    }

    public ArrayList<Promotion> getPromotionList() {
        return promotionList;
    }

    public void setPromotionList(ArrayList<Promotion> promotionList) {
        this.promotionList = promotionList;
    }

    public ArrayList<ServiceType> getServiceTypeList() {
        return serviceTypeList;
    }

    public void setServiceTypeList(ArrayList<ServiceType> serviceTypeList) {
        this.serviceTypeList = serviceTypeList;
    }

    public String getCarParkHotLine() {
        return carParkHotLine;
    }

    public void setCarParkHotLine(String carParkHotLine) {
        this.carParkHotLine = carParkHotLine;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCustomerHotLine() {
        return customerHotLine;
    }

    public void setCustomerHotLine(String customerHotLine) {
        this.customerHotLine = customerHotLine;
    }

    public String getLeasingEnquiry() {
        return leasingEnquiry;
    }

    public void setLeasingEnquiry(String leasingEnquiry) {
        this.leasingEnquiry = leasingEnquiry;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * Returns null only when rootJO is null. Any other object, even an empty {}, yields an
     * instance whose parsed strings are empty, numbers zero and lists empty.
     */
    public static ShopCentreDetail parseFrom(JSONObject rootJO) {
        ShopCentreDetail shopCentreDetail = null;
        if (rootJO != null) {
            // optInt returns 0 for a missing or non-numeric id, so 0 cannot be told apart from an
            // absent id.
            int id = rootJO.optInt("id");
            String name = rootJO.optString("name");
            // optDouble also uses the 0.0 default when the value cannot be read as a number, for
            // example a latitude given as a word.
            double latitude = rootJO.optDouble("latitude", 0.0);
            double longitude = rootJO.optDouble("longitude", 0.0);
            String thumbnailPath = rootJO.optString("thumbnailPath");
            String address = rootJO.optString("address");
            String customerHotLine = rootJO.optString("customerHotLine");
            String leasingEnquiry = rootJO.optString("leasingEnquiry");
            String description = rootJO.optString("description");

            ArrayList<CarParkFacility> carParkFacilityList = new ArrayList<>();
            JSONArray carParkFacilityJA = rootJO.optJSONArray("carParkFacilities");
            if (carParkFacilityJA != null) {
                int length = carParkFacilityJA.length();
                for (int i = 0; i < length; i++) {
                    JSONObject carParkFacilityJO = carParkFacilityJA.optJSONObject(i);
                    if (carParkFacilityJO != null) {
                        CarParkFacility carParkFacility = CarParkFacility.parseFrom(carParkFacilityJO);
                        if (carParkFacility != null) {
                            carParkFacilityList.add(carParkFacility);
                        }
                    }
                }
            }

            // optJSONArray returns null when the key is missing or is not an array, which leaves
            // the list empty instead of failing. The service types come from the
            // shopCentreServiceTypes key.
            ArrayList<ServiceType> serviceTypeList = new ArrayList<>();
            JSONArray serviceTypeJA = rootJO.optJSONArray("shopCentreServiceTypes");
            if (serviceTypeJA != null) {
                int length = serviceTypeJA.length();
                for (int i = 0; i < length; i++) {
                    // optJSONObject(i) gives null for non-object elements. For [{...}, 5, null],
                    // at most one entry is parsed, and entries whose parser returns null are
                    // dropped too, so a list can be shorter than its array.
                    JSONObject serviceTypeJO = serviceTypeJA.optJSONObject(i);
                    if (serviceTypeJO != null) {
                        ServiceType serviceType = ServiceType.parseFrom(serviceTypeJO);
                        if (serviceType != null) {
                            serviceTypeList.add(serviceType);
                        }
                    }
                }
            }

            // Shop promotions are read from the shopPromotions key, with the same skipping of
            // non-object and unparsable elements.
            ArrayList<ShopPromotion> shopPromotionList = new ArrayList<>();
            JSONArray shopPromotionJA = rootJO.optJSONArray("shopPromotions");
            if (shopPromotionJA != null) {
                int length = shopPromotionJA.length();
                for (int i = 0; i < length; i++) {
                    JSONObject shopPromotionJO = shopPromotionJA.optJSONObject(i);
                    if (shopPromotionJO != null) {
                        ShopPromotion shopPromotion = ShopPromotion.parseFrom(shopPromotionJO);
                        if (shopPromotion != null) {
                            shopPromotionList.add(shopPromotion);
                        }
                    }
                }
            }

            // Promotions are read from the promotions key in the same way.
            ArrayList<Promotion> promotionList = new ArrayList<>();
            JSONArray promotionJA = rootJO.optJSONArray("promotions");
            if (promotionJA != null) {
                int length = promotionJA.length();
                for (int i = 0; i < length; i++) {
                    JSONObject promotionJO = promotionJA.optJSONObject(i);
                    if (promotionJO != null) {
                        Promotion promotion = Promotion.parseFrom(promotionJO);
                        if (promotion != null) {
                            promotionList.add(promotion);
                        }
                    }
                }
            }
            // The car park list is built from the carParkFacilities array, with each object
            // element passed to CarPark.parseFrom.
            ArrayList<CarPark> carParkList = new ArrayList<>();
            JSONArray carParkListJA = rootJO.optJSONArray("carParkFacilities");
            if (carParkListJA != null) {
                int length = carParkListJA.length();
                for (int i = 0; i < length; i++) {
                    JSONObject carParkListJO = carParkListJA.optJSONObject(i);
                    if (carParkListJO != null) {
                        CarPark carPark = CarPark.parseFrom(carParkListJO);
                        if (carPark != null) {
                            carParkList.add(carPark);
                        }
                    }
                }
            }
            // The instance is created only after every array is parsed, so an exception thrown by
            // an element parser propagates without leaving a half-filled object behind.
            shopCentreDetail = new ShopCentreDetail();
            shopCentreDetail.setId(id);
            shopCentreDetail.setName(name);
            shopCentreDetail.setLatitude(latitude);
            shopCentreDetail.setLongitude(longitude);
            shopCentreDetail.setThumbnailPath(thumbnailPath);
            shopCentreDetail.setAddress(address);
            shopCentreDetail.setCustomerHotLine(customerHotLine);
            shopCentreDetail.setLeasingEnquiry(leasingEnquiry);
            shopCentreDetail.setDescription(description);
            // The freshly built lists are attached without copying; later changes through the
            // getters act on these same lists.
            shopCentreDetail.setShopPromotionList(shopPromotionList);
            shopCentreDetail.setPromotionList(promotionList);
            shopCentreDetail.setServiceTypeList(serviceTypeList);
            shopCentreDetail.setCarParkList(carParkList);
        }
        return shopCentreDetail;
    }
}
