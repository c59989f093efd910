/*
 * Models a queuing-shop list response: a status, an error message and a data payload with queuing
 * shops and a filter flag. The nested types follow the JSON nesting from queuing shop to shop,
 * shop centre, district and area, plus privilege and category types. Every field carries a Gson
 * @SerializedName key so Gson can map the response by reflection. QueuingShop also has an org.json
 * parseFrom that fills only its scalar fields. Each level implements Serializable and prints its
 * fields, nested objects included, in toString.
 */
package hk.com.cyroren.link.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * Boxed and object-typed fields stay null when their key is absent from the JSON.
 */
public class ShopList implements Serializable {
    @SerializedName("status")
    public String status;

    @SerializedName("errorMsg")
    public String errorMsg;

    /**
     * Null when the response has no data object, so callers must check it before reading the shop
     * list.
     */
    @SerializedName("data")
    public Data data;

    @Override
    public String toString() {
        return "ShopList{" +
                "data=" + data +
                ", status='" + status + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }

    /**
     * A static nested class, so Data can be created without an enclosing ShopList instance.
     */
    public static class Data implements Serializable {
        /**
         * The JSON key queuingShops differs from the field name, so the annotation alone links
         * them.
         */
        @SerializedName("queuingShops")
        public List<QueuingShop> queuingShopList;

        @Override
        public String toString() {
            return "Data{" +
                    "queuingShopList=" + queuingShopList +
                    ", queuingFilterEnable=" + queuingFilterEnable +
                    '}';
        }

        /**
         * A Boolean rather than a boolean, so it is null when absent; using it directly in a
         * condition would unbox it and throw NullPointerException.
         */
        @SerializedName("queuingFilterEnable")
        public Boolean queuingFilterEnable;

        /**
         * Static nested, so it can be instantiated on its own, as parseFrom does with new
         * QueuingShop().
         */
        public static class QueuingShop implements Serializable {

            @SerializedName("id")
            public Integer id;

            @SerializedName("code")
            public String code;

            @SerializedName("maxGuestNum")
            public Integer maxGuestNum;

            @SerializedName("minGuestNum")
            public Integer minGuestNum;

            @SerializedName("shop")
            public Shop shop;

            /**
             * The JSON key GA maps to gaDataList through this annotation.
             */
            @SerializedName("GA")
            public List<GaData> gaDataList;

            /**
             * Fills only id, code, maxGuestNum and minGuestNum; shop and gaDataList stay null on
             * this route. optInt gives 0 for absent keys, so {"code":"A"} yields id 0 and guest
             * limits 0 where Gson would leave them null. Returns null only for a null rootJO.
             */
            public static QueuingShop parseFrom(JSONObject rootJO) {
                QueuingShop queuingShop = null;
                if (rootJO != null) {
                    queuingShop = new QueuingShop();
                    queuingShop.id = rootJO.optInt("id");
                    queuingShop.code = rootJO.optString("code");
                    queuingShop.maxGuestNum = rootJO.optInt("maxGuestNum");
                    queuingShop.minGuestNum = rootJO.optInt("minGuestNum");
                }
                return queuingShop;
            }

            /**
             * Nested shop and list entries print through their own toString, and null references
             * print as null.
             */
            @Override
            public String toString() {
                return "QueuingShop{" +
                        "id=" + id +
                        ", code='" + code + '\'' +
                        ", maxGuestNum=" + maxGuestNum +
                        ", minGuestNum=" + minGuestNum +
                        ", shop=" + shop +
                        ", gaDataList=" + gaDataList +
                        '}';
            }

            /**
             * An inner, non-static class: every Shop holds a hidden reference to its enclosing
             * QueuingShop, so it can only be created from an existing one (queuingShop.new
             * Shop()). Java serialization of a Shop also writes that enclosing object.
             */
            public class Shop implements Serializable {
                @SerializedName("id")
                public Integer id;

                @SerializedName("shopCentreId")
                public Integer shopCentreId;

                @SerializedName("shopNo")
                public String shopNo;

                @SerializedName("types")
                public List<Integer> types;

                @SerializedName("typeName")
                public List<String> typeName;

                @SerializedName("name")
                public String name;

                @SerializedName("building")
                public String building;

                @SerializedName("location")
                public String location;

                @SerializedName("telephone")
                public String telephone;

                @SerializedName("telephone2")
                public String telephone2;

                @SerializedName("openingHours")
                public String openingHours;

                @SerializedName("websiteUrl")
                public String websiteUrl;

                /**
                 * Boxed Boolean, null when the key is absent, so it needs a null check before
                 * unboxing.
                 */
                @SerializedName("comingSoon")
                public Boolean comingSoon;

                @SerializedName("photoPath")
                public String photoPath;

                @SerializedName("photoPath2")
                public String photoPath2;

                @SerializedName("photoPath3")
                public String photoPath3;

                @SerializedName("label01")
                public String label01;

                @SerializedName("field01")
                public String field01;

                @SerializedName("label02")
                public String label02;

                @SerializedName("field02")
                public String field02;

                @SerializedName("label03")
                public String label03;

                @SerializedName("field03")
                public String field03;

                /**
                 * ShopCentre here resolves to the nested Shop.ShopCentre, because member types
                 * shadow same-named types from the package.
                 */
                @SerializedName("shopCentre")
                public ShopCentre shopCentre;

