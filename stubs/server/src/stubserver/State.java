/*
 * STAND-IN for the fitness platform's backend storage: the in-memory state of the stand-in server
 * (stubs/server), seeded from seed.json. Holds the seed tree (mutated in place: users, deposits,
 * services...), the token sessions, the bookings, the SMS gateway's outbox and the billing
 * stand-in's payments. Callers hold the State's monitor.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Everything is kept in memory: load parses the seed file and turns relative date strings such as
 * "now", "+2d" or "-3d 10:00" into absolute date-times in the franchise's zone (+03:00 when none
 * is given), so seeded dates move with the day of loading. Users, services and deposits are
 * changed in place and nothing is written back to the seed file. Sessions, bookings, SMS messages,
 * payments and social data live in plain maps and lists that last only until the next load.
 */
public final class State {
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final Pattern REL = Pattern.compile("^(now|([+-]\\d+)([dhm]))( (\\d\\d):(\\d\\d))?$");
    private static final Random RANDOM = new SecureRandom();

    final JsonObject seed;
    final Map<String, Session> sessions = new HashMap<>();
    /** phone digits -> last SMS {text, code, time}. */
    final Map<String, JsonObject> sms = new HashMap<>();
    /** schedule item id -> (user id -> id of the service the visit was taken from, "" if free). */
    final Map<String, Map<String, String>> reservations = new HashMap<>();
    /** My classes entries {subscriptionId, userId, itemId}. */
    final List<JsonObject> favourites = new ArrayList<>();
    /** Personal trainings {id, userId, clubId, trainerId, serviceId, start, end, usedServiceId}. */
    final List<JsonObject> personalBookings = new ArrayList<>();
    /** Salon bookings (SalonBookingJson plus userId, clubId). */
    final List<JsonObject> salonBookings = new ArrayList<>();
    /** Billing stand-in: transaction id -> payment. */
    final Map<String, JsonObject> payments = new LinkedHashMap<>();
    final List<JsonObject> forms = new ArrayList<>();
    final List<JsonObject> ratings = new ArrayList<>();
    final List<JsonObject> checkins = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    /** VK and Facebook stand-ins: VK access token -> account id, saved VK photos by "photo<owner>_<id>", posts. */
    final Map<String, String> vkTokens = new HashMap<>();
    final Map<String, JsonObject> vkPhotos = new HashMap<>();
    final List<JsonObject> socialPosts = new ArrayList<>();
    private long nextId = 1000;

    static final class Session {
        final String token;
        String userId;
        String locale;
        Long clubId;
        String pushToken;
        int notificationsType = 1;
        /** Phone of the last SMS code requested on this session. */
        String smsPhone;
        /** Whether the last request on this session carried the app's test-mode header. */
        boolean testMode;

        Session(String token) {
            this.token = token;
        }
    }

    private State(JsonObject seed) {
        this.seed = seed;
    }

    static State load(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        JsonObject seed = new JsonParser().parse(text).getAsJsonObject();
        State st = new State(seed);
        st.resolveRelativeDates(seed, ZoneOffset.of(s(st.franchise(), "zone", "+03:00")));
        for (JsonElement b : arr(seed, "salonBookings")) st.salonBookings.add(b.getAsJsonObject().deepCopy());
        return st;
    }

