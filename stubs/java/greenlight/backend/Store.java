// Replacement of GreenLight's REST backend and of the Google Places/Geocoding endpoints it calls, for runs and tests on this machine; not the real service.
package greenlight.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The backend's in-memory state, seeded from the data file, and the rules it applies. Each public
 * method answers one endpoint with a JsonObject in the shape of the app's response class, or throws
 * ApiError, which Backend answers as {"code", "message"} with HTTP 200. Not thread-safe: Backend
 * calls it under one lock. Times are epoch seconds; distances are meters (the app sends radii in
 * meters, StringUtil.convertMileToMeters).
 */
final class Store {

    static final int BAD_REQUEST = -1, WRONG_PASSWORD = -2, EMAIL_TAKEN = -3, NOT_FOUND = -4, UNAVAILABLE = -5,
            NOT_ENOUGH_POINTS = -6, WRONG_STATE = -7, ZIP_NOT_SERVED = -17, SESSION_EXPIRED = -1001;
    static final int PAGE_SIZE = 12;
    /** How long after pickup_at a reservation stays open for pickup; after that it counts as picked up. */
    static final long PICKUP_WINDOW = 30 * 60;
    private static final Gson GSON = new Gson();
    private static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    private static final Set<String> CATALOG_KEYS = new HashSet<>(Arrays.asList("products", "deals", "rewards", "deal_categories"));

    /** An app-level error: the caller reads its code and message (below -1000 signs the user out). */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A file part of a multipart request. */
    static final class Upload {
        final String filename, contentType;
        final byte[] bytes;

        Upload(String filename, String contentType, byte[] bytes) {
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    static final class User {
        int id, ageVerified;
        String email, password, fullName, phone = "", zip, city, state, country, addressLabel = "", avatar, token, device;
        String deals = "1", reminders = "1";
        long birthday, joinedAt, lastLogin;
        double lat, lng;
        final Map<Integer, Integer> points = new HashMap<>();
        final List<Integer> follows = new ArrayList<>();
        JsonObject idCard;
        Cart cart;
    }

    /** One cart or order line: a sellable id (a variant's product_id, or a product without variants). */
    static final class Line {
        int itemId, sellId, qty;
        float price;
    }

    static final class Cart {
        int dispId;
        boolean reorder;
        final List<Line> items = new ArrayList<>();
        final List<Integer> deals = new ArrayList<>();
        final List<int[]> rewards = new ArrayList<>(); // {reward_item_id, reward_id}
    }

    static final class Order {
        int id, userId, dispId, reviewed;
        long createdAt, pickupAt, readyAt, updatedAt, canceledAt, deliveredAt;
        String status, cancelReason = "", phone, note;
        float price;
        boolean credited;
        List<Line> items = new ArrayList<>();
        List<Integer> deals = new ArrayList<>();
        List<int[]> rewards = new ArrayList<>();
    }

    static final class Review {
        int id, userId, dispId, orderId, quality, service, atmosphere;
        long createdAt;
        String title, content, reply = "";
    }

    /** What a cart line points at: a product and, unless it is sold by quantity, one of its variants. */
    private static final class Sell {
        final JsonObject product, variant;

        Sell(JsonObject product, JsonObject variant) {
            this.product = product;
            this.variant = variant;
        }
    }

    private final JsonObject data;
    private final long started = now();
    private final Map<Integer, JsonObject> dispensaries = new LinkedHashMap<>(), categories = new LinkedHashMap<>(),
            products = new LinkedHashMap<>(), deals = new LinkedHashMap<>(), rewards = new LinkedHashMap<>();
    private final Map<Integer, Sell> sells = new HashMap<>();
    private final Map<Integer, Integer> stock = new HashMap<>();
    private final Set<String> zips = new HashSet<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Order> orders = new LinkedHashMap<>();
    private final Map<Integer, Review> reviews = new LinkedHashMap<>();
    private final Map<String, JsonObject> devices = new HashMap<>();
    private final Map<String, Upload> media = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUser = 1, nextOrder = 1, nextReview = 1, nextLine = 1;

    Store(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement e : data.getAsJsonArray("served_zip_codes")) zips.add(e.getAsString());
        for (JsonObject c : objects(data, "categories")) categories.put(i(c, "cat_id"), c);
        for (JsonObject d : objects(data, "dispensaries")) {
            int dispId = i(d, "disp_id");
            dispensaries.put(dispId, d);
            for (JsonObject p : objects(d, "products")) {
                p.addProperty("disp_id", dispId);
                products.put(i(p, "product_id"), p);
                for (JsonObject v : sellables(p)) {
                    sells.put(i(v, "product_id"), new Sell(p, v == p ? null : v));
                    stock.put(i(v, "product_id"), i(v, "qty"));
                }
            }
            for (JsonObject deal : objects(d, "deals")) {
                deal.addProperty("disp_id", dispId);
                deals.put(i(deal, "deal_id"), deal);
            }
            for (JsonObject reward : objects(d, "rewards")) {
                reward.addProperty("disp_id", dispId);
                rewards.put(i(reward, "reward_id"), reward);
            }
        }
        for (JsonObject a : objects(data, "accounts")) {
            User u = new User();
            u.id = i(a, "user_id");
            u.email = s(a, "email");
            u.password = s(a, "password");
            u.fullName = s(a, "full_name");
            u.phone = s(a, "phone_number");
            u.birthday = a.get("birthday").getAsLong();
            u.zip = s(a, "zip_code");
            u.city = s(a, "city");
            u.state = s(a, "state");
            u.country = s(a, "country");
            u.lat = d(a, "lat");
            u.lng = d(a, "lng");
            u.addressLabel = s(a, "address_label");
            u.joinedAt = a.get("joined_at").getAsLong();
            for (Map.Entry<String, JsonElement> e : a.getAsJsonObject("points").entrySet())
                u.points.put(Integer.valueOf(e.getKey()), e.getValue().getAsInt());
            for (JsonElement e : a.getAsJsonArray("follows")) u.follows.add(e.getAsInt());
            users.put(u.id, u);
            nextUser = Math.max(nextUser, u.id + 1);
        }
        for (JsonObject so : objects(data, "orders")) {
            Order o = new Order();
            o.id = i(so, "order_id");
            o.userId = i(so, "user_id");
            o.dispId = i(so, "disp_id");
            o.pickupAt = started - i(so, "days_ago") * 86400L;
            o.createdAt = o.pickupAt - 3600;
            o.readyAt = o.pickupAt - 900;
            o.updatedAt = o.deliveredAt = o.pickupAt + 600;
            o.status = s(so, "status");
            o.phone = s(so, "phone_number");
            o.note = s(so, "pickup_note");
            for (JsonObject item : objects(so, "items")) {
                Line l = new Line();
                l.itemId = nextLine++;
                l.sellId = i(item, "product_id");
                l.qty = i(item, "qty");
                l.price = price(sells.get(l.sellId));
                o.items.add(l);
                o.price += l.price * l.qty;
            }
            for (JsonElement e : so.getAsJsonArray("deals")) o.deals.add(e.getAsInt());
            o.credited = true; // the seeded points already include it
            orders.put(o.id, o);
            nextOrder = Math.max(nextOrder, o.id + 1);
        }
        for (JsonObject sr : objects(data, "reviews")) {
            Review r = new Review();
            r.id = i(sr, "review_id");
            r.userId = i(sr, "user_id");
            r.dispId = i(sr, "disp_id");
            r.createdAt = started - i(sr, "days_ago") * 86400L;
            r.title = s(sr, "review_title");
            r.content = s(sr, "content");
            r.reply = s(sr, "reply");
            r.quality = i(sr, "quality_rate");
            r.service = i(sr, "service_rate");
            r.atmosphere = i(sr, "atmosphere_rate");
            reviews.put(r.id, r);
            nextReview = Math.max(nextReview, r.id + 1);
        }
    }

    // ------------------------------------------------------------------ account

    JsonObject login(Map<String, String> p) {
        String email = need(p, "account", "your email"), password = need(p, "password", "your password");
        User u = byEmail(email);
        if (u == null || !u.password.equals(password))
            throw new ApiError(WRONG_PASSWORD, "The email or password is incorrect.");
        u.token = newToken();
        u.lastLogin = now();
        if (p.get("device_id") != null) u.device = p.get("device_id");
        return ok("profile", profile(u), "followings", followings(u, -1));
    }

