// Stand-in for the Galvaria server's API (/api/app/...): in-memory state and answers computed from catalogue.json.
package com.galvaria.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Function;
import java.util.stream.Collectors;

final class Api {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String P = "/api/app/";

    static final class Error extends RuntimeException {
        final int status;
        final JsonObject body;

        Error(int status, String message, String... fields) {
            super(message);
            this.status = status;
            body = o("message", message, "fields", Arrays.asList(fields));
        }

        Error(int status, JsonObject body) {
            super(String.valueOf(body));
            this.status = status;
            this.body = body;
        }
    }

    static final class User {
        int id;
        String email, password, facebookToken;
        final JsonObject fields = new JsonObject();
        final Map<String, Double> credit = new LinkedHashMap<>();
        final List<JsonObject> cards = new ArrayList<>();
        final Set<Integer> dislikes = new LinkedHashSet<>(), follows = new LinkedHashSet<>(), waitlist = new LinkedHashSet<>();
        final Set<String> usedCodes = new HashSet<>(), tags = new HashSet<>();
        long joined;
    }

    static final class Like {
        int id, group;
        User user;
        long time;
    }

    static final class Outing {
        int id, group, event;
        User user;
        long created;
        Long archived;
        JsonObject feedback;
        long feedbackTime;
        final List<Ticket> tickets = new ArrayList<>();
    }

    static final class Ticket {
        int id;
        Outing outing;
        User recipient;
        String state, seats, ref;
        double price;
        int event;
    }

    final String base;
    final JsonObject data;
    final LocalDate today;
    final Map<Integer, JsonObject> groups = new LinkedHashMap<>();
    final Map<Integer, JsonObject> events = new HashMap<>(); // event or performance id -> its data
    final Map<Integer, Integer> eventGroup = new HashMap<>();
    final Map<Integer, Integer> stock = new HashMap<>();
    final Set<String> soldSeats = new HashSet<>(); // "<performance id>:<seat id>"
    final Map<String, User> sessions = new HashMap<>();
    final Map<String, JsonObject> devices = new HashMap<>();
    final Map<String, String> socialTokens = new HashMap<>(); // "facebook:<token>" -> email
    final Map<String, JsonObject> nonces = new HashMap<>();
    final List<User> users = new ArrayList<>();
    final Map<Integer, Like> likes = new LinkedHashMap<>();
    final List<Outing> outings = new ArrayList<>();
    final Map<Integer, Ticket> tickets = new HashMap<>();
    final List<JsonObject> interest = new ArrayList<>();
    boolean acceptPayments;
    private int seq = 1000;

    Api(String base, Path file) throws IOException {
        this.base = base;
        try (Reader r = Files.newBufferedReader(file)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        // Event dates in this stub are not fixed: startOf places each event its catalogue "day"
        // count after this date, so the catalogue moves forward with the day the stub is started,
        // whereas a live catalogue keeps fixed dates.
        today = LocalDate.now(ZoneId.of("Europe/London"));
        for (JsonElement e : data.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject();
            int id = g.get("id").getAsInt();
            groups.put(id, g);
            JsonArray evs = g.has("seating") ? g.getAsJsonObject("seating").getAsJsonArray("performances") : g.getAsJsonArray("events");
            for (JsonElement ev : evs) {
                int eid = ev.getAsJsonObject().get("id").getAsInt();
                events.put(eid, ev.getAsJsonObject());
                eventGroup.put(eid, id);
                if (ev.getAsJsonObject().has("stock")) stock.put(eid, ev.getAsJsonObject().get("stock").getAsInt());
                if (g.has("seating")) {
                    for (JsonElement s : g.getAsJsonObject("seating").getAsJsonArray("sold")) soldSeats.add(eid + ":" + s.getAsString());
                }
            }
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject d = e.getAsJsonObject();
            User u = newUser(d.get("email").getAsString(), d.get("password").getAsString(), "GBP");
            for (String k : new String[]{"first_name", "last_name", "phone_number"}) u.fields.add(k, d.get(k));
            u.credit.put("GBP", d.get("credit").getAsDouble());
        }
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject d = e.getAsJsonObject();
            User u = user(d.get("email").getAsString());
            if (d.has("follows")) for (JsonElement f : d.getAsJsonArray("follows")) u.follows.add(user(f.getAsString()).id);
            if (d.has("outings")) for (JsonElement b : d.getAsJsonArray("outings")) {
                JsonObject ob = b.getAsJsonObject();
                int ev = ob.get("event").getAsInt();
                createOuting(u, Collections.<Object[]>singletonList(new Object[]{ev, Collections.nCopies(ob.get("count").getAsInt(), null)}));
            }
        }
    }