    /** Turns "-3d 10:00"-style strings of the seed into absolute ISO date-times, once. */
    private void resolveRelativeDates(JsonElement e, ZoneOffset zone) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    OffsetDateTime t = rel(v.getAsString(), zone);
                    if (t != null) en.setValue(new JsonPrimitive(fmt(t)));
                } else {
                    resolveRelativeDates(v, zone);
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement v : e.getAsJsonArray()) resolveRelativeDates(v, zone);
        }
    }

    static OffsetDateTime rel(String s, ZoneOffset zone) {
        Matcher m = REL.matcher(s);
        if (!m.matches()) return null;
        OffsetDateTime t = OffsetDateTime.now(zone).withNano(0);
        if (m.group(2) != null) {
            long n = Long.parseLong(m.group(2));
            String unit = m.group(3);
            t = unit.equals("d") ? t.plusDays(n) : unit.equals("h") ? t.plusHours(n) : t.plusMinutes(n);
        }
        if (m.group(4) != null) {
            t = t.with(LocalTime.of(Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6))));
        }
        return t;
    }

    // ---- ids, time ----

    synchronized long newId() {
        return ++nextId;
    }

    ZoneOffset zone() {
        return ZoneOffset.of(s(franchise(), "zone", "+03:00"));
    }

    OffsetDateTime now() {
        return OffsetDateTime.now(zone()).withNano(0);
    }

    static String fmt(OffsetDateTime t) {
        return t.format(ISO);
    }

    /** Parses the date-times the app sends or the seed holds; null if unreadable. */
    static OffsetDateTime parseTime(String s) {
        if (s == null || s.isEmpty()) return null;
        String v = s.trim().replace(' ', '+');
        try {
            return OffsetDateTime.parse(v);
        } catch (RuntimeException ignore) {
            // try the next form
        }
        try {
            return LocalDateTime.parse(v).atOffset(ZoneOffset.UTC);
        } catch (RuntimeException ignore) {
            // try the next form
        }
        try {
            return LocalDate.parse(v).atStartOfDay().atOffset(ZoneOffset.UTC);
        } catch (RuntimeException ignore) {
            // try the next form
        }
        try {
            long n = Long.parseLong(v);
            if (n < 100000000000L) n *= 1000;
            return OffsetDateTime.ofInstant(java.time.Instant.ofEpochMilli(n), ZoneOffset.UTC);
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- seed access ----

    JsonObject franchise() {
        return seed.getAsJsonObject("franchise");
    }

    JsonObject settings() {
        return franchise().getAsJsonObject("settings");
    }

    String franchiseCode() {
        return s(franchise(), "code", "demo");
    }

    boolean franchiseDisabled() {
        return b(franchise(), "disabled", false);
    }

    JsonArray list(String key) {
        return arr(seed, key);
    }

    JsonObject club(long id) {
        return find(list("clubs"), "id", String.valueOf(id));
    }

    ZoneOffset clubZone(JsonObject club) {
        String tz = club == null ? null : s(club, "timezone");
        try {
            return tz == null ? zone() : ZoneOffset.of(tz);
        } catch (RuntimeException e) {
            return zone();
        }
    }

    JsonObject user(String id) {
        return id == null ? null : find(list("users"), "id", id);
    }

    JsonObject userByPhone(String phone) {
        String d = digits(phone);
        if (d.isEmpty()) return null;
        for (JsonElement e : list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (d.equals(digits(s(u, "phone")))) return u;
        }
        return null;
    }

    JsonObject userByLogin(String login) {
        if (login == null || login.trim().isEmpty()) return null;
        String l = login.trim();
        for (JsonElement e : list("users")) {
            JsonObject u = e.getAsJsonObject();
            if (l.equalsIgnoreCase(s(u, "login")) || l.equalsIgnoreCase(s(u, "email"))) return u;
        }
        return userByPhone(l);
    }

    JsonObject userByCard(String card) {
        if (card == null || card.trim().isEmpty()) return null;
        return find(list("users"), "card", card.trim());
    }

    // ---- sessions ----

    Session newSession(String locale) {
        String token;
        do {
            token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        } while (sessions.containsKey(token));
        Session s = new Session(token);
        s.locale = locale;
        sessions.put(token, s);
        return s;
    }

    void bind(Session s, JsonObject user) {
        s.userId = s(user, "id");
        if (s.clubId == null && user.has("clubId") && !user.get("clubId").isJsonNull()) {
            s.clubId = user.get("clubId").getAsLong();
        }
    }

    // ---- SMS gateway stand-in ----

    String sendSms(String phone, String text, String code) {
        // Nothing is delivered here: a real SMS gateway sends the text to the phone, but this one
        // only keeps it as that phone's latest message, replacing any earlier one, and prints it
        // to the log.
        JsonObject m = new JsonObject();
        m.addProperty("phone", digits(phone));
        m.addProperty("text", text);
        m.addProperty("code", code);
        m.addProperty("time", fmt(now()));
        sms.put(digits(phone), m);
        StubServer.log("SMS to +" + digits(phone) + ": " + text);
        return code;
    }

    String lastSmsText(String phone) {
        JsonObject m = sms.get(digits(phone));
        return m == null ? null : s(m, "text");
    }

    String lastSmsCode(String phone) {
        JsonObject m = sms.get(digits(phone));
        return m == null ? null : s(m, "code");
    }

    static String newSmsCode() {
        return String.valueOf(100000 + RANDOM.nextInt(900000));
    }

    // ---- memberships and deposits ----

    /** Applies the passing of time: ended services close, ended freezes lift. */
    void refreshService(JsonObject svc) {
        OffsetDateTime now = now();
        String status = s(svc, "status", "Active");
        if ("Frozen".equals(status)) {
            OffsetDateTime end = parseTime(s(svc, "endStatusDate"));
            if (end != null && end.isBefore(now)) {
                svc.addProperty("status", "Active");
                svc.addProperty("statusDate", fmt(end));
                svc.remove("startStatusDate");
                svc.remove("endStatusDate");
                svc.remove("frozenDays");
            }
        }
        if ("Active".equals(s(svc, "status", "Active"))) {
            OffsetDateTime end = parseTime(s(svc, "endDate"));
            if (end != null && end.isBefore(now)) {
                svc.addProperty("status", "Closed");
                svc.addProperty("statusDate", fmt(end));
            }
        }
    }

    /** An active service of the user that covers the activity and has a visit left, or null. */
    JsonObject coveringService(JsonObject user, String activityId) {
        OffsetDateTime now = now();
        for (JsonElement e : arr(user, "services")) {
            JsonObject svc = e.getAsJsonObject();
            refreshService(svc);
            if (!"Active".equals(s(svc, "status", "Active"))) continue;
            if (!contains(arr(svc, "activities"), activityId)) continue;
            OffsetDateTime from = parseTime(s(svc, "activeDate"));
            if (from != null && from.isAfter(now)) continue;
            if (svc.has("balance") && !svc.get("balance").isJsonNull() && svc.get("balance").getAsInt() <= 0) continue;
            return svc;
        }
        return null;
    }

    /** Takes one visit from the service (if it counts visits); returns its id. */
    static String takeVisit(JsonObject svc) {
        if (svc.has("balance") && !svc.get("balance").isJsonNull()) {
            svc.addProperty("balance", svc.get("balance").getAsInt() - 1);
        }
        return s(svc, "id");
    }

    void returnVisit(JsonObject user, String serviceId) {
        if (serviceId == null || serviceId.isEmpty()) return;
        JsonObject svc = find(arr(user, "services"), "id", serviceId);
        if (svc != null && svc.has("balance") && !svc.get("balance").isJsonNull()) {
            svc.addProperty("balance", svc.get("balance").getAsInt() + 1);
        }
    }

    JsonObject deposit(JsonObject user, String id) {
        if (id != null) {
            JsonObject d = find(arr(user, "deposits"), "id", id);
            if (d != null) return d;
        }
        JsonObject d = find(arr(user, "deposits"), "type", "regular");
        if (d == null) {
            d = new JsonObject();
            d.addProperty("id", s(user, "id") + "-regular");
            d.addProperty("name", "Personal account");
            d.addProperty("balance", 0);
            d.addProperty("type", "regular");
            d.add("history", new JsonArray());
            arr(user, "deposits").add(d);
        }
        return d;
    }

    void moveMoney(JsonObject deposit, double amount, String operation) {
        deposit.addProperty("balance", round(dbl(deposit, "balance", 0) + amount));
        JsonObject h = new JsonObject();
        h.addProperty("time", fmt(now()));
        h.addProperty("operation", operation);
        h.addProperty("cost", round(amount));
        arr(deposit, "history").add(h);
    }

    JsonObject sku(String id) {
        for (JsonElement t : list("nomenclatureTypes")) {
            for (JsonElement n : arr(t.getAsJsonObject(), "nomenclatures")) {
                JsonObject sku = find(arr(n.getAsJsonObject(), "skus"), "id", id);
                if (sku != null) return sku;
            }
        }
        return null;
    }

    /** Gives the user the membership/package a SKU stands for. */
    void grantSku(JsonObject user, JsonObject sku) {
        JsonObject g = sku.has("grants") ? sku.getAsJsonObject("grants") : new JsonObject();
        OffsetDateTime now = now();
        JsonObject svc = new JsonObject();
        svc.addProperty("id", s(user, "id") + "-s" + newId());
        svc.addProperty("title", s(g, "title", s(sku, "title")));
        svc.addProperty("type", s(g, "type", "Service"));
        svc.addProperty("status", "Active");
        svc.addProperty("activeDate", fmt(now));
        svc.addProperty("statusDate", fmt(now));
        svc.addProperty("endDate", fmt(now.plusDays(lng(g, "days", 30)).with(LocalTime.of(23, 59))));
        if (g.has("balance")) svc.addProperty("balance", g.get("balance").getAsInt());
        svc.addProperty("minFrozenCount", 7);
        svc.addProperty("totalFrozen", 0);
        svc.addProperty("balanceFrozen", 0);
        svc.add("activities", g.has("activities") ? g.get("activities").deepCopy() : new JsonArray());
        svc.addProperty("skuId", s(sku, "id"));
        arr(user, "services").add(svc);
    }

    /**
     * The debit of E51: buys SKUs and pays debts from the deposits. Returns the amount missing
     * (0 when everything was debited).
     */
    double debit(JsonObject user, List<JsonObject> skus, List<JsonObject> debts) {
        Map<JsonObject, Double> need = new LinkedHashMap<>();
        for (JsonObject sku : skus) {
            JsonObject d = deposit(user, null);
            need.put(d, nz(need.get(d)) + dbl(sku, "price", 0));
        }
        for (JsonObject debt : debts) {
            JsonObject d = deposit(user, s(debt, "depositId"));
            need.put(d, nz(need.get(d)) + dbl(debt, "cost", 0));
        }
        double missing = 0;
        for (Map.Entry<JsonObject, Double> e : need.entrySet()) {
            missing += Math.max(0, e.getValue() - dbl(e.getKey(), "balance", 0));
        }
        if (missing > 0.0001) return round(missing);
        for (JsonObject sku : skus) {
            moveMoney(deposit(user, null), -dbl(sku, "price", 0), "Purchase: " + s(sku, "title"));
            grantSku(user, sku);
        }
        for (JsonObject debt : debts) {
            moveMoney(deposit(user, s(debt, "depositId")), -dbl(debt, "cost", 0), "Debt paid: " + s(debt, "operation"));
            remove(arr(user, "debts"), debt);
        }
        return 0;
    }

    // ---- billing stand-in ----

    String lastTransactionId() {
        String last = null;
        for (String id : payments.keySet()) last = id;
        return last;
    }

    // ---- JSON helpers ----

    static String s(JsonObject o, String k) {
        return s(o, k, null);
    }

    static String s(JsonObject o, String k, String def) {
        if (o == null) return def;
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return def;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long lng(JsonObject o, String k, long def) {
        try {
            String v = s(o, k);
            return v == null || v.isEmpty() ? def : (long) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static double dbl(JsonObject o, String k, double def) {
        try {
            String v = s(o, k);
            return v == null || v.isEmpty() ? def : Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static boolean b(JsonObject o, String k, boolean def) {
        String v = s(o, k);
        return v == null ? def : "true".equalsIgnoreCase(v) || "1".equals(v);
    }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e != null && e.isJsonArray()) return e.getAsJsonArray();
        JsonArray a = new JsonArray();
        if (o != null) o.add(k, a);
        return a;
    }

    static JsonObject find(JsonArray a, String key, String value) {
        if (value == null) return null;
        for (JsonElement e : a) {
            if (e.isJsonObject() && value.equals(s(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    static boolean contains(JsonArray a, String value) {
        for (JsonElement e : a) {
            if (!e.isJsonNull() && e.getAsString().equals(value)) return true;
        }
        return false;
    }

    /** True when the array is empty (meaning "all") or holds the value. */
    static boolean allOrContains(JsonArray a, String value) {
        return a.size() == 0 || contains(a, value);
    }

    static void remove(JsonArray a, JsonElement item) {
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i) == item) {
                a.remove(i);
                return;
            }
        }
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static double nz(Double d) {
        return d == null ? 0 : d;
    }
}