    JsonObject register(Map<String, String> p) {
        String email = need(p, "email", "your email").trim(), name = need(p, "full_name", "your full name").trim();
        String password = need(p, "password", "a password"), zip = need(p, "zip_code", "your zip code").trim();
        checkEmail(email);
        if (password.length() < 6) throw bad("The password must have at least 6 characters.");
        if (byEmail(email) != null) throw new ApiError(EMAIL_TAKEN, "An account with this email already exists.");
        checkZip(zip);
        long birthday = lnum(p, "birthday", 0);
        if (birthday != 0 && age(birthday) < 18) throw bad("You must be 18 or older to sign up.");
        User u = new User();
        u.id = nextUser++;
        u.email = email;
        u.fullName = name;
        u.password = password;
        u.zip = zip;
        u.birthday = birthday;
        u.phone = p.containsKey("phone_number") ? p.get("phone_number") : "";
        u.lat = dnum(p, "lat", 0);
        u.lng = dnum(p, "lng", 0);
        setAddress(u, p.get("address_label"));
        u.device = p.get("device_id");
        u.joinedAt = u.lastLogin = now();
        u.token = newToken();
        users.put(u.id, u);
        return ok("profile", profile(u), "followings", new JsonArray());
    }

    JsonObject forgotPassword(Map<String, String> p) {
        if (byEmail(need(p, "email", "your email")) == null)
            throw new ApiError(NOT_FOUND, "No account uses this email.");
        return message("We have sent you an email with a link to reset your password.");
    }

    JsonObject logout(String auth, Map<String, String> p) {
        User u = user(auth);
        u.token = null;
        JsonObject device = p.get("device_id") == null ? null : devices.get(p.get("device_id"));
        if (device != null) device.remove("user_id");
        return ok();
    }

    JsonObject registerDevice(String auth, Map<String, String> p) {
        optionalUser(auth);
        String id = need(p, "device_id", "a device id");
        String userId = p.get("user_id");
        if (userId != null && !users.containsKey(num(p, "user_id", 0))) throw new ApiError(NOT_FOUND, "Unknown user.");
        devices.put(id, obj("device_os", p.get("device_os"), "device_token", p.get("device_token"), "user_id", userId));
        return ok();
    }

    JsonObject verifyZipCode(Map<String, String> p) {
        checkZip(need(p, "zip_code", "a zip code").trim());
        return ok();
    }

    JsonObject changePassword(String auth, Map<String, String> p) {
        User u = user(auth);
        String old = need(p, "password", "your current password"), fresh = need(p, "new_password", "a new password");
        if (!u.password.equals(old)) throw new ApiError(WRONG_PASSWORD, "Your current password is incorrect.");
        if (fresh.length() < 6) throw bad("The password must have at least 6 characters.");
        u.password = fresh;
        return message("Your password has been updated.");
    }

    JsonObject notificationSettings(String auth, Map<String, String> p) {
        User u = user(auth);
        String deals = p.get("deals_announcements"), reminders = p.get("reminders");
        for (String v : new String[]{deals, reminders})
            if (v != null && !v.equals("0") && !v.equals("1")) throw bad("Notification settings are 0 or 1.");
        if (deals != null) u.deals = deals;
        if (reminders != null) u.reminders = reminders;
        return ok();
    }

    JsonObject editProfile(String auth, Map<String, String> p, Map<String, Upload> files) {
        User u = user(auth);
        String email = blankToNull(p.get("email")), name = blankToNull(p.get("full_name"));
        if (email != null && !email.equalsIgnoreCase(u.email)) {
            checkEmail(email);
            if (byEmail(email) != null) throw new ApiError(EMAIL_TAKEN, "An account with this email already exists.");
        }
        long birthday = lnum(p, "birthday", u.birthday);
        if (birthday != u.birthday && age(birthday) < 21)
            throw bad("Greenlight requires users to be 21+ to comply with rules and regulations");
        if (email != null) u.email = email.trim();
        if (name != null) u.fullName = name.trim();
        if (blankToNull(p.get("zip_code")) != null) u.zip = p.get("zip_code").trim();
        if (p.get("phone_number") != null) u.phone = p.get("phone_number");
        u.birthday = birthday;
        u.lat = dnum(p, "lat", u.lat);
        u.lng = dnum(p, "lng", u.lng);
        if (blankToNull(p.get("address_label")) != null) setAddress(u, p.get("address_label"));
        Upload avatar = files.get("avatar");
        if (avatar != null && avatar.bytes.length > 0) u.avatar = saveMedia("avatar-" + u.id, avatar);
        return ok("profile", profile(u));
    }

    JsonObject addIdCard(String auth, Map<String, String> p, Map<String, Upload> files) {
        User u = user(auth);
        need(p, "name", "the name on the ID");
        LocalDate birthday = date(p, "birthday"), expires = date(p, "expire_date");
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        if (!expires.isAfter(today)) throw bad("This ID has expired.");
        if (Period.between(birthday, today).getYears() < 21) throw bad("You must be 21 or older.");
        JsonObject card = new JsonObject();
        for (String k : new String[]{"name", "license_no", "address", "state", "country", "birthday", "expire_date", "issue_date", "confidence", "doc_authentication"})
            if (p.get(k) != null) card.addProperty(k, p.get(k));
        Upload image = files.get("recommendation");
        if (image != null && image.bytes.length > 0) card.addProperty("image", saveMedia("idcard-" + u.id, image));
        u.idCard = card;
        u.ageVerified = 1;
        return ok("profile", profile(u));
    }

    // ------------------------------------------------------------------ common data, support, version

    JsonObject commonData() {
        JsonArray cats = new JsonArray();
        for (JsonObject c : categories.values()) cats.add(category(c));
        float max = 0;
        for (Sell s : sells.values()) max = Math.max(max, price(s));
        return ok("categories", cats, "max_price", (float) Math.ceil(max), "active_variants", data.get("active_variants"),
                "landing_pages", data.get("landing_pages"), "settings", data.get("settings"));
    }

    JsonObject appVersion(Map<String, String> p) {
        JsonObject v = data.getAsJsonObject("app_version");
        return ok("version_code", s(v, "version_code"), "device_os", String.valueOf(num(p, "device_os", 1)), "store_url", s(v, "store_url"));
    }

    JsonObject faqGroups() {
        return ok("groups", data.get("faq_groups"));
    }

    // ------------------------------------------------------------------ dispensaries, search

    /** Dispensaries within radius meters of lat/lng, nearest first, each with its menu; with only_opening=1 only those open at pick_time. */
    JsonObject feed(String auth, Map<String, String> p) {
        User u = optionalUser(auth);
        double[] from = origin(p, u);
        double radius = dnum(p, "radius", Double.MAX_VALUE);
        long pick = lnum(p, "pick_time", now());
        boolean onlyOpen = num(p, "only_opening", 0) == 1;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject d : visibleDispensaries()) {
            if (from != null && meters(from, d) > radius) continue;
            if (onlyOpen && !isOpen(d, pick)) continue;
            found.add(d);
        }
        found.sort(Comparator.comparingDouble(d -> from == null ? 0 : meters(from, d)));
        JsonArray list = new JsonArray();
        for (JsonObject d : found) list.add(withMenu(dispensary(d, u, from), u));
        List<Order> upcoming = new ArrayList<>(), past = new ArrayList<>();
        JsonArray noShows = new JsonArray(), completed = new JsonArray();
        if (u != null) {
            for (Order o : ordersOf(u)) {
                (isUpcoming(o) ? upcoming : past).add(o);
                if (o.status.equals("noshow") && o.cancelReason.isEmpty()) noShows.add(order(o));
                if (o.status.equals("completed") && o.reviewed == 0) completed.add(order(o));
            }
        }
        upcoming.sort(Comparator.comparingLong(o -> o.pickupAt));
        SimpleDateFormat format = new SimpleDateFormat("EEEE, MMM dd, hh:mm a", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(s(data, "timezone")));
        return ok("dispensaries", list, "total_past", past.size(), "total_upcoming", upcoming.size(),
                "formated_date", format.format(new Date(pick * 1000)),
                "last_upcoming_order", upcoming.isEmpty() ? null : order(upcoming.get(0)),
                "noshow_reservations", noShows, "completed_reservations", completed);
    }

    /**
     * One dispensary with its menu by category and its deals active today by deal category (a
     * category without one is left out, so none at all reads as "no deals right now", and the
     * app never offers a deal that addDeal refuses); with page, 12 per category a page.
     */
    JsonObject dispensaryPage(String auth, int dispId, Map<String, String> p) {
        return dispensaryPage(optionalUser(auth), dispId, p);
    }