    // ---- JSON helpers

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], kv[i + 1] == null ? JsonNull.INSTANCE : GSON.toJsonTree(kv[i + 1]));
        return j;
    }

    static String s(JsonObject j, String k) {
        return j != null && j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsString() : null;
    }

    static double d(JsonObject j, String k) {
        return j.has(k) && !j.get(k).isJsonNull() ? j.get(k).getAsDouble() : 0;
    }

    static int idOf(String uri) {
        String[] parts = uri.replaceAll("/+$", "").split("/");
        try {
            return Integer.parseInt(parts[parts.length - 1]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    String media(String color, String name) {
        return base + "/media/" + color + "/" + name + ".png";
    }

    // ---- catalogue views

    JsonObject market(String id) {
        for (JsonElement e : data.getAsJsonArray("markets")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("id").getAsString().equals(id)) return m;
        }
        return null;
    }

    JsonObject marketJson(JsonObject m) {
        JsonObject j = m.deepCopy();
        j.addProperty("resource_uri", P + "market/" + s(m, "id") + "/");
        j.addProperty("currency_code", s(m, "currency"));
        j.add("pages", o("faq", base + "/pages/faq", "privacy", base + "/pages/privacy", "terms", base + "/pages/terms"));
        return j;
    }

    String currency(JsonObject g) {
        return s(market(s(g, "market")), "currency");
    }

    ZoneId zone(JsonObject g) {
        return ZoneId.of(s(data.getAsJsonObject("venues").getAsJsonObject(s(g, "venue")), "timezone"));
    }

    ZonedDateTime startOf(int eventId) {
        JsonObject ev = events.get(eventId);
        return today.plusDays(ev.get("day").getAsInt()).atTime(LocalTime.parse(s(ev, "at"))).atZone(zone(groups.get(eventGroup.get(eventId))));
    }

    long start(int eventId) {
        return startOf(eventId).toEpochSecond();
    }

    boolean upcoming(int eventId) {
        return start(eventId) + 3 * 3600 > System.currentTimeMillis() / 1000;
    }

    List<Integer> eventIds(JsonObject g, boolean upcomingOnly) {
        List<Integer> ids = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : eventGroup.entrySet()) {
            if (e.getValue() == g.get("id").getAsInt() && (!upcomingOnly || upcoming(e.getKey()))) ids.add(e.getKey());
        }
        ids.sort(Comparator.comparingLong(this::start).thenComparing(Function.identity()));
        return ids;
    }

    List<JsonObject> sections(JsonObject g) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : g.getAsJsonObject("seating").getAsJsonArray("sections")) l.add(e.getAsJsonObject());
        return l;
    }

    double minPrice(JsonObject g) {
        if (g.has("seating")) return sections(g).stream().mapToDouble(x -> d(x, "price")).min().orElse(0);
        return eventIds(g, true).stream().mapToDouble(i -> d(events.get(i), "price")).min().orElse(0);
    }

    List<String> dates(JsonObject g) {
        return eventIds(g, true).stream().map(i -> startOf(i).toLocalDate().toString()).distinct().collect(Collectors.toList());
    }

    int popularity(JsonObject g) {
        int id = g.get("id").getAsInt();
        return g.get("popularity").getAsInt() + (int) outings.stream().filter(x -> x.group == id).count();
    }

    String money(String cur, double v) {
        return ("EUR".equals(cur) ? "€" : "£") + (v == Math.floor(v) ? String.valueOf((long) v) : String.format("%.2f", v));
    }

    JsonObject eventJson(int id) {
        JsonObject ev = events.get(id), g = groups.get(eventGroup.get(id));
        if (g.has("seating")) {
            return o("resource_uri", P + "event/" + id + "/", "start_time", start(id), "discount_price", minPrice(g), "initial_price", minPrice(g),
                    "available_tickets", availableSeats(id).size(), "seat_description", s(g, "name"), "sellable_item_id", 0);
        }
        String label = "";
        for (JsonElement i : g.getAsJsonArray("items")) {
            if (i.getAsJsonObject().get("id").getAsInt() == ev.get("item").getAsInt()) label = s(i.getAsJsonObject(), "name");
        }
        JsonObject j = o("resource_uri", P + "event/" + id + "/", "start_time", start(id), "discount_price", d(ev, "price"),
                "initial_price", d(ev, "initial"), "initial_price_visible", d(ev, "initial") > d(ev, "price"),
                "available_tickets", Math.max(0, stock.get(id)), "seat_description", label, "sellable_item_id", ev.get("item").getAsInt());
        if (ev.has("expiry_days")) j.addProperty("expiry_time", start(id) + ev.get("expiry_days").getAsLong() * 86400);
        return j;
    }

    List<Outing> reviews(int group) {
        return outings.stream().filter(x -> x.group == group && x.feedback != null && x.feedback.has("event_rating")).collect(Collectors.toList());
    }

    /** A review's rating on the 0-10 scale the app reads; the app posts it 0-4. */
    static double rating(Outing review) {
        return Integer.parseInt(s(review.feedback, "event_rating")) * 2.5;
    }

    JsonObject groupJson(int id, User u) {
        JsonObject g = groups.get(id);
        String cur = currency(g), uri = P + "event_group/" + id + "/";
        JsonObject venue = data.getAsJsonObject("venues").getAsJsonObject(s(g, "venue")).deepCopy();
        venue.add("address_1", venue.get("address1"));
        venue.add("postcode", venue.get("postal_code"));
        JsonObject type = data.getAsJsonObject("types").getAsJsonObject(s(g, "type")).deepCopy();
        type.addProperty("category_slug", s(g, "type"));
        JsonArray media = new JsonArray();
        int n = 0;
        for (JsonElement c : g.getAsJsonArray("colors")) media.add(o("url", media(c.getAsString(), "g" + id + "-" + n++), "gradient_color", c.getAsString()));
        JsonArray like = new JsonArray();
        if (u != null) likes.values().stream().filter(l -> l.user == u && l.group == id).forEach(l -> like.add(P + "deal_like/" + l.id + "/"));
        List<Outing> rev = reviews(id);
        double rating = rev.stream().mapToDouble(Api::rating).average().orElse(0);
        JsonObject j = o("resource_uri", uri, "name", s(g, "name"), "tagline", s(g, "tagline"), "description", s(g, "description"),
                "quote", s(g, "quote"), "quote_author", s(g, "quote_author"), "offer_text", s(g, "offer_text"), "list_overlay_text", "waitlist".equals(s(g, "action")) ? s(g, "cta_text") : null,
                "website_url", base + "/event/g/" + s(g, "slug"), "action", g.has("action") ? s(g, "action") : "book",
                "action_link", s(g, "action_link"), "cta_text", s(g, "cta_text"), "currency_code", cur,
                "price_summary", "From " + money(cur, minPrice(g)), "event_type", type, "venues", Arrays.asList(venue),
                "filter_values", o("filter_date", dates(g)), "media", media, "deal_like", like,
                "flags", g.has("flags") ? g.get("flags") : new JsonArray(), "purchase_type", s(g, "purchase_type"),
                "prevent_basket", g.has("prevent_basket") && g.get("prevent_basket").getAsBoolean(),
                "feedback", o("resource_uri", uri + "feedback/", "comment_count", rev.size(), "rating", rating),
                "sellable_item_groups", new JsonArray());
        if (g.has("sweetener")) {
            JsonObject sw = g.getAsJsonObject("sweetener").deepCopy();
            sw.addProperty("image", media("FFC107", "sweetener-" + id));
            sw.addProperty("image_needs_rounding", true);
            j.add("sweetener", sw);
        }
        if (g.has("seating")) {
            j.add("performances", o("objects", new JsonArray()));
            j.add("seatmap", o("resource_uri", P + "seatmap/" + id + "/", "url", base + "/seatmap/" + id + ".svg"));
        } else {
            JsonArray evs = new JsonArray();
            eventIds(g, true).forEach(e -> evs.add(eventJson(e)));
            j.add("events", evs);
            j.add("sellable_item_groups", GSON.toJsonTree(Arrays.asList(o("render", "inline", "name", "Tickets", "description", "", "sellable_items", g.get("items")))));
        }
        return j;
    }

    // ---- seats

    List<JsonObject> availableSeats(int perf) {
        List<JsonObject> l = new ArrayList<>();
        JsonObject g = groups.get(eventGroup.get(perf));
        for (JsonObject sec : sections(g)) {
            for (JsonElement row : sec.getAsJsonArray("rows")) {
                for (int n = 1; n <= sec.get("seats").getAsInt(); n++) {
                    String id = s(sec, "id") + "-" + row.getAsString() + "-" + n;
                    if (soldSeats.contains(perf + ":" + id)) continue;
                    String price = String.format("%.2f", d(sec, "price"));
                    l.add(o("seat_id", id, "seat_label", row.getAsString() + n, "token", perf + ":" + id, "face_value", price, "sell_price", price,
                            "section", s(sec, "id"), "restricted_view", sec.has("restricted_view")));
                }
            }
        }
        return l;
    }

    static final String[] PALETTE = {"#E91E63", "#3F51B5", "#009688", "#FF9800", "#9C27B0"};

    JsonObject availability(int perf) {
        JsonObject g = groups.get(eventGroup.get(perf));
        List<JsonObject> free = availableSeats(perf);
        JsonArray secs = new JsonArray();
        List<Double> prices = new ArrayList<>();
        for (JsonObject sec : sections(g)) {
            JsonArray blocks = new JsonArray(); // one per run of free seats next to each other in a row: a sold seat ends a block
            for (JsonElement row : sec.getAsJsonArray("rows")) {
                JsonArray seats = new JsonArray();
                int last = -1;
                for (JsonObject x : free) {
                    String id = s(x, "seat_id");
                    if (!id.startsWith(s(sec, "id") + "-" + row.getAsString() + "-")) continue;
                    int n = Integer.parseInt(id.substring(id.lastIndexOf('-') + 1));
                    if (n != last + 1 && seats.size() > 0) {
                        blocks.add(seatBlock(perf, sec, seats));
                        seats = new JsonArray();
                    }
                    seats.add(x);
                    last = n;
                }
                if (seats.size() > 0) blocks.add(seatBlock(perf, sec, seats));
            }
            if (blocks.size() == 0) continue;
            if (!prices.contains(d(sec, "price"))) prices.add(d(sec, "price"));
            secs.add(o("section_id", s(sec, "id"), "section_label", s(sec, "label"), "seat_blocks", blocks));
        }
        JsonArray legend = new JsonArray();
        for (int i = 0; i < prices.size(); i++) legend.add(o("price", prices.get(i), "color", PALETTE[i % PALETTE.length]));
        return o("objects", secs, "colors_legend", legend);
    }

    JsonObject seatBlock(int perf, JsonObject sec, JsonArray seats) {
        return o("event_uri", P + "event/" + perf + "/", "price", d(sec, "price"), "initial_price", d(sec, "price"),
                "initial_price_visible", false, "restricted_view", sec.has("restricted_view"), "rules", o("allow_single", false), "seats", seats);
    }

    JsonObject performances(JsonObject g, Map<String, String> q) {
        JsonArray objs = new JsonArray();
        for (int perf : eventIds(g, true)) {
            if (!startOf(perf).toLocalDate().toString().equals(q.get("page_start"))) continue;
            JsonObject av = availability(perf);
            int left = availableSeats(perf).size();
            double min = availableSeats(perf).stream().mapToDouble(x -> Double.parseDouble(s(x, "sell_price"))).min().orElse(minPrice(g));
            objs.add(o("start_time", start(perf), "min_price", min, "availability", P + "performance/" + perf + "/availability/",
                    "availability_inline", "y".equals(q.get("try_inline_availability")) ? av : null,
                    "availability_info", left == 0 ? "Sold out" : left + " seats left"));
        }
        return o("objects", objs);
    }

    // ---- collections and search

    static String url(String v, boolean decode) {
        try {
            return decode ? URLDecoder.decode(v, "UTF-8") : URLEncoder.encode(v, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i), url(kv.substring(i + 1), true));
        }
        return m;
    }

    boolean visible(int id, User u, String market) {
        return groups.containsKey(id) && market.equals(s(groups.get(id), "market")) && (u == null || !u.dislikes.contains(id));
    }

    List<Integer> collectionGroups(JsonObject c, String market) {
        List<Integer> ids = new ArrayList<>();
        for (JsonObject g : groups.values()) {
            int id = g.get("id").getAsInt();
            boolean in = c.has("groups") ? false
                    : c.has("category") ? s(c, "category").equals(s(g, "type"))
                    : c.has("days") ? eventIds(g, true).stream().anyMatch(e -> startOf(e).toLocalDate().isBefore(today.plusDays(c.get("days").getAsInt())))
                    : c.has("max_price") ? minPrice(g) <= d(c, "max_price") : true;
            if (in) ids.add(id);
        }
        if (c.has("groups")) for (JsonElement e : c.getAsJsonArray("groups")) ids.add(e.getAsInt());
        ids.removeIf(i -> !market.equals(s(groups.get(i), "market")));
        return ids;
    }

    long matches(int id, String term) {
        JsonObject g = groups.get(id);
        String venue = s(data.getAsJsonObject("venues").getAsJsonObject(s(g, "venue")), "name");
        String hay = (s(g, "name") + " " + s(g, "description") + " " + s(g, "tagline") + " " + venue + " " + s(g, "type")).toLowerCase();
        return Arrays.stream(term.toLowerCase().split("\\s+")).filter(hay::contains).count();
    }

    int band(double price) {
        return price == 0 ? 0 : price < 15 ? 1 : price <= 30 ? 2 : 3;
    }

    List<Integer> filter(List<Integer> ids, Map<String, String> q, String coords) {
        List<Integer> l = new ArrayList<>(ids);
        String term = q.getOrDefault("term", "").trim();
        if (!term.isEmpty()) l.removeIf(i -> matches(i, term) == 0);
        if (q.containsKey("filter_date") && !q.get("filter_date").isEmpty()) {
            List<String> want = Arrays.asList(q.get("filter_date").split(","));
            l.removeIf(i -> Collections.disjoint(dates(groups.get(i)), want));
        }
        if (q.containsKey("filter_price") && !q.get("filter_price").isEmpty()) {
            List<String> want = Arrays.asList(q.get("filter_price").split(","));
            l.removeIf(i -> !want.contains(String.valueOf(band(minPrice(groups.get(i))))));
        }
        String sort = q.getOrDefault("sort_by", "best_match");
        if (sort.equals("price")) l.sort(Comparator.comparingDouble(i -> minPrice(groups.get(i))));
        if (sort.equals("popularity")) l.sort(Comparator.comparingInt(i -> -popularity(groups.get(i))));
        if (sort.equals("distance") && coords != null) {
            String[] c = coords.split(",");
            double lat = Double.parseDouble(c[0].trim()), lng = Double.parseDouble(c[1].trim());
            l.sort(Comparator.comparingDouble(i -> {
                JsonObject v = data.getAsJsonObject("venues").getAsJsonObject(s(groups.get(i), "venue"));
                return Math.pow(d(v, "latitude") - lat, 2) + Math.pow((d(v, "longitude") - lng) * Math.cos(Math.toRadians(lat)), 2);
            }));
        }
        if (sort.equals("best_match") && !term.isEmpty()) l.sort(Comparator.comparingLong(i -> -matches(i, term)));
        return l;
    }

    JsonArray filters(Map<String, String> q, String cur) {
        List<String> dates = Arrays.asList(q.getOrDefault("filter_date", "").split(","));
        List<String> prices = Arrays.asList(q.getOrDefault("filter_price", "").split(","));
        JsonArray days = new JsonArray();
        for (int i = 0; i < 14; i++) {
            String v = today.plusDays(i).toString();
            days.add(o("key", "filter_date", "label", today.plusDays(i).format(DateTimeFormatter.ofPattern("EEE d MMM", Locale.UK)), "value", v,
                    "type", "default", "selected", dates.contains(v)));
        }
        JsonArray dateOpts = new JsonArray();
        boolean picked = dates.stream().anyMatch(v -> !v.isEmpty() && !v.equals(today.toString()) && !v.equals(today.plusDays(1).toString())); // a day no chip offers
        dateOpts.add(o("key", "filter_date", "label", "Today", "value", today.toString(), "type", "default", "selected", !picked && dates.contains(today.toString())));
        dateOpts.add(o("key", "filter_date", "label", "Tomorrow", "value", today.plusDays(1).toString(), "type", "default", "selected", !picked && dates.contains(today.plusDays(1).toString())));
        dateOpts.add(o("key", "filter_date", "label", "Pick dates", "value", "", "type", "date_picker", "selected", picked, "options", days));
        String[] labels = {"Free", "Under " + money(cur, 15), money(cur, 15) + " to " + money(cur, 30), "Over " + money(cur, 30)};
        JsonArray priceOpts = new JsonArray();
        for (int i = 0; i < 4; i++) priceOpts.add(o("key", "filter_price", "label", labels[i], "value", String.valueOf(i), "type", "default", "selected", prices.contains(String.valueOf(i))));
        JsonArray f = new JsonArray();
        f.add(o("key", "filter_date", "label", "When", "text", "Any time", "type", "default", "options", dateOpts));
        f.add(o("key", "filter_price", "label", "Price", "text", "Any price", "type", "default", "options", priceOpts));
        return f;
    }

    JsonObject sorting(Map<String, String> q) {
        String sel = q.getOrDefault("sort_by", "best_match");
        JsonArray opts = new JsonArray();
        for (String[] s : new String[][]{{"best_match", "Best match"}, {"popularity", "Popular"}, {"price", "Price"}, {"distance", "Nearest"}}) {
            opts.add(o("id", s[0], "label", s[1], "value", s[0], "selected", s[0].equals(sel), "requires_location", s[0].equals("distance")));
        }
        return o("key", "sort_by", "label", "Sort by", "options", opts);
    }

    JsonObject page(String path, JsonObject out, List<JsonObject> items, Map<String, String> q) {
        int size = q.containsKey("page_size") ? Integer.parseInt(q.get("page_size")) : 10;
        int pg = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
        JsonArray a = new JsonArray();
        items.stream().skip((long) (pg - 1) * size).limit(size).forEach(a::add);
        out.add("items", a);
        if ((long) pg * size < items.size()) {
            Map<String, String> next = new LinkedHashMap<>(q);
            next.put("page", String.valueOf(pg + 1));
            next.put("page_size", String.valueOf(size));
            out.addProperty("next_page", path + "?" + next.entrySet().stream()
                    .map(e -> e.getKey() + "=" + url(e.getValue(), false)).collect(Collectors.joining("&")));
        }
        return out;
    }

    static List<String> preselected(Map<String, String> q) {
        return q.containsKey("filter_date") ? Arrays.asList(q.get("filter_date").split(",")) : new ArrayList<>();
    }

    JsonObject groupItem(int id, User u) {
        return o("event_group", groupJson(id, u));
    }

    JsonObject collection(String slug, Map<String, String> q, User u, String market, String coords) {
        String path = P + "collection/" + slug + "/", cur = s(market(market), "currency");
        JsonObject c = slug.equals("wishlist") ? o("title", "Favourites") : data.getAsJsonObject("collections").getAsJsonObject(slug);
        if (c == null) throw new Error(404, "Collection not found");
        JsonObject out = o("resource_uri", path, "title", s(c, "title"), "filters", filters(q, cur), "sorting", sorting(q),
                "preselected_dates", preselected(q));
        List<JsonObject> items = new ArrayList<>();
        if (c.has("items")) {
            for (JsonElement e : c.getAsJsonArray("items")) {
                JsonObject it = e.getAsJsonObject();
                if (it.has("group")) {
                    if (visible(it.get("group").getAsInt(), u, market)) items.add(groupItem(it.get("group").getAsInt(), u));
                } else if (it.has("carousel")) {
                    String sub = s(it, "carousel");
                    JsonObject sc = data.getAsJsonObject("collections").getAsJsonObject(sub);
                    JsonArray ci = new JsonArray();
                    collectionGroups(sc, market).stream().filter(i -> visible(i, u, market)).forEach(i -> ci.add(groupItem(i, u)));
                    items.add(o("carousel", o("resource_uri", P + "collection/" + sub + "/", "title", s(sc, "title"), "icon", media("3F51B5", "icon-" + sub),
                            "full_collection", P + "collection/" + sub + "/", "items", ci)));
                } else if (it.has("collection_link") || it.has("usecase_link")) {
                    String k = it.has("collection_link") ? "collection_link" : "usecase_link";
                    JsonObject l = it.getAsJsonObject(k).deepCopy();
                    String sub = s(l, "collection");
                    l.addProperty("collection", P + "collection/" + sub + "/");
                    l.addProperty("icon", media("FFFFFF", "icon-" + sub));
                    if (k.equals("usecase_link")) l.addProperty("image", media("880E4F", "usecase-" + sub));
                    items.add(o(k, l));
                } else if (it.has("text_block")) {
                    JsonObject t = it.getAsJsonObject("text_block").deepCopy();
                    t.addProperty("image", media("3F51B5", "text-" + s(t, "image")));
                    items.add(o("text_block", t));
                } else {
                    items.add(it);
                }
            }
        } else {
            List<Integer> ids = slug.equals("wishlist") ? likes.values().stream().filter(l -> l.user == u).map(l -> l.group).distinct().collect(Collectors.toList())
                    : collectionGroups(c, market);
            ids.removeIf(i -> !groups.containsKey(i) || u != null && u.dislikes.contains(i));
            filter(ids, q, coords).forEach(i -> items.add(groupItem(i, u)));
        }
        return page(path, out, items, q);
    }

    JsonArray suggestions(String text) {
        JsonArray a = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("suggestions")) {
            JsonObject sg = e.getAsJsonObject();
            if (text == null || s(sg, "label").toLowerCase().contains(text.toLowerCase()) || s(sg, "value").contains(text.toLowerCase())) {
                a.add(o("label", s(sg, "label"), "value", s(sg, "value"), "icon", media("9E9E9E", "suggest-" + s(sg, "value").replace(' ', '-'))));
            }
        }
        return a;
    }

    JsonObject search(Map<String, String> q, User u, String market, String coords) {
        String cur = s(market(market), "currency");
        JsonObject out = o("resource_uri", P + "search/", "filters", filters(q, cur), "sorting", sorting(q), "preselected_dates", preselected(q));
        if (q.containsKey("suggest")) {
            out.add("suggestions", suggestions(q.get("suggest").trim()));
            out.add("items", new JsonArray());
            return out;
        }
        out.add("suggestions", suggestions(null));
        if (q.isEmpty()) {
            out.add("items", new JsonArray());
            return out;
        }
        List<Integer> ids = groups.keySet().stream().filter(i -> visible(i, u, market)).collect(Collectors.toList());
        List<JsonObject> items = filter(ids, q, coords).stream().map(i -> groupItem(i, u)).collect(Collectors.toList());
        return page(P + "search/", out, items, q);
    }

    JsonObject appDict(String url) {
        if (url.startsWith("yplan://")) { // the app's own links: yplan://<event|collection|booking>/<id>
            String[] p = url.substring(8).replaceAll("[?#].*", "").split("/");
            String key = p.length != 2 ? null : p[0].equals("event") ? "event_id" : p[0].equals("collection") ? "collection" : p[0].equals("booking") ? "outing_id" : null;
            if (key == null) throw new Error(404, "No app page for this link");
            return o(key, p[1]);
        }
        String path = url.replaceFirst("^[a-zA-Z]+://[^/]*", "").replaceAll("[?#].*", "").replaceAll("/+$", "");
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("web_paths").entrySet()) {
            if (!path.startsWith(e.getKey()) || path.length() == e.getKey().length()) continue;
            String v = path.substring(e.getKey().length()), key = e.getValue().getAsString();
            if (v.contains("/")) continue;
            if (key.equals("group_id")) {
                for (JsonObject g : groups.values()) if (s(g, "slug").equals(v) || s(g, "id").equals(v)) return o("group_id", s(g, "id"));
            } else if (key.equals("event_id") ? events.containsKey(idOf(v)) : data.getAsJsonObject("collections").has(v)) {
                return o(key, v);
            }
        }
        throw new Error(404, "No app page for this link");
    }

    // ---- users, sessions, devices

    User newUser(String email, String password, String cur) {
        User u = new User();
        u.id = users.size() + 1;
        u.email = email;
        u.password = password;
        u.credit.put(cur, 0.0);
        u.joined = System.currentTimeMillis() / 1000;
        for (String k : new String[]{"free_deal_notifications", "friends_notifications", "newsletter_emails", "reward_emails", "reward_notifications", "special_deal_notifications"}) {
            u.fields.addProperty("setting_receive_" + k, true);
        }
        users.add(u);
        return u;
    }

    User user(String email) {
        return users.stream().filter(x -> x.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    JsonObject profile(User u) {
        String first = s(u.fields, "first_name"), last = s(u.fields, "last_name");
        String name = first == null || first.isEmpty() ? u.email.substring(0, u.email.indexOf('@')) : first + (last == null || last.isEmpty() ? "" : " " + last);
        return o("name", name, "image", media("00897B", "profile-" + u.id), "resource_uri", P + "profile/" + u.id + "/");
    }

    JsonObject customer(User u) {
        JsonObject c = u.fields.deepCopy();
        String cur = u.credit.keySet().iterator().next();
        c.addProperty("email", u.email);
        c.addProperty("facebook_token", u.facebookToken);
        c.add("credit_card", GSON.toJsonTree(u.cards));
        c.add("credit_balance", o("currency_code", cur, "balances", u.credit));
        c.add("profile", profile(u));
        c.addProperty("profile_image", media("00897B", "profile-" + u.id));
        c.addProperty("following", u.follows.size());
        c.addProperty("is_staff", false);
        c.addProperty("invite_code", "GALV" + (1000 + u.id));
        c.addProperty("invite_code_currency_code", cur);
        c.addProperty("invitee_credits", 5.0);
        c.addProperty("invitor_credits", 5.0);
        c.addProperty("credits", u.credit.get(cur));
        c.addProperty("resource_uri", P + "customer/" + u.id + "/");
        return c;
    }

    JsonObject session(String key) {
        return sessions.containsKey(key) ? o("api_key", key, "customer", customer(sessions.get(key))) : null;
    }

    String newSession(User u) {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, u);
        return key;
    }

    JsonObject device(String uuid, String key) {
        JsonObject dev = devices.computeIfAbsent(String.valueOf(uuid), k -> o("market", "london"));
        return o("resource_uri", P + "device/me/", "selected_market", marketJson(market(s(dev, "market"))), "session", session(key),
                "token", s(dev, "token"), "tracked_properties", o("market", s(dev, "market")));
    }

    JsonObject login(JsonObject b, String uuid) {
        String method = String.valueOf(s(b, "method")).toLowerCase(), email = s(b, "email"), token = s(b, "token");
        User u;
        if (method.equals("email")) {
            u = email == null ? null : user(email.trim());
            if (u == null) throw new Error(400, "No account with this email", "email");
            if (!u.password.equals(s(b, "password"))) throw new Error(400, "Wrong password", "password");
        } else if (method.equals("email_create")) {
            if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Error(400, "Enter a valid email", "email");
            if (user(email.trim()) != null) throw new Error(400, "An account with this email already exists", "email");
            if (s(b, "password") == null || s(b, "password").isEmpty()) throw new Error(400, "Enter a password", "password");
            u = newUser(email.trim(), s(b, "password"), s(market(s(device(uuid, null).getAsJsonObject("selected_market"), "id")), "currency"));
            for (String k : new String[]{"first_name", "last_name"}) if (b.has(k)) u.fields.add(k, b.get(k));
        } else if (method.equals("google") && token != null && token.startsWith("google-token:")) {
            // This stub takes the account email straight from the text after "google-token:" and
            // creates the account if it is new; it makes no check with Google, which a real
            // sign-in verifies tokens against.
            String account = token.substring("google-token:".length());
            u = user(account) != null ? user(account) : newUser(account, UUID.randomUUID().toString(), "GBP");
        } else if (method.equals("facebook") && token != null) {
            String mail = socialTokens.get("facebook:" + token);
            u = mail != null ? user(mail) : users.stream().filter(x -> token.equals(x.facebookToken)).findFirst().orElse(null);
            if (u == null) throw new Error(400, "Facebook login failed");
            u.facebookToken = token;
        } else {
            throw new Error(400, "Login failed");
        }
        String key = newSession(u);
        return o("api_key", key, "apiKey", key, "customer", customer(u));
    }

    JsonObject patchCustomer(User u, JsonObject b) {
        if (b.has("email")) {
            String e = s(b, "email");
            if (e == null || !e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Error(400, "Enter a valid email", "email");
            User other = user(e);
            if (other != null && other != u) throw new Error(400, "An account with this email already exists", "email");
            u.email = e;
        }
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            if (e.getKey().equals("facebook_token")) u.facebookToken = s(b, "facebook_token");
            else if (e.getKey().matches("first_name|last_name|phone_number|setting_receive_\\w+")) u.fields.add(e.getKey(), e.getValue());
        }
        return customer(u);
    }

    // ---- bookings and tickets

    double price(int event, String seatId) {
        JsonObject g = groups.get(eventGroup.get(event));
        if (!g.has("seating")) return d(events.get(event), "price");
        return sections(g).stream().filter(x -> seatId.startsWith(s(x, "id") + "-")).mapToDouble(x -> d(x, "price")).findFirst().orElse(0);
    }

    @SuppressWarnings("unchecked")
    Outing createOuting(User u, List<Object[]> lines) { // {event id, seat ids or nulls}
        Outing out = new Outing();
        out.id = ++seq;
        out.user = u;
        out.event = (Integer) lines.get(0)[0];
        out.group = eventGroup.get(out.event);
        out.created = System.currentTimeMillis() / 1000;
        JsonObject g = groups.get(out.group);
        for (Object[] l : lines) {
            int event = (Integer) l[0];
            if (stock.containsKey(event)) stock.merge(event, -((List<String>) l[1]).size(), Integer::sum);
            for (String seat : (List<String>) l[1]) {
                Ticket t = new Ticket();
                t.id = ++seq;
                t.outing = out;
                t.event = event;
                t.state = g.has("shareable") && !g.get("shareable").getAsBoolean() ? "unshareable" : "shareable";
                t.ref = "GV" + out.id + "-" + t.id;
                t.price = price(event, seat);
                if (seat != null) {
                    t.seats = availableSeats(event).stream().filter(x -> s(x, "seat_id").equals(seat)).map(x -> s(x, "seat_label")).findFirst().orElse(seat);
                    soldSeats.add(event + ":" + seat);
                }
                out.tickets.add(t);
                tickets.put(t.id, t);
            }
        }
        outings.add(out);
        return out;
    }

    Long archivedTime(Outing x) {
        if (x.archived != null) return x.archived;
        long end = start(x.event) + 3 * 3600;
        return end < System.currentTimeMillis() / 1000 ? end : null;
    }

    JsonObject ticketJson(Ticket t, User viewer) {
        boolean mine = t.outing.user == viewer;
        String status = t.state.equals("shareable") || t.state.equals("unshareable") ? t.state
                : t.state.equals("share_requested") ? (mine ? "share_requested" : "claimable") : (mine ? "shared" : "claimed");
        User other = mine ? t.recipient : t.outing.user;
        JsonObject g = groups.get(t.outing.group);
        JsonObject ev = eventJson(t.event);
        return o("resource_uri", P + "ticket/" + t.id + "/", "title", s(g, "name"), "subtitle", s(ev, "seat_description"), "price", t.price,
                "currency_code", currency(g), "seats", t.seats, "reference", t.ref, "expiry_time", ev.has("expiry_time") ? ev.get("expiry_time") : null,
                "barcode_url", base + "/barcode/" + t.ref + ".png", "sharing_status", status,
                "sharing_text", other == null ? null : (mine ? "Sent to " : "From ") + s(profile(other), "name"),
                "sharing_profile", other == null ? null : profile(other));
    }

    JsonObject bookingJson(Outing x, User viewer) {
        List<Ticket> ts = x.user == viewer ? x.tickets : x.tickets.stream().filter(t -> t.recipient == viewer).collect(Collectors.toList());
        Map<Integer, JsonArray> byEvent = new LinkedHashMap<>();
        ts.forEach(t -> byEvent.computeIfAbsent(t.event, k -> new JsonArray()).add(ticketJson(t, viewer)));
        Long archived = archivedTime(x);
        boolean ended = start(x.event) + 3 * 3600 < System.currentTimeMillis() / 1000;
        return o("resource_uri", P + "outing/" + x.id + "/", "start_time", start(x.event), "event_group", groupJson(x.group, viewer),
                "redeem_instructions", s(groups.get(x.group), "redeem_instructions"), "feedback", x.feedback,
                "require_feedback", x.user == viewer && ended && x.feedback == null, "ticket_count", ts.size(),
                "ticket_groups", byEvent.entrySet().stream().map(e -> o("event", eventJson(e.getKey()), "tickets", e.getValue())).collect(Collectors.toList()), "archived_time", archived, "can_archive", x.user == viewer);
    }

    JsonObject bookings(User u) {
        List<Outing> mine = outings.stream().filter(x -> x.user == u || x.tickets.stream().anyMatch(t -> t.recipient == u)).collect(Collectors.toList());
        mine.sort(Comparator.comparing((Outing x) -> archivedTime(x) != null).thenComparingLong(x -> archivedTime(x) == null ? start(x.event) : -start(x.event)));
        JsonArray a = new JsonArray();
        mine.forEach(x -> a.add(bookingJson(x, u)));
        return o("objects", a);
    }

    JsonObject book(User u, JsonObject b) {
        JsonArray tgs = b.has("ticket_groups") ? b.getAsJsonArray("ticket_groups") : new JsonArray();
        if (tgs.size() == 0) throw new Error(400, "Choose at least one ticket");
        Integer group = null;
        double subtotal = 0;
        List<Object[]> lines = new ArrayList<>(); // {event, seats}
        for (JsonElement e : tgs) {
            JsonObject tg = e.getAsJsonObject();
            int ev = idOf(String.valueOf(s(tg, "event")));
            if (!events.containsKey(ev) || !upcoming(ev)) throw new Error(400, "This event is no longer available");
            if (group != null && group != eventGroup.get(ev)) throw new Error(400, "Book one event at a time");
            group = eventGroup.get(ev);
            int count = tg.has("ticket_count") ? tg.get("ticket_count").getAsInt() : 0;
            List<String> seats = new ArrayList<>();
            if (groups.get(group).has("seating")) {
                Set<String> free = availableSeats(ev).stream().map(x -> s(x, "seat_id")).collect(Collectors.toSet());
                for (JsonElement st : tg.has("seats") ? tg.getAsJsonArray("seats") : new JsonArray()) seats.add(s(st.getAsJsonObject(), "seat_id"));
                if (seats.isEmpty() || seats.size() != count || new HashSet<>(seats).size() != seats.size() || !free.containsAll(seats)) {
                    throw new Error(400, "Sorry, some of those seats have just been taken");
                }
                for (String st : seats) subtotal += price(ev, st);
            } else {
                int left = stock.get(ev);
                if (count <= 0 || count > left) throw new Error(400, left <= 0 ? "Sorry, this event has sold out" : "Sorry, only " + left + " tickets left");
                seats.addAll(Collections.nCopies(count, null));
                subtotal += count * price(ev, null);
            }
            lines.add(new Object[]{ev, seats});
        }
        String cur = currency(groups.get(group));
        double credit = d(b, "credit_amount"), pay = d(b, "payment_amount");
        if (credit > u.credit.getOrDefault(cur, 0.0) + 0.005) throw new Error(400, "You don't have enough credit");
        if (Math.abs(credit + pay - subtotal) > 0.01) throw new Error(400, "The price has changed, please try again");
        if (pay > 0.005) {
            String card = s(b, "credit_card"), nonce = s(b, "nonce");
            boolean hasCard = card != null && u.cards.stream().anyMatch(c -> card.equals(s(c, "resource_uri")));
            if (!hasCard && (nonce == null || nonce.isEmpty())) throw new Error(400, "Please add a payment card", "credit_card");
            // No card is charged in this stub. Once a saved card or a nonce is present, the
            // payment outcome depends only on acceptPayments, whereas a real payment is settled
            // through the card processor.
            if (!acceptPayments) throw new Error(400, "Your payment was declined. Please check your card details or use another card.");
        }
        if (credit > 0) u.credit.merge(cur, -credit, Double::sum);
        return bookingJson(createOuting(u, lines), u);
    }

    Outing outing(User u, String uri) {
        int id = idOf(String.valueOf(uri));
        return outings.stream().filter(x -> x.id == id && x.user == u).findFirst().orElse(null);
    }

    static JsonArray bulkItems(JsonElement body) {
        if (body.isJsonArray()) return body.getAsJsonArray();
        JsonObject b = body.getAsJsonObject();
        return b.has("items") ? b.getAsJsonArray("items") : b.has("objects") ? b.getAsJsonArray("objects") : new JsonArray();
    }

    JsonArray bulkPatch(User u, JsonElement body) {
        JsonArray out = new JsonArray();
        for (JsonElement e : bulkItems(body)) {
            JsonObject it = e.getAsJsonObject();
            Outing x = outing(u, s(it, "resource_uri"));
            if (x == null) {
                out.add(o("code", 404, "error_content", o("message", "Booking not found")));
                continue;
            }
            boolean archive = it.has("archive") && it.get("archive").getAsBoolean();
            x.archived = archive ? Long.valueOf(System.currentTimeMillis() / 1000) : null;
            out.add(o("code", 200, "content", bookingJson(x, u)));
        }
        return out;
    }

    JsonObject patchTicket(User u, int id, JsonObject b) {
        Ticket t = tickets.get(id);
        if (t == null || t.outing.user != u && t.recipient != u) throw new Error(404, "Ticket not found");
        String to = String.valueOf(s(b, "sharing_status"));
        boolean owner = t.outing.user == u;
        if (owner && t.state.equals("shareable") && to.equals("share_requested")) {
            User r = users.stream().filter(x -> s(profile(x), "resource_uri").equals(s(b, "sharing_profile"))).findFirst().orElse(null);
            if (r == null || r == u) throw new Error(400, "Choose a friend to send this ticket to");
            t.recipient = r;
            t.state = to;
        } else if (owner && t.state.equals("share_requested") && to.equals("shareable") || !owner && t.state.equals("claimed") && to.equals("shareable")) {
            t.state = to;
            t.recipient = null;
        } else if (!owner && t.state.equals("share_requested") && to.equals("claimed")) {
            t.state = to;
        } else {
            throw new Error(400, "This ticket can't be changed");
        }
        return ticketJson(t, u);
    }

    JsonArray feed(User u) {
        List<JsonObject> l = new ArrayList<>();
        List<User> who = new ArrayList<>(Arrays.asList(u));
        u.follows.forEach(i -> who.add(users.get(i - 1)));
        for (User w : who) {
            String name = w == u ? "You" : s(profile(w), "name");
            if (w == u) l.add(o("text", "You joined Galvaria", "type", "signedup", "time", w.joined, "app_url", "yplan://collection/home_usecase_plans"));
            for (Like k : likes.values()) {
                if (k.user == w) l.add(o("text", name + " liked " + s(groups.get(k.group), "name"), "type", "like", "time", k.time, "app_url", "yplan://event?group_id=" + k.group));
            }
            for (Outing x : outings) {
                if (x.user != w) continue;
                String g = s(groups.get(x.group), "name");
                l.add(o("text", name + " booked " + g, "type", "book", "time", x.created, "app_url", w == u ? "yplan://booking/" + x.id : "yplan://event?group_id=" + x.group));
                if (x.feedback != null && x.feedback.has("event_rating")) {
                    l.add(o("text", name + " reviewed " + g, "type", "review", "time", x.feedbackTime, "app_url", "yplan://event?group_id=" + x.group));
                }
            }
        }
        l.sort(Comparator.comparingLong(j -> -j.get("time").getAsLong()));
        return GSON.toJsonTree(l).getAsJsonArray();
    }

    JsonArray profilesToFollow(User u, JsonObject b) {
        Set<String> emails = new HashSet<>();
        if (b.has("contacts")) for (JsonElement c : b.getAsJsonArray("contacts")) {
            JsonObject co = c.getAsJsonObject();
            if (co.has("emails")) co.getAsJsonArray("emails").forEach(e -> emails.add(e.getAsString().trim().toLowerCase()));
        }
        boolean fb = b.has("facebook") && b.get("facebook").getAsBoolean();
        boolean auto = b.has("autofollow") && b.get("autofollow").getAsBoolean();
        boolean incl = b.has("include_following") && b.get("include_following").getAsBoolean();
        JsonArray out = new JsonArray();
        for (User x : users) {
            if (x == u) continue;
            boolean matched = fb || emails.contains(x.email.toLowerCase());
            if (matched && auto) u.follows.add(x.id);
            boolean following = u.follows.contains(x.id);
            if (matched || incl && following) {
                out.add(o("profile", profile(x), "following", following ? P + "customer/me/following/" + x.id + "/" : null, "state", following ? "following" : "available"));
            }
        }
        return out;
    }

    JsonArray follow(User u, JsonElement body, boolean add) {
        JsonArray out = new JsonArray();
        for (JsonElement e : bulkItems(body)) {
            String uri = e.isJsonPrimitive() ? e.getAsString() : s(e.getAsJsonObject(), "profile") != null ? s(e.getAsJsonObject(), "profile") : s(e.getAsJsonObject(), "resource_uri");
            int id = idOf(String.valueOf(uri));
            if (id < 1 || id > users.size() || id == u.id) {
                out.add(o("code", 404, "error_content", o("message", "Profile not found")));
                continue;
            }
            if (add) u.follows.add(id);
            else u.follows.remove(id);
            out.add(o("code", 200, "content", o("profile", profile(users.get(id - 1)))));
        }
        return out;
    }

    JsonArray likeTags(User u, JsonElement body, boolean add) {
        JsonArray out = new JsonArray();
        for (JsonElement e : bulkItems(body)) {
            JsonObject it = e.isJsonObject() ? e.getAsJsonObject() : o("tag", e.getAsString());
            String tag = String.valueOf(s(it, "tag") != null ? s(it, "tag") : s(it, "resource_uri")).replaceAll("/+$", "").replaceAll(".*/", "");
            if (!data.getAsJsonObject("types").has(tag)) {
                out.add(o("code", 404, "error_content", o("message", "Tag not found")));
                continue;
            }
            if (add) u.tags.add(tag);
            else u.tags.remove(tag);
            out.add(o("code", 200, "content", o("resource_uri", P + "tag/" + tag + "/", "like_uri", add ? P + "customer/me/like/" + tag + "/" : null)));
        }
        return out;
    }

    // ---- dispatch

    JsonElement handle(String method, String path, String rawQuery, String key, String uuid, String coords, JsonElement body) {
        Map<String, String> q = query(rawQuery);
        User u = key == null ? null : sessions.get(key);
        JsonObject b = body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        JsonObject dev = devices.computeIfAbsent(String.valueOf(uuid), k -> o("market", "london"));
        if (coords != null) dev.addProperty("coords", coords); // the device's last known position serves requests that send none
        else coords = s(dev, "coords");
        String market = s(dev, "market");
        if (coords == null) coords = d(market(market), "latitude") + "," + d(market(market), "longitude"); // else the market's centre
        if (path.matches("(customer|outing|ticket|credit_card|credit_transaction|feedback|deal_like|waiting_list|profiles_to_follow)(/.*)?|collection/wishlist") && u == null) {
            throw new Error(401, "Please log in");
        }
        String[] seg = path.split("/");
        switch (method + " " + seg[0]) {
            case "GET device":
                return device(uuid, key);
            case "PATCH device": {
                if (b.has("token")) dev.add("token", b.get("token"));
                if (b.has("selected_market")) {
                    String m = s(b, "selected_market").replaceAll("/+$", "").replaceAll(".*/", "");
                    if (market(m) == null) throw new Error(400, "Unknown market", "selected_market");
                    dev.addProperty("market", m);
                }
                return device(uuid, key);
            }
            case "GET config":
                return data.get("config");
            case "GET market":
                return o("objects", data.getAsJsonArray("markets").asList().stream().map(m -> marketJson(m.getAsJsonObject())).collect(Collectors.toList()));
            case "GET collection":
                return collection(seg.length > 1 ? seg[1] : "", q, u, market, coords);
            case "GET search":
                return search(q, u, market, coords);
            case "GET app_dict": {
                int i = rawQuery == null ? -1 : rawQuery.indexOf("url=");
                if (i < 0) throw new Error(404, "No url");
                return appDict(rawQuery.substring(i + 4));
            }
            case "GET event_group": {
                String id = seg.length > 1 ? seg[1] : "";
                int gid = id.startsWith("e") ? eventGroup.getOrDefault(idOf(id.substring(1)), -1) : idOf(id);
                if (!groups.containsKey(gid)) throw new Error(404, "Event not found");
                if (seg.length > 2 && seg[2].equals("performance")) return performances(groups.get(gid), q);
                if (seg.length > 2 && seg[2].equals("feedback")) {
                    return o("objects", reviews(gid).stream().map(x -> o("rating", rating(x), "comment", s(x.feedback, "comment"),
                            "profile", profile(x.user), "date", x.feedbackTime)).collect(Collectors.toList()));
                }
                return groupJson(gid, u);
            }
            case "GET performance": {
                int perf = idOf(seg.length > 1 ? seg[1] : "");
                if (!events.containsKey(perf) || !groups.get(eventGroup.get(perf)).has("seating")) throw new Error(404, "Performance not found");
                return availability(perf);
            }
            case "POST session":
                return login(b, uuid);
            case "POST start_password_reset":
                // This stub only checks that the account exists and then returns an empty object;
                // no reset message is sent.
                if (s(b, "email") == null || user(s(b, "email").trim()) == null) throw new Error(400, "No account with this email", "email");
                return new JsonObject();
            case "PATCH customer":
                return patchCustomer(u, b);
            case "GET customer":
                if (path.equals("customer/me/feed")) return o("objects", feed(u));
                if (path.equals("customer/me/tag")) {
                    return o("objects", data.getAsJsonObject("types").entrySet().stream().map(e -> o("resource_uri", P + "tag/" + e.getKey() + "/",
                            "name", s(e.getValue().getAsJsonObject(), "title"), "like_uri", u.tags.contains(e.getKey()) ? P + "customer/me/like/" + e.getKey() + "/" : null))
                            .collect(Collectors.toList()));
                }
                break;
            case "POST customer":
                if (path.equals("customer/me/dislike")) {
                    u.dislikes.add(idOf(String.valueOf(s(b, "event_group"))));
                    return new JsonObject();
                }
                if (path.startsWith("customer/me/following/_bulk_")) return follow(u, body, path.endsWith("_bulk_post"));
                if (path.startsWith("customer/me/like/_bulk_")) return likeTags(u, body, path.endsWith("_bulk_post"));
                break;
            case "GET payment_gateway":
                // This stub builds the Braintree client token itself as Base64-encoded JSON, and
                // its configUrl and clientApiUrl point the app's Braintree client back at this
                // server. A real client token is issued by Braintree's gateway.
                return o("client_token", Base64.getEncoder().encodeToString(GSON.toJson(o("configUrl", base + "/braintree/config", "clientApiUrl", base + "/braintree",
                        "authorizationFingerprint", StubServer.FINGERPRINT, "version", 2)).getBytes(StandardCharsets.UTF_8)), "paypal_active", false, "environment", "sandbox");
            case "POST credit_card": {
                JsonObject card = nonces.get(String.valueOf(s(b, "payment_method_nonce")));
                if (card == null) throw new Error(400, "Card not accepted, please check the details", "number");
                if (b.has("replace_existing") && b.get("replace_existing").getAsBoolean()) u.cards.clear();
                JsonObject pm = card.deepCopy();
                pm.addProperty("resource_uri", P + "credit_card/" + ++seq + "/");
                u.cards.add(pm);
                return pm;
            }
            case "DELETE credit_card":
                u.cards.clear();
                return new JsonObject();
            case "POST credit_transaction": {
                String code = String.valueOf(s(b, "credit_code")).trim().toUpperCase();
                JsonObject c = data.getAsJsonObject("credit_codes").getAsJsonObject(code);
                if (c == null || u.usedCodes.contains(code)) throw new Error(400, "Invalid code", "credit_code");
                u.usedCodes.add(code);
                u.credit.merge(s(c, "currency"), d(c, "amount"), Double::sum);
                return o("credit_code", code, "amount", d(c, "amount"), "currency_code", s(c, "currency"));
            }
            case "POST customer_interest":
                interest.add(b);
                if ("location".equals(s(b, "interest_type"))) dev.addProperty("coords", s(b, "latitude") + "," + s(b, "longitude"));
                return new JsonObject();
            case "POST waiting_list": {
                int g = idOf(String.valueOf(s(b, "event_group")));
                if (!groups.containsKey(g)) throw new Error(404, "Event not found");
                u.waitlist.add(g);
                return o("_extra", o("message", "You're on the waiting list for " + s(groups.get(g), "name") + ". We'll let you know if tickets come up."));
            }
            case "POST deal_like": {
                int g = idOf(String.valueOf(s(b, "event_group")));
                if (!groups.containsKey(g)) throw new Error(404, "Event not found");
                Like l = likes.values().stream().filter(x -> x.user == u && x.group == g).findFirst().orElse(null);
                if (l == null) {
                    l = new Like();
                    l.id = ++seq;
                    l.user = u;
                    l.group = g;
                    l.time = System.currentTimeMillis() / 1000;
                    likes.put(l.id, l);
                }
                return o("resource_uri", P + "deal_like/" + l.id + "/");
            }
            case "DELETE deal_like": {
                Like l = likes.get(idOf(path));
                if (l == null || l.user != u) throw new Error(404, "Like not found");
                likes.remove(l.id);
                return new JsonObject();
            }
            case "POST profiles_to_follow":
                return profilesToFollow(u, b);
            case "GET outing":
                return bookings(u);
            case "POST outing":
                return path.equals("outing/_bulk_patch") ? bulkPatch(u, body == null ? new JsonObject() : body) : book(u, b);
            case "PATCH ticket":
                return patchTicket(u, idOf(path), b);
            case "POST feedback": {
                Outing x = outing(u, s(b, "outing"));
                if (x == null) throw new Error(404, "Booking not found");
                x.feedback = b.has("responses") ? b.getAsJsonObject("responses") : new JsonObject();
                x.feedbackTime = System.currentTimeMillis() / 1000;
                return new JsonObject();
            }
            default:
        }
        throw new Error(404, "Not found: " + method + " " + path);
    }
}
