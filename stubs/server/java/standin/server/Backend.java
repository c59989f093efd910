/*
 * Stand-in for the app's backend (its mall web service, which cannot be had here). Answers each
 * /api/... endpoint the app calls from the records in data.json; users, their coupons and the
 * e-queuing tickets are kept in memory. Every answer is {status, errorMsg, data, GA}.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

final class Backend {
    static final String OK = "0000", BAD_TOKEN = "9001", FAILED = "9002", MEAL_CLOSED = "9003", HAS_TICKET = "9004";

    /** One answer of the API. */
    static final class Reply {
        String status = OK, errorMsg = "";
        JsonObject data = new JsonObject();
        JsonArray ga = new JsonArray();

        String json() {
            JsonObject o = new JsonObject();
            o.addProperty("status", status);
            o.addProperty("errorMsg", errorMsg);
            o.add("data", data);
            o.add("GA", ga);
            return o.toString();
        }
    }

    final JsonObject db;
    final List<JsonObject> tickets = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();

    Backend(Path dataFile) throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    synchronized Reply handle(String api, Map<String, String> p) {
        Reply r = new Reply();
        try {
            switch (api) {
                case "/api/config/versionNSetting": r.data = settings(); break;
                case "/api/user/register": register(p, r); break;
                case "/api/user/login": login(p, r); break;
                case "/api/user/update": update(p, r); break;
                case "/api/user/forgetPassword":
                    if (find(all("users"), "email", p.get("email")) == null) fail(r, FAILED, "This email is not registered.");
                    break;
                case "/api/user/pushToken": case "/api/user/geoOrBeaconCallback": break; // kept in StandInServer's request list
                case "/api/shopCentre/list": r.data.add("shopCentres", malls(p, 0)); break;
                case "/api/shopCentre/highlight": r.data.add("shopCentreHighlights", malls(p, -1)); break;
                case "/api/shopCentre/listByCategory": r.data.add("shopCentres", malls(p, num(p, "categoryId"))); break;
                case "/api/shopCentre/detail": mallDetail(p, r); break;
                case "/api/shopCentre/shopCategoryList": r.data.add("shopCategories", mallCategories(p, 1)); break;
                case "/api/shopCentre/diningCategoryList": r.data.add("shopCategories", mallCategories(p, 2)); break;
                case "/api/shopCentre/shopListByCategory": shopList(p, r); break;
                case "/api/shop/detail": shopDetail(p, r); break;
                case "/api/shop/byName": branches(p, r); break;
                case "/api/search/shop": search(p, r, 1); break;
                case "/api/search/dining": search(p, r, 2); break;
                case "/api/search/shopCentre": search(p, r, 0); break;
                case "/api/carPark/list": case "/api/carPark/byDistrict": case "/api/carPark/byGeo": carParks(api, p, r); break;
                case "/api/carPark/detail": carParkDetail(p, r); break;
                case "/api/carPark/beaconCube": beaconCube(p, r); break;
                case "/api/promotion/popup": popup(r); break;
                case "/api/promotion/list": promotions(p, r); break;
                case "/api/promotion/detail": promotionDetail(p, r); break;
                case "/api/shopPromotion/list": coupons(p, r); break;
                case "/api/shopPromotion/detail": couponDetail(p, r); break;
                case "/api/shopPromotion/redeem": redeem(p, r); break;
                case "/api/shopPromotion/scan": scan(p, r); break;
                case "/api/queuing/areaNDistrict": r.data.add("areas", areas()); break;
                case "/api/queuing/shopCategoryList": queuingCategories(p, r); break;
                case "/api/queuing/merchantList": merchants(p, r); break;
                case "/api/queuing/shopList": queuingShops(p, r); break;
                case "/api/queuing/mealList": meals(p, r); break;
                case "/api/queuing/requestTicket": requestTicket(p, r); break;
                case "/api/queuing/cancelTicket": cancelTicket(p, r); break;
                default: fail(r, FAILED, "Unknown API " + api);
            }
        } catch (RuntimeException e) {
            fail(r, FAILED, "Bad request: " + e);
        }
        return r;
    }

    // ---- settings, malls, shops, search

    JsonObject settings() {
        JsonObject o = db.getAsJsonObject("settings").deepCopy();
        o.add("areas", areas());
        o.add("shopTypes", db.get("shopTypes").deepCopy());
        o.add("carParkPrivilegeTypes", db.get("carParkPrivilegeTypes").deepCopy());
        Set<String> names = new LinkedHashSet<>();
        for (JsonObject b : all("beaconCubes")) {
            names.add(str(byId("carParks", num(b, "carParkId")), "name"));
        }
        JsonArray a = new JsonArray();
        for (String n : names) {
            a.add(n);
        }
        o.add("beaconAvailableCarparks", a);
        return o;
    }

    /** categoryId 0: all malls; -1: highlighted ones; else malls with a shop of that category. */
    private JsonArray malls(Map<String, String> p, int categoryId) {
        JsonArray a = new JsonArray();
        for (JsonObject m : all("shopCentres")) {
            boolean hit = categoryId == 0 ? inPlace(p, num(m, "districtId")) : categoryId < 0 && m.get("highlight").getAsBoolean();
            for (JsonObject s : all("shops")) {
                hit |= categoryId > 0 && num(s, "shopCentreId") == num(m, "id") && has(s, "categoryIds", categoryId);
            }
            if (hit) {
                a.add(mall(m));
            }
        }
        return a;
    }

    private void mallDetail(Map<String, String> p, Reply r) {
        JsonObject m = byId("shopCentres", num(p, "shopCentreId"));
        if (m == null) {
            fail(r, FAILED, "This mall is not found.");
            return;
        }
        int id = num(m, "id");
        JsonObject o = m.deepCopy();
        o.remove("serviceTypeIds");
        o.add("district", district(num(m, "districtId")));
        o.add("shopCentreServiceTypes", pick("serviceTypes", m, "serviceTypeIds"));
        JsonObject u = user(p);
        JsonArray coupons = new JsonArray(), events = new JsonArray(), carParks = new JsonArray();
        for (JsonObject c : all("shopPromotions")) {
            if (has(c, "shopCentreIds", id)) coupons.add(coupon(c, u));
        }
        for (JsonObject e : all("promotions")) {
            if (has(e, "shopCentreIds", id)) events.add(promotion(e, false));
        }
        for (JsonObject c : all("carParks")) {
            if (num(c, "shopCentreId") == id) carParks.add(carPark(c));
        }
        o.add("shopPromotions", coupons);
        o.add("promotions", events);
        o.add("carParkFacilities", carParks);
        r.data.add("shopCentre", o);
    }

    private JsonArray mallCategories(Map<String, String> p, int type) {
        Set<Integer> ids = new TreeSet<>();
        for (JsonObject s : all("shops")) {
            if (num(s, "shopCentreId") == num(p, "shopCentreId") && num(s, "type") == type) {
                for (JsonElement e : s.getAsJsonArray("categoryIds")) ids.add(e.getAsInt());
            }
        }
        JsonArray a = new JsonArray();
        for (int id : ids) {
            a.add(category(id));
        }
        return a;
    }

    private void shopList(Map<String, String> p, Reply r) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject s : all("shops")) {
            boolean place = given(p, "shopCentreId") ? num(s, "shopCentreId") == num(p, "shopCentreId") : inPlace(p, mallDistrict(s));
            if (place && (!given(p, "categoryId") || has(s, "categoryIds", num(p, "categoryId")))
                    && (!given(p, "shopTypeId") || num(s, "type") == num(p, "shopTypeId"))) {
                hits.add(shop(s));
            }
        }
        r.data.addProperty("shopSize", hits.size());
        r.data.add("shops", page(hits, p));
    }

    private void shopDetail(Map<String, String> p, Reply r) {
        JsonObject s = byId("shops", num(p, "shopId"));
        if (s == null) {
            fail(r, FAILED, "This shop is not found.");
            return;
        }
        JsonObject o = shopFull(s), u = user(p);
        JsonArray coupons = new JsonArray();
        for (JsonObject c : all("shopPromotions")) {
            JsonObject owner = byId("shops", num(c, "shopId"));
            if (str(owner, "name").equals(str(s, "name")) && has(c, "shopCentreIds", num(s, "shopCentreId"))) coupons.add(coupon(c, u));
        }
        o.add("shopPromotions", coupons);
        JsonObject q = find(all("queuingShops"), "shopId", str(s, "id"));
        if (q != null) {
            JsonObject qo = new JsonObject();
            for (String k : new String[] {"id", "code", "maxGuestNum", "minGuestNum"}) qo.add(k, q.get(k));
            o.add("queuingShop", qo);
        }
        r.data.add("shop", o);
    }

    private void branches(Map<String, String> p, Reply r) {
        JsonObject s = byId("shops", num(p, "shopId"));
        JsonArray a = new JsonArray();
        for (JsonObject b : all("shops")) {
            if (s != null && str(b, "name").equalsIgnoreCase(str(s, "name"))) a.add(shop(b));
        }
        r.data.add("shops", a);
    }

    /** type 1 shops, 2 dining, 0 malls; the keyword is matched case-insensitively in names. */
    private void search(Map<String, String> p, Reply r, int type) {
        String k = p.containsKey("keyword") ? p.get("keyword").trim().toLowerCase(Locale.ROOT) : "";
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject o : all(type == 0 ? "shopCentres" : "shops")) {
            if ((type == 0 || num(o, "type") == type) && str(o, "name").toLowerCase(Locale.ROOT).contains(k)) {
                JsonObject m = type == 0 ? o : byId("shopCentres", num(o, "shopCentreId"));
                JsonObject h = new JsonObject();
                h.add("id", o.get("id"));
                h.add("name", o.get("name"));
                h.add("shopCentreId", m.get("id"));
                h.add("shopCentreName", m.get("name"));
                h.add("districtId", m.get("districtId"));
                h.addProperty("districtName", type == 0 ? str(district(num(m, "districtId")), "name") : "");
                hits.add(h);
            }
        }
        r.data.addProperty("searchResultSize", hits.size());
        r.data.add("searchResults", page(hits, p));
    }

    // ---- car parks

    private void carParks(String api, Map<String, String> p, Reply r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : all("carParks")) {
            if (api.endsWith("byGeo") || inPlace(p, num(c, "districtId"))
                    && (!given(p, "privilegeTypeId") || has(c, "privilegeTypeIds", num(p, "privilegeTypeId")))) {
                list.add(c);
            }
        }
        if (api.endsWith("byGeo")) {
            if (!given(p, "latitude") || !given(p, "longitude")) {
                fail(r, FAILED, "Your location is needed.");
                return;
            }
            final double lat = Double.parseDouble(p.get("latitude")), lng = Double.parseDouble(p.get("longitude"));
            list.sort(Comparator.comparingDouble(c -> km(lat, lng, dbl(c, "latitude"), dbl(c, "longitude"))));
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : list) {
            out.add(carPark(c));
        }
        r.data.addProperty("carParkFacilitySize", out.size());
        r.data.add("carParkFacilities", page(out, p));
    }

    private void carParkDetail(Map<String, String> p, Reply r) {
        JsonObject c = byId("carParks", num(p, "carParkFacilityId"));
        if (c == null) {
            fail(r, FAILED, "This car park is not found.");
        } else {
            r.data.add("carParkFacility", carPark(c));
        }
    }

    private void beaconCube(Map<String, String> p, Reply r) {
        JsonObject b = find(all("beaconCubes"), "code", p.get("code"));
        if (b == null) {
            fail(r, FAILED, "No car park is found for beacon " + p.get("code") + ".");
            return;
        }
        JsonObject c = carPark(byId("carParks", num(b, "carParkId"))), cube = new JsonObject();
        r.data.add("carParkFloorPlan", b.get("carParkFloorPlan"));
        r.data.add("carParkFloorPlanX", b.get("x"));
        r.data.add("carParkFloorPlanY", b.get("y"));
        r.data.add("carParkRadius", b.get("radius"));
        r.data.add("carPark", c);
        r.data.add("shopCentre", c.get("shopCentre"));
        cube.add("code", b.get("code"));
        cube.add("floor", b.get("floor"));
        r.data.add("carParkBeaconCube", cube);
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    // ---- events and coupons

    private void popup(Reply r) {
        JsonElement e = db.get("popup");
        if (e == null || !e.isJsonObject()) {
            fail(r, FAILED, "No pop-up now.");
        } else {
            r.data = e.getAsJsonObject().deepCopy();
            if (r.data.has("GA")) r.ga = r.data.remove("GA").getAsJsonArray(); // analytics go at the top level
        }
    }

    private void promotions(Map<String, String> p, Reply r) {
        JsonArray a = new JsonArray();
        for (JsonObject e : all("promotions")) {
            if (given(p, "shopCentreId") ? has(e, "shopCentreIds", num(p, "shopCentreId")) : anyMallInPlace(e, p)) a.add(promotion(e, false));
        }
        r.data.add("promotions", a);
    }

    private void promotionDetail(Map<String, String> p, Reply r) {
        JsonObject e = given(p, "id") ? find(all("promotions"), "id", p.get("id")) : find(all("promotions"), "filename", p.get("filename"));
        if (e == null) {
            fail(r, FAILED, "This event is not found.");
        } else {
            r.data.add("promotion", promotion(e, true));
        }
    }

    private void coupons(Map<String, String> p, Reply r) {
        JsonObject u = user(p);
        JsonArray a = new JsonArray();
        for (JsonObject c : all("shopPromotions")) {
            JsonObject s = byId("shops", num(c, "shopId"));
            boolean place = given(p, "shopCentreId") ? has(c, "shopCentreIds", num(p, "shopCentreId")) : anyMallInPlace(c, p);
            boolean kind = given(p, "shopCategoryId") ? has(s, "categoryIds", num(p, "shopCategoryId"))
                    : num(p, "shopTypeId") <= 0 || num(s, "type") == num(p, "shopTypeId");
            if (place && kind) a.add(coupon(c, u));
        }
        r.data.add("shopPromotions", a);
    }

    private void couponDetail(Map<String, String> p, Reply r) {
        JsonObject c = byId("shopPromotions", num(p, "id"));
        if (user(p) == null) {
            fail(r, BAD_TOKEN, "Please log in to see this coupon.");
        } else if (c == null) {
            fail(r, FAILED, "This coupon is not found.");
        } else {
            r.data.add("shopPromotion", coupon(c, user(p)));
        }
    }

    private void redeem(Map<String, String> p, Reply r) {
        JsonObject u = user(p), c = byId("shopPromotions", num(p, "id"));
        int id = num(p, "id");
        if (u == null) {
            fail(r, BAD_TOKEN, "Please log in first.");
        } else if (c == null || !has(u, "activated", id)) {
            fail(r, FAILED, "Scan the shop's QR code to get this coupon first.");
        } else if (has(u, "redeemed", id)) {
            fail(r, FAILED, "This coupon has already been redeemed.");
        } else if (num(c, "inventory") <= 0) {
            fail(r, FAILED, "This coupon is out of stock.");
        } else {
            u.getAsJsonArray("redeemed").add(id);
            c.addProperty("inventory", num(c, "inventory") - 1);
            r.data.add("shopPromotion", coupon(c, u));
        }
    }

    private void scan(Map<String, String> p, Reply r) {
        JsonObject u = user(p), q = find(all("qrCodes"), "code", p.get("qrcode"));
        if (u == null) {
            fail(r, BAD_TOKEN, "Please log in to get coupons.");
            return;
        } else if (q == null) {
            fail(r, FAILED, "This QR code is not valid.");
            return;
        }
        JsonArray a = new JsonArray(), ga = new JsonArray();
        for (JsonElement e : q.getAsJsonArray("shopPromotionIds")) {
            JsonObject c = byId("shopPromotions", e.getAsInt());
            if (num(c, "inventory") > 0 && !has(u, "activated", e.getAsInt())) u.getAsJsonArray("activated").add(e.getAsInt());
            a.add(coupon(c, u));
        }
        JsonObject g = new JsonObject();
        g.addProperty("index", 1);
        g.addProperty("value", str(q, "code"));
        ga.add(g);
        r.data.add("shopPromotions", a);
        r.data.add("GA", ga);
    }

    // ---- users

    private void register(Map<String, String> p, Reply r) {
        String name = p.containsKey("username") ? p.get("username").trim().toLowerCase(Locale.ROOT) : "";
        String password = p.containsKey("password") ? p.get("password") : "", email = p.containsKey("email") ? p.get("email").trim() : "";
        if (name.isEmpty() || password.length() < 6 || !email.contains("@")) {
            fail(r, FAILED, "A username, a password of 6 or more characters and an email are needed.");
        } else if (find(all("users"), "username", name) != null) {
            fail(r, FAILED, "The username " + name + " is already taken.");
        } else if (find(all("users"), "email", email) != null) {
            fail(r, FAILED, "The email " + email + " is already registered.");
        } else {
            JsonObject u = new JsonObject();
            u.addProperty("username", name);
            u.addProperty("password", password);
            u.addProperty("email", email);
            u.addProperty("displayName", given(p, "displayName") ? p.get("displayName") : email);
            u.addProperty("receivePromotions", "true".equals(p.get("receivePromotions")));
            u.add("activated", new JsonArray());
            u.add("redeemed", new JsonArray());
            db.getAsJsonArray("users").add(u);
            r.data = member(u, token(u));
        }
    }

    private void login(Map<String, String> p, Reply r) {
        if (p.containsKey("username")) {
            JsonObject u = find(all("users"), "username", p.get("username").trim());
            if (u == null || !str(u, "password").equals(p.get("password"))) {
                fail(r, FAILED, "The username or password is incorrect.");
                return;
            }
            if (given(p, "pushToken")) u.addProperty("pushToken", p.get("pushToken"));
            r.data = member(u, token(u));
        } else if (user(p) != null) {
            r.data = member(user(p), p.get("accessToken"));
        } else {
            fail(r, BAD_TOKEN, "Please log in again.");
        }
    }

    private void update(Map<String, String> p, Reply r) {
        JsonObject u = user(p);
        String old = p.get("oldPassword"), n1 = p.get("newPassword"), n2 = p.get("newPassword2");
        if (u == null) {
            fail(r, BAD_TOKEN, "Please log in again.");
            return;
        }
        if (old != null || n1 != null || n2 != null) {
            if (!str(u, "password").equals(old)) {
                fail(r, FAILED, "The old password is incorrect.");
                return;
            } else if (n1 == null || n1.length() < 6 || !n1.equals(n2)) {
                fail(r, FAILED, "The new passwords must match and have 6 or more characters.");
                return;
            }
            u.addProperty("password", n1);
        }
        if (given(p, "receivePromotions")) u.addProperty("receivePromotions", "true".equals(p.get("receivePromotions")));
        r.data = member(u, p.get("accessToken"));
    }

    private String token(JsonObject u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, str(u, "username"));
        return t;
    }

    /** The logged-in user of the request's accessToken, or null. */
    private JsonObject user(Map<String, String> p) {
        String name = p.get("accessToken") == null ? null : tokens.get(p.get("accessToken"));
        return name == null ? null : find(all("users"), "username", name);
    }

    private static JsonObject member(JsonObject u, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("accessToken", token);
        o.add("username", u.get("username"));
        o.add("email", u.get("email"));
        o.add("displayName", u.get("displayName"));
        o.add("receivePromotions", u.get("receivePromotions"));
        return o;
    }

    // ---- e-queuing (the device's udid holds the tickets)

    private boolean queuingMatch(JsonObject q, Map<String, String> p) {
        JsonObject s = byId("shops", num(q, "shopId"));
        return inPlace(p, mallDistrict(s)) && (!given(p, "shopCategoryId") || has(s, "categoryIds", num(p, "shopCategoryId")));
    }

    private void queuingCategories(Map<String, String> p, Reply r) {
        Set<Integer> ids = new TreeSet<>();
        for (JsonObject q : all("queuingShops")) {
            if (queuingMatch(q, p)) {
                for (JsonElement e : byId("shops", num(q, "shopId")).getAsJsonArray("categoryIds")) ids.add(e.getAsInt());
            }
        }
        JsonArray a = new JsonArray();
        for (int id : ids) {
            a.add(category(id));
        }
        r.data.add("shopCategoryTypes", a);
    }

    private void merchants(Map<String, String> p, Reply r) {
        JsonArray ms = new JsonArray(), cats = new JsonArray(), ts = new JsonArray();
        for (JsonObject m : all("queuingMerchants")) {
            boolean hit = false;
            for (JsonObject q : all("queuingShops")) {
                hit |= str(q, "merchantCode").equals(str(m, "code")) && queuingMatch(q, p);
            }
            if (hit) {
                JsonObject o = m.deepCopy();
                o.remove("categoryId");
                ms.add(o);
                cats.add(category(num(m, "categoryId")));
            }
        }
        for (JsonObject t : tickets) {
            if (t.get("udid").getAsString().equals(p.get("udid"))) ts.add(ticket(t));
        }
        r.data.addProperty("queuingFilterEnable", true);
        r.data.add("queuingMerchants", ms);
        r.data.add("shopCategoryTypes", cats);
        r.data.add("queuingTickets", ts);
    }

    private void queuingShops(Map<String, String> p, Reply r) {
        JsonArray a = new JsonArray();
        for (JsonObject q : all("queuingShops")) {
            if (str(q, "merchantCode").equals(p.get("queuingMerchantCode")) && queuingMatch(q, p)) a.add(queuingShop(q));
        }
        r.data.add("queuingShops", a);
        r.data.addProperty("queuingFilterEnable", true);
    }

    private void meals(Map<String, String> p, Reply r) {
        JsonObject q = find(all("queuingShops"), "shopId", p.get("shopId"));
        if (q == null) {
            fail(r, FAILED, "This shop does not take e-queuing tickets.");
            return;
        }
        JsonArray a = new JsonArray();
        for (JsonElement e : q.getAsJsonArray("meals")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            m.remove("open");
            a.add(m);
        }
        r.data.add("queuingShop", queuingShop(q));
        r.data.add("queuingQueueMeals", a);
        if (ticketOf(p.get("udid"), q) != null) {
            r.status = HAS_TICKET;
            r.errorMsg = "You already hold a ticket for this restaurant.";
        }
    }

    private void requestTicket(Map<String, String> p, Reply r) {
        JsonObject q = find(all("queuingShops"), "shopId", p.get("shopId"));
        JsonObject meal = q == null ? null : find(list(q.getAsJsonArray("meals")), "code", p.get("mealCode"));
        int guests = num(p, "guestNum");
        if (q == null) {
            fail(r, FAILED, "This shop does not take e-queuing tickets.");
        } else if (!given(p, "udid")) {
            fail(r, FAILED, "The device id (udid) is missing.");
        } else if (meal == null || !meal.get("open").getAsBoolean()) {
            fail(r, MEAL_CLOSED, "This meal session is closed now. Please choose another.");
        } else if (guests < num(q, "minGuestNum") || guests > num(q, "maxGuestNum")) {
            fail(r, FAILED, "The number of guests must be from " + num(q, "minGuestNum") + " to " + num(q, "maxGuestNum") + ".");
        } else {
            tickets.remove(ticketOf(p.get("udid"), q)); // one ticket per device and shop: a new one replaces the old
            int n = num(q, "issued") + 1;
            q.addProperty("issued", n);
            JsonObject seat = null;
            for (JsonObject s : all("seatTypes")) {
                if (seat == null && guests <= num(s, "max")) seat = s;
            }
            JsonObject t = new JsonObject();
            t.addProperty("udid", p.get("udid"));
            t.add("queuingShopId", q.get("id"));
            t.addProperty("ticketCode", str(q, "code") + "-" + n);
            t.addProperty("ticketNum", str(seat, "prefix") + String.format(Locale.ROOT, "%03d", n));
            t.add("ticketMealName", meal.get("name"));
            t.add("ticketSeatName", seat.get("name"));
            t.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
            t.addProperty("entered", false);
            t.addProperty("overed", false);
            tickets.add(t);
            r.data.add("queuingTicket", ticket(t));
        }
    }

    /** shopId is a shop id or a queuing shop code. */
    private void cancelTicket(Map<String, String> p, Reply r) {
        JsonObject q = find(all("queuingShops"), "code", p.get("shopId"));
        if (q == null) q = find(all("queuingShops"), "shopId", p.get("shopId"));
        if (q == null) {
            fail(r, FAILED, "This shop does not take e-queuing tickets.");
        } else {
            tickets.remove(ticketOf(p.get("udid"), q));
        }
    }

    JsonObject ticketOf(String udid, JsonObject q) {
        for (JsonObject t : tickets) {
            if (t.get("udid").getAsString().equals(udid) && num(t, "queuingShopId") == num(q, "id")) return t;
        }
        return null;
    }

    synchronized boolean markTicket(String ticketCode, String flag) {
        JsonObject t = find(tickets, "ticketCode", ticketCode);
        if (t == null) return false;
        t.addProperty(flag, true);
        if (flag.equals("entered")) byId("queuingShops", num(t, "queuingShopId")).add("currentTicketNum", t.get("ticketNum"));
        return true;
    }

    // ---- JSON shapes the app reads

    JsonArray areas() {
        JsonArray a = new JsonArray();
        for (JsonObject area : all("areas")) {
            JsonObject o = area.deepCopy();
            JsonArray ds = new JsonArray();
            for (JsonObject d : list(area.getAsJsonArray("districts"))) ds.add(district(num(d, "id")));
            o.add("districts", ds);
            a.add(o);
        }
        return a;
    }

    /** Districts, MallDistrict and the queuing shop's district read this: flat area keys and a nested area. */
    JsonObject district(int id) {
        JsonObject o = new JsonObject(), area = new JsonObject();
        for (JsonObject a : all("areas")) {
            JsonObject d = find(list(a.getAsJsonArray("districts")), "id", String.valueOf(id));
            if (d != null) {
                o.addProperty("id", id);
                o.add("name", d.get("name"));
                o.add("areaId", a.get("id"));
                o.add("areaCode", a.get("code"));
                o.add("areaName", a.get("name"));
                for (String k : new String[] {"id", "code", "name"}) area.add(k, a.get(k));
                o.add("area", area);
            }
        }
        return o;
    }

    private JsonObject mall(JsonObject m) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"id", "name", "thumbnailPath", "latitude", "longitude", "districtId"}) o.add(k, m.get(k));
        o.add("district", district(num(m, "districtId")));
        return o;
    }

    private JsonObject category(int id) {
        for (JsonObject t : all("shopTypes")) {
            JsonObject c = find(list(t.getAsJsonArray("shopCategories")), "id", String.valueOf(id));
            if (c != null) return c.deepCopy();
        }
        return new JsonObject();
    }

    private JsonArray categories(JsonObject s) {
        JsonArray a = new JsonArray();
        for (JsonElement e : s.getAsJsonArray("categoryIds")) a.add(category(e.getAsInt()));
        return a;
    }

    private String typeName(JsonObject s) {
        return str(byId("shopTypes", num(s, "type")), "name");
    }

    /** Shop of the shop lists. */
    private JsonObject shop(JsonObject s) {
        JsonObject o = new JsonObject(), type = new JsonObject();
        for (String k : new String[] {"id", "name", "photoPath", "comingSoon", "shopNo"}) o.add(k, s.get(k));
        type.add("shopTypeId", s.get("type"));
        type.addProperty("shopTypeName", typeName(s));
        type.addProperty("disabled", false);
        o.add("type", type);
        o.add("shopCentre", mall(byId("shopCentres", num(s, "shopCentreId"))));
        o.add("shopCategoryTypes", categories(s));
        return o;
    }

    /** ShopDetail and the e-queuing shop (QueuingShop.Shop). */
    private JsonObject shopFull(JsonObject s) {
        JsonObject o = s.deepCopy(), m = byId("shopCentres", num(s, "shopCentreId"));
        JsonArray types = new JsonArray(), names = new JsonArray();
        types.add(num(s, "type"));
        names.add(typeName(s));
        o.remove("categoryIds");
        o.add("type", shop(s).get("type"));
        o.add("types", types);
        o.add("typeName", names);
        o.add("building", m.get("name"));
        o.add("shopCentre", mall(m));
        o.add("shopCategoryTypes", categories(s));
        if (!o.has("shopEx")) o.add("shopEx", new JsonObject());
        return o;
    }

    private JsonObject queuingShop(JsonObject q) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"id", "code", "maxGuestNum", "minGuestNum"}) o.add(k, q.get(k));
        o.add("shop", shopFull(byId("shops", num(q, "shopId"))));
        o.add("GA", new JsonArray());
        return o;
    }

    private JsonObject ticket(JsonObject t) {
        JsonObject q = byId("queuingShops", num(t, "queuingShopId")), s = byId("shops", num(q, "shopId")), o = new JsonObject();
        for (String k : new String[] {"ticketCode", "ticketNum", "ticketMealName", "ticketSeatName", "createTime"}) o.add(k, t.get(k));
        o.add("ticketImage", s.get("photoPath"));
        o.add("ticketName", s.get("name"));
        o.add("ticketOverLimit", q.get("overLimit"));
        o.add("currentTicketNum", q.get("currentTicketNum"));
        o.add("isTicketEntered", t.get("entered"));
        o.add("isTicketOvered", t.get("overed"));
        o.add("shop", shopFull(s));
        o.add("queuingPromotion", t.get("entered").getAsBoolean() && q.has("promotion") ? q.get("promotion") : JsonNull.INSTANCE);
        o.add("GA", new JsonArray());
        return o;
    }

    private JsonObject carPark(JsonObject c) {
        JsonObject o = c.deepCopy(), m = byId("shopCentres", num(c, "shopCentreId")), sc = new JsonObject();
        o.remove("privilegeTypeIds");
        o.remove("paymentTypeIds");
        o.add("carParkPrivilegeTypes", pick("carParkPrivilegeTypes", c, "privilegeTypeIds"));
        o.add("paymentOptionTypes", pick("paymentOptionTypes", c, "paymentTypeIds"));
        JsonArray dining = new JsonArray();
        for (JsonObject s : all("shops")) {
            if (m != null && num(s, "shopCentreId") == num(m, "id") && num(s, "type") == 2) {
                JsonObject d = new JsonObject();
                for (String k : new String[] {"id", "name", "shopNo", "location", "openingHours"}) d.add(k, s.get(k));
                d.add("shopPhotoPath", s.get("photoPath"));
                d.add("shopCategoryTypes", categories(s));
                dining.add(d);
            }
        }
        sc.addProperty("id", m == null ? 0 : num(m, "id"));
        sc.addProperty("name", str(m, "name"));
        sc.addProperty("thumbnailPath", str(m, "thumbnailPath"));
        sc.add("shops", dining);
        o.add("shopCentre", sc);
        o.add("district", district(num(c, "districtId")));
        o.addProperty("modifiedDate", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date()));
        o.add("GA", new JsonArray());
        return o;
    }

    private JsonObject promotion(JsonObject e, boolean detail) {
        JsonObject o = e.deepCopy();
        JsonArray malls = new JsonArray();
        for (JsonElement id : e.getAsJsonArray("shopCentreIds")) malls.add(mall(byId("shopCentres", id.getAsInt())));
        o.remove("shopCentreIds");
        o.add("shopCentres", malls);
        o.addProperty("primeShopCentre", malls.size() == 0 ? "" : malls.get(0).getAsJsonObject().get("name").getAsString());
        if (!detail) o.add("thumbnailPath", e.getAsJsonArray("thumbnailPath").get(0));
        return o;
    }

    /** ShopPromotion with the flags of user u (null: not logged in). */
    private JsonObject coupon(JsonObject c, JsonObject u) {
        int id = num(c, "id");
        boolean activated = u != null && has(u, "activated", id);
        int userCouponId = activated ? (list(db.getAsJsonArray("users")).indexOf(u) + 1) * 1000 + id : 0;
        JsonObject o = c.deepCopy();
        o.remove("inventory");
        o.remove("shopId");
        o.remove("shopCentreIds");
        o.addProperty("inventoryAvailable", num(c, "inventory") > 0);
        o.addProperty("userShopPromotionId", userCouponId);
        o.addProperty("userShopPromotionActivated", activated);
        o.addProperty("userShopPromotionRedeemed", u != null && has(u, "redeemed", id));
        JsonArray malls = new JsonArray();
        for (JsonElement m : c.getAsJsonArray("shopCentreIds")) {
            JsonObject mo = new JsonObject();
            mo.add("id", m);
            mo.addProperty("name", str(byId("shopCentres", m.getAsInt()), "name"));
            mo.addProperty("userShopPromotionId", userCouponId);
            malls.add(mo);
        }
        o.add("shopCentres", malls);
        o.add("GA", new JsonArray());
        return o;
    }

    // ---- helpers

    List<JsonObject> all(String key) {
        return list(db.getAsJsonArray(key));
    }

    private static List<JsonObject> list(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) {
            l.add(e.getAsJsonObject());
        }
        return l;
    }

    /** The first record whose field equals value, ignoring case. */
    static JsonObject find(List<JsonObject> l, String field, String value) {
        for (JsonObject o : l) {
            if (value != null && value.trim().equalsIgnoreCase(str(o, field))) return o;
        }
        return null;
    }

    private JsonObject byId(String key, int id) {
        return find(all(key), "id", String.valueOf(id));
    }

    private JsonArray pick(String key, JsonObject o, String idsKey) {
        JsonArray a = new JsonArray();
        for (JsonElement id : o.getAsJsonArray(idsKey)) a.add(byId(key, id.getAsInt()).deepCopy());
        return a;
    }

    private int mallDistrict(JsonObject shop) {
        return num(byId("shopCentres", num(shop, "shopCentreId")), "districtId");
    }

    /** The districtId and areaCode filters (-1 / "" / absent: no filter). */
    private boolean inPlace(Map<String, String> p, int districtId) {
        if (given(p, "districtId") && num(p, "districtId") != districtId) return false;
        return !given(p, "areaCode") || p.get("areaCode").equalsIgnoreCase(str(district(districtId), "areaCode"));
    }

    private boolean anyMallInPlace(JsonObject o, Map<String, String> p) {
        boolean hit = false;
        for (JsonElement id : o.getAsJsonArray("shopCentreIds")) hit |= inPlace(p, num(byId("shopCentres", id.getAsInt()), "districtId"));
        return hit;
    }

    private static JsonArray page(List<JsonObject> l, Map<String, String> p) {
        int from = Math.min(Math.max(num(p, "offset"), 0), l.size());
        int size = given(p, "size") ? num(p, "size") : l.size();
        JsonArray a = new JsonArray();
        for (JsonObject o : l.subList(from, Math.min(l.size(), from + Math.max(size, 0)))) a.add(o);
        return a;
    }

    private static boolean given(Map<String, String> p, String k) {
        String v = p.get(k);
        return v != null && !v.trim().isEmpty() && !v.trim().equals("-1");
    }

    private static int num(Map<String, String> p, String k) {
        try {
            return given(p, k) ? Integer.parseInt(p.get(k).trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static double dbl(JsonObject o, String k) {
        return o.get(k).getAsDouble();
    }

    private static boolean has(JsonObject o, String arrayKey, int value) {
        for (JsonElement e : o.getAsJsonArray(arrayKey)) {
            if (e.getAsInt() == value) return true;
        }
        return false;
    }

    private static void fail(Reply r, String status, String message) {
        r.status = status;
        r.errorMsg = message;
        r.data = new JsonObject();
    }
}