    private JsonObject dispensaryPage(User u, int dispId, Map<String, String> p) {
        JsonObject d = dispensary(dispId);
        boolean paged = p.containsKey("page");
        int page = num(p, "page", 0);
        if (page < 0) throw bad("The page must not be negative.");
        JsonArray cats = new JsonArray();
        for (JsonObject c : categories.values()) {
            List<JsonObject> in = new ArrayList<>();
            for (JsonObject product : objects(d, "products")) if (i(product, "cat_id") == i(c, "cat_id")) in.add(product);
            if (in.isEmpty()) continue;
            JsonArray list = new JsonArray();
            for (JsonObject product : paged ? page(in, page) : in) list.add(product(product, u, null, false));
            JsonObject cat = category(c);
            cat.add("products", list);
            cats.add(cat);
        }
        JsonArray dealCats = new JsonArray();
        for (JsonObject dc : objects(d, "deal_categories")) {
            List<JsonObject> in = new ArrayList<>();
            for (JsonObject deal : objects(d, "deals"))
                if (i(deal, "deal_cat_id") == i(dc, "deal_cat_id") && dealActive(deal, d, now())) in.add(deal);
            if (in.isEmpty()) continue;
            JsonArray list = new JsonArray();
            for (JsonObject deal : paged ? page(in, page) : in) list.add(deal(deal, u, null, false));
            dealCats.add(obj("deal_cat_id", s(dc, "deal_cat_id"), "disp_id", String.valueOf(dispId), "cat_name", s(dc, "cat_name"),
                    "is_deleted", "0", "deals", list));
        }
        List<JsonObject> own = objects(d, "rewards");
        own.sort(Comparator.comparingInt(r -> i(r, "points")));
        JsonArray rewardList = new JsonArray();
        for (JsonObject r : own) rewardList.add(reward(r, null));
        JsonObject out = dispensary(d, u, origin(p, u));
        out.add("reward", obj("points", String.valueOf(points(u, dispId))));
        return ok("dispensary", out, "categories", cats, "deal_categories", dealCats, "dispensary_rewards", rewardList);
    }

    /**
     * Items, deals and dispensaries that match key (case-insensitive, in names and descriptions) and
     * lie within from_radius..to_radius meters; items also match cat_ids, variant_ids (0 = any) and
     * from_price..to_price. sort_by is R.array.sort_array + 1: 1 distance, 2 price low to high, 3
     * price high to low, 4 rating, 5 name. page is 0-based, 12 a page for each list. Deals are
     * those active today, as on the dispensary's page.
     */
    JsonObject search(String auth, Map<String, String> p) {
        User u = optionalUser(auth);
        String key = p.get("key") == null ? "" : p.get("key");
        String k = key.trim().toLowerCase(Locale.ROOT);
        double[] from = origin(p, u);
        double minR = dnum(p, "from_radius", 0), maxR = dnum(p, "to_radius", Double.MAX_VALUE);
        double minP = dnum(p, "from_price", 0), maxP = dnum(p, "to_price", Double.MAX_VALUE);
        Set<Integer> cats = new HashSet<>();
        for (String c : (p.get("cat_ids") == null ? "" : p.get("cat_ids")).split(","))
            if (!c.trim().isEmpty()) cats.add(parseInt(c, "cat_ids"));
        int variantId = num(p, "variant_ids", 0), sort = num(p, "sort_by", 1), page = num(p, "page", 0);
        if (sort < 1 || sort > 5) throw bad("Unknown sort order.");
        if (page < 0) throw bad("The page must not be negative.");
        String type = p.get("type") == null ? "" : p.get("type").trim().toLowerCase(Locale.ROOT);
        if (!Arrays.asList("", "items", "deals", "dispensaries").contains(type)) throw bad("Unknown search type.");

        Map<Integer, Double> inRange = new HashMap<>();
        for (JsonObject d : visibleDispensaries()) {
            double m = from == null ? 0 : meters(from, d);
            if (from == null || m >= minR && m <= maxR) inRange.put(i(d, "disp_id"), m);
        }
        List<Object[]> items = new ArrayList<>(), dealHits = new ArrayList<>(), dispHits = new ArrayList<>(); // {json source, disp_id, price, name}
        Set<Integer> withItemHit = new HashSet<>(), withFilterHit = new HashSet<>();
        for (JsonObject product : products.values()) {
            int dispId = i(product, "disp_id");
            if (!inRange.containsKey(dispId) || !cats.isEmpty() && !cats.contains(i(product, "cat_id"))) continue;
            Float price = matchingPrice(product, variantId, minP, maxP);
            if (price == null) continue;
            withFilterHit.add(dispId);
            JsonObject cat = categories.get(i(product, "cat_id"));
            if (!matches(k, product, "product_name", "description", "vendor_name") && !matches(k, cat, "cat_name")) continue;
            withItemHit.add(dispId);
            items.add(new Object[]{product, dispId, price, s(product, "product_name")});
        }
        for (JsonObject deal : deals.values()) {
            int dispId = i(deal, "disp_id");
            if (inRange.containsKey(dispId) && matches(k, deal, "deal_name") && dealActive(deal, dispensaries.get(dispId), now()))
                dealHits.add(new Object[]{deal, dispId, 0f, s(deal, "deal_name")});
        }
        for (JsonObject d : visibleDispensaries()) {
            int dispId = i(d, "disp_id");
            if (inRange.containsKey(dispId) && withFilterHit.contains(dispId)
                    && (withItemHit.contains(dispId) || matches(k, d, "disp_name", "description", "address_label")))
                dispHits.add(new Object[]{d, dispId, (float) i(d, "range_type"), s(d, "disp_name")});
        }
        Comparator<Object[]> order;
        switch (sort) {
            case 2: order = Comparator.comparingDouble(h -> (Float) h[2]); break;
            case 3: order = Comparator.comparingDouble(h -> -(Float) h[2]); break;
            case 4: order = Comparator.comparingDouble(h -> -averageRate((Integer) h[1])); break;
            case 5: order = Comparator.comparing(h -> ((String) h[3]).toLowerCase(Locale.ROOT)); break;
            default: order = (a, b) -> 0;
        }
        order = order.thenComparingDouble(h -> inRange.get((Integer) h[1])).thenComparing(h -> ((String) h[3]).toLowerCase(Locale.ROOT));
        JsonArray itemList = new JsonArray(), dealList = new JsonArray(), dispList = new JsonArray();
        if (type.isEmpty() || type.equals("items")) {
            items.sort(order);
            for (Object[] h : page(items, page)) itemList.add(product((JsonObject) h[0], u, from, true));
        }
        if (type.isEmpty() || type.equals("deals")) {
            dealHits.sort(order);
            for (Object[] h : page(dealHits, page)) dealList.add(deal((JsonObject) h[0], u, from, true));
        }
        if (type.isEmpty() || type.equals("dispensaries")) {
            dispHits.sort(order);
            for (Object[] h : page(dispHits, page)) dispList.add(withMenu(dispensary((JsonObject) h[0], u, from), u));
        }
        // A hit's dispensary carries its menu's categories and deal categories, with this page's
        // item and deal hits there as its items and deals (the app opens the dispensary from a hit
        // with the tapped one moved to the top of its category).
        for (JsonArray list : Arrays.asList(itemList, dealList)) {
            for (JsonElement hit : list) {
                JsonObject at = withMenu(hit.getAsJsonObject().getAsJsonObject("dispensary"), u);
                at.add("items", hitsAt(itemList, i(at, "disp_id")));
                at.add("deals", hitsAt(dealList, i(at, "disp_id")));
            }
        }
        return ok("key", key, "items", itemList, "deals", dealList, "dispensaries", dispList);
    }

    /**
     * The dispensary with its menu's categories and deal categories as its page answers them: the
     * app shows a dispensary it opens with these, also when it comes back to it.
     */
    private JsonObject withMenu(JsonObject at, User u) {
        JsonObject menu = dispensaryPage(u, i(at, "disp_id"), new HashMap<>());
        at.add("categories", menu.get("categories"));
        at.add("deal_categories", menu.get("deal_categories"));
        return at;
    }

    /** Copies of the hits at one dispensary, without their own dispensary. */
    private static JsonArray hitsAt(JsonArray hits, int dispId) {
        JsonArray at = new JsonArray();
        for (JsonElement hit : hits) {
            JsonObject copy = hit.getAsJsonObject().deepCopy();
            copy.remove("dispensary");
            if (i(copy, "disp_id") == dispId) at.add(copy);
        }
        return at;
    }

    /** Names of dispensaries, products, vendors, categories and deals that contain key; prefix matches first, at most 10. */
    JsonObject suggestions(String auth, Map<String, String> p) {
        optionalUser(auth);
        String k = p.get("key") == null ? "" : p.get("key").trim().toLowerCase(Locale.ROOT);
        Map<String, String> names = new LinkedHashMap<>();
        List<String> all = new ArrayList<>();
        for (JsonObject d : visibleDispensaries()) all.add(s(d, "disp_name"));
        for (JsonObject product : products.values()) {
            all.add(s(product, "product_name"));
            all.add(s(product, "vendor_name"));
        }
        for (JsonObject c : categories.values()) all.add(s(c, "cat_name"));
        for (JsonObject deal : deals.values()) all.add(s(deal, "deal_name"));
        for (String name : all)
            if (name != null && !k.isEmpty() && name.toLowerCase(Locale.ROOT).contains(k)) names.putIfAbsent(name.toLowerCase(Locale.ROOT), name);
        List<String> hits = new ArrayList<>(names.values());
        hits.sort(Comparator.comparing((String n) -> !n.toLowerCase(Locale.ROOT).startsWith(k)).thenComparing(n -> n.toLowerCase(Locale.ROOT)));
        JsonArray list = new JsonArray();
        for (String name : hits.subList(0, Math.min(10, hits.size()))) list.add(obj("value", name));
        return ok("suggestions", list);
    }