                @SerializedName("privilegeTypes")
                public List<PrivilegeType> privilegeTypes;

                /**
                 * ShopCategoryType here means the nested Shop.ShopCategoryType, not the
                 * package-level class that ShopCentreShop uses. The two are distinct types and not
                 * assignable to each other.
                 */
                @SerializedName("shopCategoryTypes")
                public List<ShopCategoryType> shopCategoryTypes;

                @SerializedName("shopPromotions")
                public List<ShopPromotion> shopPromotions;

                /**
                 * No nested ShopEx is declared here, so this is the package's ShopEx, whose Gson
                 * keys read the fields of the nested shopEx object.
                 */
                @SerializedName("shopEx")
                public ShopEx shopEx;

                @Override
                public String toString() {
                    return "Shop{" +
                            "id=" + id +
                            ", shopCentreId=" + shopCentreId +
                            ", shopNo='" + shopNo + '\'' +
                            ", types=" + types +
                            ", typeName=" + typeName +
                            ", name='" + name + '\'' +
                            ", building='" + building + '\'' +
                            ", location='" + location + '\'' +
                            ", telephone='" + telephone + '\'' +
                            ", telephone2='" + telephone2 + '\'' +
                            ", openingHours='" + openingHours + '\'' +
                            ", websiteUrl='" + websiteUrl + '\'' +
                            ", comingSoon=" + comingSoon +
                            ", photoPath='" + photoPath + '\'' +
                            ", photoPath2='" + photoPath2 + '\'' +
                            ", photoPath3='" + photoPath3 + '\'' +
                            ", label01='" + label01 + '\'' +
                            ", field01='" + field01 + '\'' +
                            ", label02='" + label02 + '\'' +
                            ", field02='" + field02 + '\'' +
                            ", label03='" + label03 + '\'' +
                            ", field03='" + field03 + '\'' +
                            ", shopCentre=" + shopCentre +
                            ", privilegeTypes=" + privilegeTypes +
                            ", shopCategoryTypes=" + shopCategoryTypes +
                            ", shopPromotions=" + shopPromotions +
                            ", shopEx=" + shopEx +
                            '}';
                }

                /**
                 * An inner class of Shop, so each instance keeps a reference to its Shop and can
                 * only be created from one.
                 */
                public class ShopCentre implements Serializable {
                    @SerializedName("id")
                    public Integer id;

                    @SerializedName("name")
                    public String name;

                    /**
                     * Boxed Double coordinates stay null when absent, unlike ShopCentreDetail,
                     * which defaults them to 0.0.
                     */
                    @SerializedName("longitude")
                    public Double longitude;

                    @SerializedName("latitude")
                    public Double latitude;

                    @SerializedName("districtId")
                    public Integer districtId;

                    @SerializedName("district")
                    public District district;

                    @Override
                    public String toString() {
                        return "ShopCentre{" +
                                "id=" + id +
                                ", name='" + name + '\'' +
                                ", longitude=" + longitude +
                                ", latitude=" + latitude +
                                ", districtId=" + districtId +
                                ", district=" + district +
                                '}';
                    }

                    /**
                     * Inner class of ShopCentre, adding one more link to the chain of enclosing
                     * references.
                     */
                    public class District implements Serializable {
                        @SerializedName("id")
                        public Integer id;

                        @SerializedName("name")
                        public String name;

                        @SerializedName("area")
                        public Area area;

                        @Override
                        public String toString() {
                            return "District{" +
                                    "id=" + id +
                                    ", name='" + name + '\'' +
                                    ", area=" + area +
                                    '}';
                        }

                        /**
                         * Inner class of District. An Area reaches District, ShopCentre, Shop and
                         * QueuingShop through hidden references, so serializing one Area writes
                         * that whole chain.
                         */
                        public class Area implements Serializable {
                            @SerializedName("id")
                            public Integer id;

                            @SerializedName("code")
                            public String code;

                            @SerializedName("name")
                            public String name;

                            @Override
                            public String toString() {
                                return "Area{" +
                                        "id=" + id +
                                        ", code='" + code + '\'' +
                                        ", name='" + name + '\'' +
                                        '}';
                            }
                        }
                    }
                }

                /**
                 * Inner class of Shop, so each instance references its Shop; id, name and
                 * thumbnailPath are filled from the matching keys.
                 */
                public class PrivilegeType implements Serializable {
                    @SerializedName("id")
                    public Integer id;

                    @SerializedName("name")
                    public String name;

                    @SerializedName("thumbnailPath")
                    public String thumbnailPath;

                    @Override
                    public String toString() {
                        return "PrivilegeType{" +
                                "id=" + id +
                                ", name='" + name + '\'' +
                                ", thumbnailPath='" + thumbnailPath + '\'' +
                                '}';
                    }
                }

                /**
                 * Inner class of Shop holding only an id and a name. It is separate from the
                 * package-level ShopCategoryType.
                 */
                public class ShopCategoryType implements Serializable {
                    @SerializedName("id")
                    public Integer id;

                    @SerializedName("name")
                    public String name;

                    @Override
                    public String toString() {
                        return "ShopCategoryTypes{" +
                                "id=" + id +
                                ", name='" + name + '\'' +
                                '}';
                    }
                }
            }
        }
    }
}