    JsonObject follow(String auth, int dispId, Map<String, String> p) {
        User u = user(auth);
        dispensary(dispId);
        int follow = num(p, "is_follow", -1);
        if (follow != 0 && follow != 1) throw bad("is_follow is 0 or 1.");
        u.follows.remove(Integer.valueOf(dispId));
        if (follow == 1) u.follows.add(dispId);
        return ok("is_follow", follow, "disp_id", dispId);
    }

    JsonObject followings(String auth, Map<String, String> p) {
        User u = user(auth);
        int page = num(p, "page", 0);
        if (page < 0) throw bad("The page must not be negative.");
        return ok("followings", followings(u, page));
    }

    /** The dispensaries where the user holds points, most points first. */
    JsonObject userRewards(String auth) {
        User u = user(auth);
        List<Integer> ids = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : u.points.entrySet())
            if (e.getValue() > 0 && dispensaries.containsKey(e.getKey())) ids.add(e.getKey());
        ids.sort(Comparator.comparingInt((Integer id) -> -u.points.get(id)));
        JsonArray list = new JsonArray();
        for (int id : ids) list.add(obj("dispensary", withMenu(dispensary(dispensaries.get(id), u, home(u)), u), "points", String.valueOf(u.points.get(id))));
        return ok("active_rewards", list);
    }

    // ------------------------------------------------------------------ reviews

    JsonObject reviews(String auth, int dispId) {
        optionalUser(auth);
        dispensary(dispId);
        List<Review> list = new ArrayList<>();
        for (Review r : reviews.values()) if (r.dispId == dispId) list.add(r);
        list.sort(Comparator.comparingLong((Review r) -> -r.createdAt).thenComparingInt(r -> -r.id));
        JsonArray out = new JsonArray();
        for (Review r : list) out.add(review(r));
        return ok("reviews", out);
    }

    /** A review of a dispensary; with order_id it is the review of that completed reservation. */
    JsonObject postReview(String auth, Map<String, String> p) {
        User u = user(auth);
        int dispId = num(p, "disp_id", 0);
        dispensary(dispId);
        Order o = null;
        String orderId = blankToNull(p.get("order_id"));
        if (orderId != null && !orderId.equals("null")) {
            o = ownOrder(u, parseInt(orderId, "order_id"));
            if (o.dispId != dispId) throw bad("This reservation is from another dispensary.");
            if (!o.status.equals("completed")) throw new ApiError(WRONG_STATE, "Only completed reservations can be reviewed.");
            for (Review r : reviews.values())
                if (r.orderId == o.id) throw new ApiError(WRONG_STATE, "This reservation has already been reviewed.");
        }
        Review r = new Review();
        fillReview(r, p);
        r.id = nextReview++;
        r.userId = u.id;
        r.dispId = dispId;
        r.createdAt = now();
        if (o != null) {
            r.orderId = o.id;
            o.reviewed = 1;
        }
        reviews.put(r.id, r);
        return ok("review", review(r));
    }

    /** The user closed the review prompt of a completed reservation: it is not asked again. */
    JsonObject keepReview(String auth, Map<String, String> p) {
        User u = user(auth);
        ownOrder(u, parseInt(need(p, "order_id", "a reservation"), "order_id")).reviewed = 1;
        return ok();
    }

    JsonObject editReview(String auth, int reviewId, Map<String, String> p) {
        User u = user(auth);
        Review r = reviews.get(reviewId);
        if (r == null || r.userId != u.id) throw new ApiError(NOT_FOUND, "This review was not found.");
        fillReview(r, p);
        return ok("review", review(r));
    }

    // ------------------------------------------------------------------ cart

    JsonObject cart(String auth) {
        return ok("cart", cart(user(auth)));
    }

    /** Body {product_ids: [{product_id, qty}], removed_ids: [product_id]}; products of another dispensary start a new cart. */
    JsonObject addToCart(String auth, JsonObject body) {
        User u = user(auth);
        if (body == null) throw bad("The request has no products.");
        List<int[]> add = new ArrayList<>();
        Set<Integer> removed = new HashSet<>();
        try {
            if (body.has("product_ids") && !body.get("product_ids").isJsonNull())
                for (JsonElement e : body.getAsJsonArray("product_ids")) {
                    JsonObject o = e.getAsJsonObject();
                    add.add(new int[]{i(o, "product_id"), o.has("qty") ? i(o, "qty") : 1});
                }
            if (body.has("removed_ids") && !body.get("removed_ids").isJsonNull())
                for (JsonElement e : body.getAsJsonArray("removed_ids")) removed.add(e.getAsInt());
        } catch (RuntimeException e) {
            throw bad("product_ids is a list of {product_id, qty} and removed_ids a list of product ids.");
        }
        Integer dispId = null;
        for (int[] a : add) {
            Sell s = sells.get(a[0]);
            if (s == null) throw new ApiError(NOT_FOUND, "This product is no longer available.");
            if (dispId != null && dispId != i(s.product, "disp_id")) throw bad("All products must come from one dispensary.");
            dispId = i(s.product, "disp_id");
            if (a[1] < 1) throw bad("The quantity must be at least 1.");
            if (stock.get(a[0]) < a[1]) throw new ApiError(UNAVAILABLE, name(s) + " is out of stock.");
        }
        if (dispId != null) cartFor(u, dispId);
        if (u.cart != null) {
            u.cart.items.removeIf(l -> removed.contains(l.sellId));
            for (int[] a : add) put(u.cart, a[0], a[1]);
        }
        return ok("cart", cart(u));
    }

    /** Changes a line to another variant of the same product and/or another quantity. */
    JsonObject changeCartItem(String auth, int itemId, Map<String, String> p) {
        User u = user(auth);
        Line line = cartLine(u, itemId);
        int sellId = num(p, "product_id", line.sellId), qty = num(p, "qty", line.qty);
        Sell s = sells.get(sellId);
        if (s == null || s.product != sells.get(line.sellId).product) throw bad("This product does not belong to that item.");
        if (qty < 1) throw bad("The quantity must be at least 1.");
        if (stock.get(sellId) < qty) throw new ApiError(UNAVAILABLE, "Product is out of stock, please choose another product");
        u.cart.items.removeIf(l -> l != line && l.sellId == sellId);
        line.sellId = sellId;
        line.qty = qty;
        line.price = price(s);
        return ok("cart", cart(u));
    }

    JsonObject deleteCartItem(String auth, int itemId) {
        User u = user(auth);
        Line line = cartLine(u, itemId); // refuses first when there is no cart
        u.cart.items.remove(line);
        return ok("cart", cart(u));
    }

    JsonObject addDeal(String auth, Map<String, String> p) {
        User u = user(auth);
        int dealId = parseInt(need(p, "deal_id", "a deal"), "deal_id");
        JsonObject deal = deals.get(dealId);
        if (deal == null) throw new ApiError(NOT_FOUND, "This deal was not found.");
        JsonObject d = dispensaries.get(i(deal, "disp_id"));
        if (!dealActive(deal, d, now())) throw new ApiError(UNAVAILABLE, "This deal is not available today.");
        Cart c = cartFor(u, i(deal, "disp_id"));
        if (!c.deals.contains(dealId)) c.deals.add(dealId);
        return ok("cart", cart(u));
    }

    JsonObject removeDeal(String auth, Map<String, String> p) {
        User u = user(auth);
        Integer dealId = parseInt(need(p, "deal_item_id", "a deal"), "deal_item_id");
        if (u.cart == null || !u.cart.deals.remove(dealId)) throw new ApiError(NOT_FOUND, "This deal is not in your reservation.");
        return ok("cart", cart(u));
    }

    /** Redeems a reward into the cart, replacing the reward already there; needs the reward's points at that dispensary. */
    JsonObject addReward(String auth, Map<String, String> p) {
        User u = user(auth);
        int rewardId = num(p, "reward_id", 0);
        JsonObject r = rewards.get(rewardId);
        if (r == null) throw new ApiError(NOT_FOUND, "This reward was not found.");
        int dispId = i(r, "disp_id");
        if (i(dispensaries.get(dispId), "reward_enabled") != 1) throw new ApiError(UNAVAILABLE, "This dispensary has no rewards program.");
        if (i(r, "actived") != 1 || i(r, "out_of_stock") == 1) throw new ApiError(UNAVAILABLE, "This reward is not available right now.");
        if (points(u, dispId) < i(r, "points"))
            throw new ApiError(NOT_ENOUGH_POINTS, "We apologize but you do not have enough points to redeem this reward. Please select another reward.");
        Cart c = cartFor(u, dispId);
        c.rewards.clear();
        c.rewards.add(new int[]{nextLine++, rewardId});
        return ok("cart", cart(u));
    }

    JsonObject removeReward(String auth, Map<String, String> p) {
        User u = user(auth);
        int itemId = num(p, "reward_item_id", 0);
        if (u.cart == null || !u.cart.rewards.removeIf(r -> r[0] == itemId))
            throw new ApiError(NOT_FOUND, "This reward is not in your reservation.");
        return ok("cart", cart(u));
    }

    /** A new cart, replacing the current one, with the still available items of a past reservation. */
    JsonObject reorder(String auth, Map<String, String> p) {
        User u = user(auth);
        Order o = ownOrder(u, num(p, "order_id", 0));
        Cart c = new Cart();
        c.dispId = o.dispId;
        c.reorder = true;
        for (Line l : o.items) {
            int left = stock.get(l.sellId);
            if (left > 0) put(c, l.sellId, Math.min(l.qty, left));
        }
        if (c.items.isEmpty()) throw new ApiError(UNAVAILABLE, "None of the items of this reservation are available now.");
        u.cart = c;
        return ok("cart", cart(u));
    }

    // ------------------------------------------------------------------ reservations

    /** Turns the cart into a reservation: pickup inside opening hours, a valid phone, items in stock, points for the reward. */
    JsonObject reserve(String auth, Map<String, String> p) {
        User u = user(auth);
        Cart c = u.cart;
        if (c == null || c.items.isEmpty() && (c.rewards.isEmpty() || !c.deals.isEmpty()))
            throw bad("Please add an item to submit your reservation.");
        JsonObject d = dispensaries.get(c.dispId);
        String phone = p.get("phone_number") != null ? p.get("phone_number") : u.phone;
        String digits = phone == null ? "" : phone.replaceAll("\\D", "");
        if (!(digits.length() == 10 || digits.length() == 11 && digits.startsWith("1"))) throw bad("Please enter a valid phone number.");
        long t = now(), pickup = lnum(p, "pickup_at", 0);
        boolean asap = num(p, "is_asap", 0) == 1;
        if (asap) pickup = Math.max(pickup, t);
        else if (pickup == 0) throw bad("Please choose a pickup time.");
        else if (pickup < t - 60) throw bad("The pickup time has already passed.");
        if (!isOpen(d, pickup)) throw new ApiError(WRONG_STATE, s(d, "disp_name") + " is closed at the chosen pickup time.");
        for (Line l : c.items)
            if (stock.get(l.sellId) < l.qty) throw new ApiError(UNAVAILABLE, name(sells.get(l.sellId)) + " is out of stock.");
        int cost = rewardCost(c.rewards);
        if (points(u, c.dispId) < cost) throw new ApiError(NOT_ENOUGH_POINTS, "You do not have enough points for this reward.");
        for (int dealId : c.deals)
            if (!dealActive(deals.get(dealId), d, pickup)) throw new ApiError(UNAVAILABLE, s(deals.get(dealId), "deal_name") + " is not available on the pickup day.");

        Order o = new Order();
        o.id = nextOrder++;
        o.userId = u.id;
        o.dispId = c.dispId;
        o.createdAt = o.updatedAt = t;
        o.pickupAt = pickup;
        long fulfillment = i(d, "fulfillment_time") * 60L;
        o.readyAt = Math.max(t + fulfillment, pickup - fulfillment);
        o.status = "confirmed";
        o.phone = phone;
        o.note = p.get("pickup_note") == null ? "" : p.get("pickup_note");
        o.items = new ArrayList<>(c.items);
        o.deals = new ArrayList<>(c.deals);
        o.rewards = new ArrayList<>(c.rewards);
        for (Line l : o.items) {
            stock.put(l.sellId, stock.get(l.sellId) - l.qty);
            o.price += l.price * l.qty;
        }
        u.points.merge(c.dispId, -cost, Integer::sum);
        if (u.phone == null || u.phone.isEmpty()) u.phone = phone;
        u.cart = null;
        orders.put(o.id, o);
        return ok("order", order(o));
    }

    JsonObject reservation(String auth, int orderId) {
        return ok("order", order(ownOrder(user(auth), orderId)));
    }

    /** type upcoming, past or both; upcoming soonest first, past latest first. */
    JsonObject history(String auth, Map<String, String> p) {
        User u = user(auth);
        String type = p.get("type") == null ? "both" : p.get("type").trim().toLowerCase(Locale.ROOT);
        if (!Arrays.asList("both", "upcoming", "past").contains(type)) throw bad("Unknown reservation type.");
        List<Order> upcoming = new ArrayList<>(), past = new ArrayList<>();
        for (Order o : ordersOf(u)) (isUpcoming(o) ? upcoming : past).add(o);
        upcoming.sort(Comparator.comparingLong(o -> o.pickupAt));
        past.sort(Comparator.comparingLong(o -> -o.pickupAt));
        JsonArray up = new JsonArray(), done = new JsonArray();
        if (!type.equals("past")) for (Order o : upcoming) up.add(order(o));
        if (!type.equals("upcoming")) for (Order o : past) done.add(order(o));
        return ok("upcoming_reservations", up, "past_reservations", done, "total_upcoming", upcoming.size(), "total_past", past.size());
    }

    /** parcel_status canceled (by the buyer) or noshow (will not come); a no-show already set by the dispensary only takes the reason. */
    JsonObject updateStatus(String auth, int orderId, Map<String, String> p) {
        User u = user(auth);
        Order o = ownOrder(u, orderId);
        String status = need(p, "parcel_status", "a status").trim().toLowerCase(Locale.ROOT);
        if (!status.equals("canceled") && !status.equals("noshow")) throw bad("Unknown status: " + status + ".");
        if (isUpcoming(o)) {
            o.status = status;
            o.canceledAt = now();
            for (Line l : o.items) stock.merge(l.sellId, l.qty, Integer::sum);
            u.points.merge(o.dispId, rewardCost(o.rewards), Integer::sum);
        } else if (!(status.equals("noshow") && o.status.equals("noshow"))) {
            throw new ApiError(WRONG_STATE, "This reservation is already " + o.status + ".");
        }
        o.cancelReason = p.get("cancel_reason") == null ? "" : p.get("cancel_reason");
        o.updatedAt = now();
        return ok("order", order(o));
    }

    // ------------------------------------------------------------------ Google Places and Geocoding

    JsonObject autocomplete(Map<String, String> p) {
        // Unlike Google's Place Autocomplete, which searches its own index and ranks the hits,
        // this looks only at the seed places. A place matches when its description contains every
        // word of input, split on spaces and commas, and hits come in seed order. Google's
        // location, radius, types, components and sessiontoken parameters are ignored.
        JsonObject denied = denied(p, "predictions");
        if (denied != null) return denied;
        String input = blankToNull(p.get("input"));
        if (input == null) return obj("status", "INVALID_REQUEST", "error_message", "The input parameter is missing.", "predictions", new JsonArray());
        JsonArray list = new JsonArray();
        for (JsonObject place : objects(data, "places")) {
            String text = description(place).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String token : input.toLowerCase(Locale.ROOT).split("[\\s,]+"))
                all &= text.contains(token);
            // Google also returns at most five predictions. Each one here carries only
            // description, place_id and structured_formatting.main_text, without Google's terms,
            // types, matched_substrings or secondary_text.
            if (all && list.size() < 5)
                list.add(obj("description", description(place), "place_id", s(place, "place_id"),
                        "structured_formatting", obj("main_text", s(place, "name"))));
        }
        return obj("predictions", list, "status", list.size() == 0 ? "ZERO_RESULTS" : "OK");
    }

    /**
     * Only the deprecated placeid parameter is read, not Google's place_id, and fields and
     * language are ignored. The result has the geocoding shape from googleResult, so it lacks the
     * name, place_id and other fields Google's Place Details returns.
     */
    JsonObject placeDetails(Map<String, String> p) {
        JsonObject denied = denied(p, null);
        if (denied != null) return denied;
        String id = blankToNull(p.get("placeid"));
        if (id == null) return obj("status", "INVALID_REQUEST", "error_message", "The placeid parameter is missing.");
        for (JsonObject place : objects(data, "places"))
            if (s(place, "place_id").equals(id)) return obj("result", googleResult(place), "status", "OK");
        return obj("status", "NOT_FOUND", "error_message", "No place has this place id.");
    }

    /** Reverse geocoding: the nearest known place within 50 km of latlng. */
    JsonObject geocode(Map<String, String> p) {
        JsonObject denied = denied(p, "results");
        if (denied != null) return denied;
        String[] latlng = (p.get("latlng") == null ? "" : p.get("latlng")).split(",");
        double lat, lng;
        try {
            lat = Double.parseDouble(latlng[0].trim());
            lng = Double.parseDouble(latlng[1].trim());
        } catch (RuntimeException e) {
            return obj("status", "INVALID_REQUEST", "error_message", "Invalid request. Invalid 'latlng' parameter.", "results", new JsonArray());
        }
        JsonObject nearest = null;
        double best = 50_000;
        for (JsonObject place : objects(data, "places")) {
            double m = meters(lat, lng, d(place, "lat"), d(place, "lng"));
            if (m <= best) {
                best = m;
                nearest = place;
            }
        }
        JsonArray results = new JsonArray();
        if (nearest != null) results.add(googleResult(nearest));
        return obj("results", results, "status", nearest == null ? "ZERO_RESULTS" : "OK");
    }

    // ------------------------------------------------------------------ media

    Upload media(String name) {
        return media.get(name);
    }

    private String saveMedia(String prefix, Upload upload) {
        String ext = upload.filename != null && upload.filename.contains(".") ? upload.filename.substring(upload.filename.lastIndexOf('.')) : "";
        String name = prefix + "-" + (media.size() + 1) + ext.replaceAll("[^.A-Za-z0-9]", "");
        media.put(name, upload);
        return "media/" + name;
    }

    // ------------------------------------------------------------------ JSON shapes of the app's model classes

    private JsonObject profile(User u) {
        return obj("user_id", u.id, "full_name", u.fullName, "email", u.email, "email_verified", "1", "avatar", u.avatar,
                "location_id", u.id, "birthday", u.birthday, "age_verified", u.ageVerified, "phone_number", u.phone, "phone_verified", 0,
                "lat", u.lat, "lng", u.lng, "device", u.device, "blocked_at", 0, "last_login", u.lastLogin, "joined_at", u.joinedAt,
                "status", 1, "is_deleted", 0, "access_token", u.token,
                "push_notification", obj("deals_announcements", u.deals, "reminders", u.reminders),
                "location", obj("lat", u.lat, "lng", u.lng, "city", u.city, "state", u.state, "country", u.country,
                        "zip_code", u.zip, "address_label", u.addressLabel),
                "address_label", u.addressLabel);
    }

    /** A dispensary without its catalog, with its review average, the user's follow and the distance from `from` in meters. */
    private JsonObject dispensary(JsonObject d, User u, double[] from) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : d.entrySet())
            if (!CATALOG_KEYS.contains(e.getKey())) o.add(e.getKey(), e.getValue().deepCopy());
        int id = i(d, "disp_id");
        int count = 0;
        for (Review r : reviews.values()) if (r.dispId == id) count++;
        o.add("avg_review", obj("disp_id", id, "num_of_reviews", count, "avg_rate", averageRate(id)));
        o.addProperty("has_followed", u != null && u.follows.contains(id) ? 1 : 0);
        o.addProperty("distance", from == null ? 0 : Math.round(meters(from, d) * 10) / 10.0);
        return o;
    }

    private JsonObject product(JsonObject p, User u, double[] from, boolean withDispensary) {
        JsonArray variants = variants(p);
        float min = Float.MAX_VALUE, retail = 0;
        int total = 0;
        for (JsonObject v : sellables(p)) {
            if (f(v, "price") < min) {
                min = f(v, "price");
                retail = f(v, "retail_price");
            }
            total += stock.get(i(v, "product_id"));
        }
        JsonObject o = obj("product_id", i(p, "product_id"), "cat_id", i(p, "cat_id"), "disp_id", i(p, "disp_id"), "parent_id", 0,
                "variant_id", 0, "thc_percent", f(p, "thc_percent"), "cbd_percent", f(p, "cbd_percent"), "cbn_percent", f(p, "cbn_percent"),
                "price", min, "retail_price", retail, "description", s(p, "description"), "created_at", started, "updated_at", started,
                "status", 1, "hidden_at", 0, "is_deleted", 0, "images", p.get("images"), "category", category(categories.get(i(p, "cat_id"))),
                "variants", variants, "product_name", s(p, "product_name"), "qty", total, "attr_name", s(p, "attr_name"),
                "vendor_name", s(p, "vendor_name"));
        if (withDispensary) o.add("dispensary", dispensary(dispensaries.get(i(p, "disp_id")), u, from));
        return o;
    }

    private JsonArray variants(JsonObject p) {
        if (!p.has("variants")) return null;
        JsonArray list = new JsonArray();
        for (JsonObject v : objects(p, "variants")) {
            String left = String.valueOf(stock.get(i(v, "product_id")));
            list.add(obj("variant_id", i(v, "variant_id"), "variant_name", s(v, "variant_name"), "price", f(v, "price"),
                    "retail_price", f(v, "retail_price"), "qty", left, "variant_qty", left, "product_id", i(v, "product_id")));
        }
        return list;
    }

    private static JsonObject category(JsonObject c) {
        return obj("cat_id", i(c, "cat_id"), "cat_name", s(c, "cat_name"), "cat_type", i(c, "cat_type"));
    }

    private JsonObject deal(JsonObject deal, User u, double[] from, boolean withDispensary) {
        JsonObject o = obj("deal_id", s(deal, "deal_id"), "disp_id", s(deal, "disp_id"), "deal_cat_id", s(deal, "deal_cat_id"),
                "deal_name", s(deal, "deal_name"), "priority", s(deal, "priority"), "is_hidden", "0", "is_deleted", "0",
                "active_days", deal.get("active_days"));
        if (withDispensary) o.add("dispensary", dispensary(dispensaries.get(i(deal, "disp_id")), u, from));
        return o;
    }

    private static JsonObject reward(JsonObject r, Integer itemId) {
        return obj("reward_id", s(r, "reward_id"), "reward_item_id", itemId == null ? null : String.valueOf(itemId), "disp_id", s(r, "disp_id"),
                "reward_title", s(r, "reward_title"), "description", s(r, "description"), "points", s(r, "points"),
                "actived", s(r, "actived"), "image", s(r, "image"), "out_of_stock", s(r, "out_of_stock"), "is_deleted", "0");
    }

    /** A cart or order line (ItemInCart); its variant carries the product with all variants, for the change dialog. */
    private JsonObject line(Line l, int orderId, int buyerId) {
        Sell s = sells.get(l.sellId);
        JsonObject p = s.product, cat = categories.get(i(p, "cat_id"));
        JsonObject variant = s.variant == null
                ? obj("variant_id", 0, "price", l.price, "retail_price", f(p, "retail_price"), "qty", String.valueOf(l.qty),
                        "variant_qty", String.valueOf(l.qty), "product_id", l.sellId)
                : obj("variant_id", i(s.variant, "variant_id"), "variant_name", s(s.variant, "variant_name"), "price", l.price,
                        "retail_price", f(s.variant, "retail_price"), "qty", String.valueOf(stock.get(l.sellId)),
                        "variant_qty", String.valueOf(stock.get(l.sellId)), "product_id", l.sellId);
        variant.add("product", obj("product_id", i(p, "product_id"), "cat_id", i(p, "cat_id"), "disp_id", i(p, "disp_id"),
                "product_name", s(p, "product_name"), "variants", variants(p)));
        return obj("item_id", l.itemId, "parent_id", i(p, "product_id"), "buyer_id", buyerId, "order_id", orderId,
                "product_id", l.sellId, "product_name", s(p, "product_name"), "checkout_price", l.price * l.qty, "price", l.price,
                "qty", l.qty, "left_qty", orderId == 0 ? stock.get(l.sellId) : l.qty, "disp_id", i(p, "disp_id"), "updated_at", started,
                "status", 1, "is_deleted", 0, "hidden_at", 0, "has_notified", 0, "images", p.get("images"),
                "vendor_name", s(p, "vendor_name"), "cat_type", i(cat, "cat_type"), "category", category(cat), "variant", variant);
    }

    /** The user's cart (Cart), or null when it is empty. */
    private JsonObject cart(User u) {
        Cart c = u.cart;
        if (c == null || c.items.isEmpty() && c.deals.isEmpty() && c.rewards.isEmpty()) {
            u.cart = null;
            return null;
        }
        int points = points(u, c.dispId);
        return obj("items", lines(c.items, 0, u.id), "deals", dealList(c.deals), "reward_items", rewardItems(c.rewards),
                "dispensary", dispensary(dispensaries.get(c.dispId), u, home(u)), "haveItem", true,
                "left_points", String.valueOf(points - rewardCost(c.rewards)), "active_points", String.valueOf(points), "isReorder", c.reorder);
    }

    private JsonObject order(Order o) {
        refresh(o);
        User u = users.get(o.userId);
        return obj("order_id", o.id, "disp_id", o.dispId, "buyer_id", o.userId, "created_at", o.createdAt, "sub_total", o.price,
                "price", o.price, "pickup_from", o.pickupAt, "pickup_to", o.pickupAt + PICKUP_WINDOW, "pickup_at", o.pickupAt,
                "ready_at", o.readyAt, "phone_number", o.phone, "delivered_date", (int) o.deliveredAt, "parcel_status", o.status,
                "cancel_reason", o.cancelReason, "updated_at", o.updatedAt, "order_alpha_id", String.format(Locale.ROOT, "GL%05d", o.id),
                "items", lines(o.items, o.id, o.userId), "dispensary", withMenu(dispensary(dispensaries.get(o.dispId), u, home(u)), u),
                "deals", dealList(o.deals), "canceled_at", o.canceledAt, "is_reviewed", o.reviewed, "pickup_note", o.note,
                "reward_items", rewardItems(o.rewards));
    }

    private JsonObject review(Review r) {
        User author = users.get(r.userId);
        return obj("review_id", r.id, "review_title", r.title, "content", r.content, "reply", r.reply, "created_at", r.createdAt,
                "rate", Math.round((r.quality + r.service + r.atmosphere) / 3f * 10) / 10f, "quality_rate", r.quality,
                "service_rate", r.service, "atmosphere_rate", r.atmosphere,
                "reviewer", obj("user_id", author.id, "full_name", author.fullName, "avatar", author.avatar));
    }

    /**
     * The result has no place_id or types, and its geometry has only location, without the
     * location_type and viewport of Google's results. The formatted_address is always built in US
     * form ending in USA, and all seven address components are always present.
     */
    private JsonObject googleResult(JsonObject place) {
        JsonArray parts = new JsonArray();
        parts.add(component(s(place, "street_number"), s(place, "street_number"), "street_number"));
        parts.add(component(s(place, "route"), s(place, "route"), "route"));
        parts.add(component(s(place, "city"), s(place, "city"), "locality", "political"));
        parts.add(component(s(place, "county"), s(place, "county"), "administrative_area_level_2", "political"));
        parts.add(component(s(place, "state"), s(place, "state_code"), "administrative_area_level_1", "political"));
        parts.add(component(s(place, "country"), s(place, "country_code"), "country", "political"));
        parts.add(component(s(place, "zip"), s(place, "zip"), "postal_code"));
        String address = s(place, "street_number") + " " + s(place, "route") + ", " + s(place, "city") + ", "
                + s(place, "state_code") + " " + s(place, "zip") + ", USA";
        return obj("address_components", parts, "formatted_address", address,
                "geometry", obj("location", obj("lat", d(place, "lat"), "lng", d(place, "lng"))));
    }

    private static JsonObject component(String longName, String shortName, String... types) {
        return obj("long_name", longName, "short_name", shortName, "types", types);
    }

    /** Google's form: "Millennium Park, East Randolph Street, Chicago, IL, USA", or the street address alone. */
    private static String description(JsonObject place) {
        String street = s(place, "street_number") + " " + s(place, "route");
        String head = s(place, "name").equals(street) ? street : s(place, "name") + ", " + s(place, "route");
        return head + ", " + s(place, "city") + ", " + s(place, "state_code") + ", USA";
    }

    /**
     * Any non-blank key is accepted, whereas Google checks that the key is valid and enabled for
     * the API. A missing or blank key gives REQUEST_DENIED, as it does with Google.
     */
    private static JsonObject denied(Map<String, String> p, String listKey) {
        if (blankToNull(p.get("key")) != null) return null;
        JsonObject o = obj("status", "REQUEST_DENIED",
                "error_message", "You must use an API key to authenticate each request to Google Maps Platform APIs.");
        if (listKey != null) o.add(listKey, new JsonArray());
        return o;
    }

    private JsonArray lines(List<Line> lines, int orderId, int buyerId) {
        JsonArray list = new JsonArray();
        for (Line l : lines) list.add(line(l, orderId, buyerId));
        return list;
    }

    private JsonArray dealList(List<Integer> ids) {
        JsonArray list = new JsonArray();
        for (int id : ids) list.add(deal(deals.get(id), null, null, false));
        return list;
    }

    private JsonArray rewardItems(List<int[]> items) {
        JsonArray list = new JsonArray();
        for (int[] r : items) list.add(reward(rewards.get(r[1]), r[0]));
        return list;
    }

    private JsonArray followings(User u, int page) {
        List<Integer> ids = new ArrayList<>(u.follows);
        java.util.Collections.reverse(ids); // latest follow first
        ids.removeIf(id -> !dispensaries.containsKey(id));
        JsonArray list = new JsonArray();
        for (int id : page < 0 ? ids : page(ids, page)) list.add(withMenu(dispensary(dispensaries.get(id), u, home(u)), u));
        return list;
    }

    // ------------------------------------------------------------------ rules

    private User user(String auth) {
        User u = optionalUser(auth);
        if (u == null) throw sessionExpired();
        return u;
    }

    /** The signed-in user named by Authorization: Base64 (URL-safe) of "userId|accessToken"; null without the header. */
    private User optionalUser(String auth) {
        if (auth == null || auth.trim().isEmpty()) return null;
        try {
            String text = new String(Base64.getUrlDecoder().decode(auth.trim()), StandardCharsets.UTF_8);
            int bar = text.indexOf('|');
            User u = users.get(Integer.parseInt(text.substring(0, bar)));
            if (u != null && u.token != null && u.token.equals(text.substring(bar + 1))) return u;
        } catch (RuntimeException ignored) {
            // a header that does not decode is an expired session too
        }
        throw sessionExpired();
    }

    private static ApiError sessionExpired() {
        return new ApiError(SESSION_EXPIRED, "Your session has expired. Please log in again.");
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private void checkZip(String zip) {
        if (!zips.contains(zip)) throw new ApiError(ZIP_NOT_SERVED, "GreenLight does not serve zip code " + zip + " yet.");
    }

    private static void checkEmail(String email) {
        if (!email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw bad("Please enter a valid email.");
    }

    /** "City, ST, zip" as the app builds it (ShareLocationFragment) gives city and state. */
    private static void setAddress(User u, String label) {
        u.addressLabel = label == null ? "" : label;
        String[] parts = u.addressLabel.split("\\s*,\\s*");
        if (parts.length >= 2) {
            u.city = parts[0];
            u.state = parts[1];
        }
    }

    private static int age(long birthday) {
        LocalDate born = Instant.ofEpochSecond(birthday).atZone(ZoneOffset.UTC).toLocalDate();
        return Period.between(born, LocalDate.now(ZoneOffset.UTC)).getYears();
    }

    private List<JsonObject> visibleDispensaries() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject d : dispensaries.values()) if (i(d, "is_hidden") == 0 && i(d, "is_deleted") == 0) list.add(d);
        return list;
    }

    private JsonObject dispensary(int id) {
        JsonObject d = dispensaries.get(id);
        if (d == null || i(d, "is_hidden") != 0 || i(d, "is_deleted") != 0) throw new ApiError(NOT_FOUND, "This dispensary was not found.");
        return d;
    }

    /** The search point: lat/lng when given (0,0 means unknown, as in Dispensary.getDistance), else the user's location. */
    private static double[] origin(Map<String, String> p, User u) {
        double lat = dnum(p, "lat", 0), lng = dnum(p, "lng", 0);
        if (lat != 0 || lng != 0) return new double[]{lat, lng};
        return home(u);
    }

    private static double[] home(User u) {
        return u != null && (u.lat != 0 || u.lng != 0) ? new double[]{u.lat, u.lng} : null;
    }

    private static double meters(double[] from, JsonObject d) {
        return meters(from[0], from[1], d(d, "lat"), d(d, "lng"));
    }

    /** Haversine distance in meters. */
    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6_371_008.8 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /**
     * Whether the dispensary is open at epoch second t. open_times hold seconds after midnight in
     * disp_timezone taken at its raw offset (no daylight saving), as the app reads them
     * (DateTimeUtil.convertTimeFromDefaultToCurrentTimezone); from > to runs past midnight. The
     * closing minute still counts as open, as in StringUtil.getDispensaryStatus(int, int, ...), so
     * 0 to 86340 (23:59) is open all day.
     */
    static boolean isOpen(JsonObject d, long t) {
        long local = localTime(d, t);
        int day = weekday(local);
        int second = (int) Math.floorMod(local, 86400L);
        JsonArray times = d.getAsJsonArray("open_times");
        JsonObject today = times.get(day).getAsJsonObject(), yesterday = times.get((day + 6) % 7).getAsJsonObject();
        int from = i(today, "from_time"), to = i(today, "to_time"), yFrom = i(yesterday, "from_time"), yTo = i(yesterday, "to_time");
        if (yFrom >= 0 && yTo >= 0 && yFrom > yTo && second < yTo + 60) return true;
        if (from < 0 || to < 0) return false;
        return from <= to ? second >= from && second < to + 60 : second >= from;
    }

    /** Epoch second t as seconds in the dispensary's zone, at its raw offset. */
    private static long localTime(JsonObject d, long t) {
        return t + TimeZone.getTimeZone(s(d, "disp_timezone")).getRawOffset() / 1000;
    }

    /** The day of a local time in seconds: 0 = Sunday (1970-01-01 was a Thursday). */
    private static int weekday(long local) {
        return (int) Math.floorMod(Math.floorDiv(local, 86400L) + 4, 7L);
    }

    /** A deal counts on the days it lists (matched by containment in the English day name, like Deal.isOutStock). */
    private static boolean dealActive(JsonObject deal, JsonObject d, long t) {
        String day = DAYS[weekday(localTime(d, t))].toLowerCase(Locale.ROOT);
        for (JsonElement e : deal.getAsJsonArray("active_days"))
            if (day.contains(e.getAsString().toLowerCase(Locale.ROOT))) return true;
        return false;
    }

    /** The lowest price among the product's variants (only those of variantId when > 0) within the price range, or null. */
    private static Float matchingPrice(JsonObject product, int variantId, double minP, double maxP) {
        Float best = null;
        for (JsonObject v : sellables(product)) { // a product without variants has no variant_id
            float price = f(v, "price");
            if ((variantId <= 0 || i(v, "variant_id") == variantId) && price >= minP && price <= maxP && (best == null || price < best))
                best = price;
        }
        return best;
    }

    private static boolean matches(String key, JsonObject o, String... fields) {
        if (key.isEmpty()) return true;
        for (String field : fields) {
            String v = s(o, field);
            if (v != null && v.toLowerCase(Locale.ROOT).contains(key)) return true;
        }
        return false;
    }

    private float averageRate(int dispId) {
        float sum = 0;
        int count = 0;
        for (Review r : reviews.values())
            if (r.dispId == dispId) {
                sum += (r.quality + r.service + r.atmosphere) / 3f;
                count++;
            }
        return count == 0 ? 0 : Math.round(sum / count * 10) / 10f;
    }

    private static void fillReview(Review r, Map<String, String> p) {
        String title = blankToNull(p.get("review_title")), content = blankToNull(p.get("content"));
        if (title == null) throw bad("Please enter a review title.");
        if (content == null) throw bad("Please enter a review comment.");
        int q = num(p, "quality_rate", 0), s = num(p, "service_rate", 0), a = num(p, "atmosphere_rate", 0);
        if (q < 1 || q > 5 || s < 1 || s > 5 || a < 1 || a > 5) throw bad("Please rate quality, service and atmosphere from 1 to 5.");
        r.title = title.trim();
        r.content = content.trim();
        r.quality = q;
        r.service = s;
        r.atmosphere = a;
    }

    private int points(User u, int dispId) {
        return u == null ? 0 : u.points.getOrDefault(dispId, 0);
    }

    private int rewardCost(List<int[]> items) {
        int cost = 0;
        for (int[] r : items) cost += i(rewards.get(r[1]), "points");
        return cost;
    }

    /** The user's cart at this dispensary; a cart at another dispensary is dropped (the app asks first, "Start a New Reservation?"). */
    private Cart cartFor(User u, int dispId) {
        if (u.cart == null || u.cart.dispId != dispId) {
            u.cart = new Cart();
            u.cart.dispId = dispId;
        }
        return u.cart;
    }

    /** Puts qty of a sellable in the cart; for cat_type 1 and 3 a product has one line, so its other lines go. */
    private void put(Cart c, int sellId, int qty) {
        Sell s = sells.get(sellId);
        boolean onePerProduct = i(categories.get(i(s.product, "cat_id")), "cat_type") != 2;
        Line line = null;
        for (Iterator<Line> it = c.items.iterator(); it.hasNext(); ) {
            Line l = it.next();
            if (l.sellId == sellId) line = l;
            else if (onePerProduct && sells.get(l.sellId).product == s.product) it.remove();
        }
        if (line == null) {
            line = new Line();
            line.itemId = nextLine++;
            line.sellId = sellId;
            c.items.add(line);
        }
        line.qty = qty;
        line.price = price(s);
    }

    private Line cartLine(User u, int itemId) {
        if (u.cart != null) for (Line l : u.cart.items) if (l.itemId == itemId) return l;
        throw new ApiError(NOT_FOUND, "This item is no longer in your reservation.");
    }

    private static float price(Sell s) {
        return f(s.variant != null ? s.variant : s.product, "price");
    }

    private static String name(Sell s) {
        return s(s.product, "product_name") + (s.variant != null ? " " + s(s.variant, "variant_name") : "");
    }

    private Order ownOrder(User u, int orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.userId != u.id) throw new ApiError(NOT_FOUND, "This reservation was not found.");
        refresh(o);
        return o;
    }

    private List<Order> ordersOf(User u) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values())
            if (o.userId == u.id) {
                refresh(o);
                list.add(o);
            }
        return list;
    }

    private static boolean isUpcoming(Order o) {
        return o.status.equals("confirmed") || o.status.equals("ready");
    }

    /**
     * The clock moves a reservation on: confirmed becomes ready at ready_at, and one not canceled by
     * the end of its pickup window (pickup_at + 30 min) is completed, which earns one point per whole
     * dollar at a dispensary with rewards.
     */
    private void refresh(Order o) {
        long t = now();
        if (o.status.equals("confirmed") && t >= o.readyAt) {
            o.status = "ready";
            o.updatedAt = o.readyAt;
        }
        if (isUpcoming(o) && t >= o.pickupAt + PICKUP_WINDOW) {
            o.status = "completed";
            o.updatedAt = o.deliveredAt = o.pickupAt + PICKUP_WINDOW;
            if (!o.credited && i(dispensaries.get(o.dispId), "reward_enabled") == 1)
                users.get(o.userId).points.merge(o.dispId, (int) o.price, Integer::sum);
            o.credited = true;
        }
    }

    // ------------------------------------------------------------------ helpers

    private static <T> List<T> page(List<T> list, int page) {
        int from = (int) Math.min((long) page * PAGE_SIZE, list.size());
        return list.subList(from, Math.min(from + PAGE_SIZE, list.size()));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int n = 0; n < keysAndValues.length; n += 2)
            if (keysAndValues[n + 1] != null) o.add((String) keysAndValues[n], GSON.toJsonTree(keysAndValues[n + 1]));
        return o;
    }

    static JsonObject ok(Object... keysAndValues) {
        JsonObject o = obj("code", 0, "message", "OK");
        for (Map.Entry<String, JsonElement> e : obj(keysAndValues).entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    private static JsonObject message(String text) {
        return obj("code", 0, "message", text);
    }

    private static ApiError bad(String message) {
        return new ApiError(BAD_REQUEST, message);
    }

    /** What is sold of a product: its variants, or the product itself when it has none. */
    private static List<JsonObject> sellables(JsonObject p) {
        return p.has("variants") ? objects(p, "variants") : Collections.singletonList(p);
    }

    private static List<JsonObject> objects(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        if (o.has(key)) for (JsonElement e : o.getAsJsonArray(key)) list.add(e.getAsJsonObject());
        return list;
    }

    private static int i(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
    }

    private static float f(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsFloat() : 0;
    }

    private static double d(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsDouble() : 0;
    }

    private static String s(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    private static String blankToNull(String v) {
        return v == null || v.trim().isEmpty() ? null : v;
    }

    private static String need(Map<String, String> p, String key, String what) {
        String v = blankToNull(p.get(key));
        if (v == null) throw bad("Please enter " + what + ".");
        return v;
    }

    private static double parse(String v, String key) {
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw bad("Invalid " + key + ": " + v);
        }
    }

    private static int parseInt(String v, String key) {
        return (int) parse(v, key);
    }

    /** Numbers arrive as form text; Retrofit sends a float such as device_os as "1.0". */
    private static int num(Map<String, String> p, String key, int otherwise) {
        String v = blankToNull(p.get(key));
        return v == null ? otherwise : parseInt(v, key);
    }

    private static long lnum(Map<String, String> p, String key, long otherwise) {
        String v = blankToNull(p.get(key));
        return v == null ? otherwise : (long) parse(v, key);
    }

    private static double dnum(Map<String, String> p, String key, double otherwise) {
        String v = blankToNull(p.get(key));
        return v == null ? otherwise : parse(v, key);
    }

    /** A yyyy-MM-dd date (DateTimeUtil.reformatDate). */
    private static LocalDate date(Map<String, String> p, String key) {
        try {
            return LocalDate.parse(need(p, key, key.replace('_', ' ')).trim());
        } catch (java.time.format.DateTimeParseException e) {
            throw bad("Invalid " + key.replace('_', ' ') + ": " + p.get(key));
        }
    }
}
