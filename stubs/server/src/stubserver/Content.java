/*
 * STAND-IN for the fitness platform's REST API, content and timetable part (E19-E34 of
 * shared/server-api.md): notifications, clubs, prizes, news, videos, trainers, the timetable of a
 * club and week made from the seed's weekly template, My classes, reservations of group classes.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Api.Ctx;
import stubserver.StubServer.ApiError;

import static stubserver.Api.bad;
import static stubserver.Api.ok;
import static stubserver.State.allOrContains;
import static stubserver.State.arr;
import static stubserver.State.b;
import static stubserver.State.dbl;
import static stubserver.State.find;
import static stubserver.State.fmt;
import static stubserver.State.lng;
import static stubserver.State.s;

final class Content {
    private static final DateTimeFormatter ID_DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    static String img(String name) {
        return StubServer.publicBase() + "/stub/img/" + name + ".png";
    }

    // ---- E19 notifications ----

    static JsonElement notifications(Ctx c) {
        String userId = c.session.userId;
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : c.st.list("notifications")) {
            JsonObject n = e.getAsJsonObject();
            String to = s(n, "userId");
            if (to == null || to.equals(userId)) items.add(n);
        }
        items.sort((a, b) -> s(b, "date", "").compareTo(s(a, "date", "")));
        JsonArray out = new JsonArray();
        for (JsonObject n : items) {
            JsonObject o = new JsonObject();
            o.addProperty("id", lng(n, "id", 0));
            o.addProperty("message", s(n, "message"));
            o.addProperty("publishDate", s(n, "date"));
            JsonObject data = new JsonObject();
            data.addProperty("type", s(n, "type", "MESSAGE"));
            if (n.has("newsId")) data.addProperty("newsId", lng(n, "newsId", 0));
            o.add("data", data);
            out.add(o);
        }
        return out;
    }

    // ---- E20-E22 clubs, prizes ----

    private static final String[] CLUB_FIELDS = {"title", "address", "phone", "email", "workingHours", "timezone",
            "description", "scheduleOpenAt", "currentLoad", "city", "scheduleCache", "integration", "paymoApiKey",
            "authType", "integrationImageAuthToken", "replenishAccountBalance", "siteUrl", "sortOrder",
            "coordinatesLatLong", "instagramUrl", "facebookUrl", "vkUrl", "twitterUrl", "virtualTourUrl"};

    static JsonObject clubJson(Ctx c, JsonObject club) {
        JsonObject o = new JsonObject();
        o.addProperty("id", lng(club, "id", 0));
        for (String f : CLUB_FIELDS) {
            if (club.has(f)) o.add(f, club.get(f).deepCopy());
        }
        JsonArray photos = new JsonArray();
        int i = 0;
        for (JsonElement p : arr(club, "photos")) {
            JsonObject ph = new JsonObject();
            ph.addProperty("high", img(p.getAsString() + "-high"));
            ph.addProperty("normal", img(p.getAsString()));
            ph.addProperty("default", i++ == 0);
            photos.add(ph);
        }
        o.add("photos", photos);
        if (s(club, "logo") != null) o.addProperty("logo", img(s(club, "logo")));
        o.add("colorSchemeData", (club.has("colorSchemeData") ? club : c.st.settings()).get("colorSchemeData").deepCopy());
        o.addProperty("default", c.session.clubId != null && c.session.clubId == lng(club, "id", 0));
        return o;
    }

    static JsonElement clubs(Ctx c) {
        JsonArray out = new JsonArray();
        for (JsonElement e : c.st.list("clubs")) out.add(clubJson(c, e.getAsJsonObject()));
        return out;
    }

    static JsonElement club(Ctx c) {
        return clubJson(c, c.st.club(c.clubArg(1)));
    }

    static JsonObject prizeJson(JsonObject p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", lng(p, "id", 0));
        o.addProperty("title", s(p, "title"));
        o.addProperty("credits", lng(p, "credits", 0));
        o.addProperty("image", img("prize-" + s(p, "id")));
        return o;
    }

    static JsonElement prizes(Ctx c) {
        String club = String.valueOf(c.clubArg(1));
        JsonArray out = new JsonArray();
        for (JsonElement e : c.st.list("prizes")) {
            if (allOrContains(arr(e.getAsJsonObject(), "clubs"), club)) out.add(prizeJson(e.getAsJsonObject()));
        }
        return out;
    }

    // ---- E23, E24 news and videos ----

    private static List<JsonObject> ofClub(Ctx c, String key, String club) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : c.st.list(key)) {
            if (allOrContains(arr(e.getAsJsonObject(), "clubs"), club)) items.add(e.getAsJsonObject());
        }
        items.sort((a, b) -> s(b, "date", "").compareTo(s(a, "date", "")));
        return items;
    }

    static JsonElement news(Ctx c) {
        JsonArray out = new JsonArray();
        for (JsonObject n : ofClub(c, "news", String.valueOf(c.clubArg(1)))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", lng(n, "id", 0));
            o.addProperty("title", s(n, "title"));
            o.addProperty("publishDate", s(n, "date"));
            o.addProperty("body", s(n, "body"));
            o.addProperty("photo", img("news-" + s(n, "id")));
            o.addProperty("url", s(n, "url"));
            o.addProperty("showInSlider", b(n, "showInSlider", true));
            out.add(o);
        }
        return out;
    }

    static JsonElement videos(Ctx c) {
        JsonArray out = new JsonArray();
        for (JsonObject v : ofClub(c, "videos", String.valueOf(c.clubArg(1)))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", lng(v, "id", 0));
            o.addProperty("title", s(v, "title"));
            o.addProperty("publishDate", s(v, "date"));
            o.addProperty("url", s(v, "url"));
            o.addProperty("previewUrl", img("video-" + s(v, "id")));
            o.addProperty("videoUrl", s(v, "videoUrl"));
            o.addProperty("videoPreviewUrl", img("video-" + s(v, "id")));
            out.add(o);
        }
        return out;
    }

    // ---- E25-E27 trainers ----

    static JsonObject trainerJson(State st, JsonObject t) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s(t, "id"));
        for (String f : new String[]{"title", "position", "description", "city", "vkLink", "facebookLink", "instagramLink"}) {
            if (s(t, f) != null) o.addProperty(f, s(t, f));
        }
        o.addProperty("facePhoto", img("trainer-" + s(t, "id") + "-face"));
        o.addProperty("photo", img("trainer-" + s(t, "id")));
        o.add("clubs", arr(t, "clubs").deepCopy());
        JsonArray types = new JsonArray();
        for (JsonElement a : arr(t, "activities")) {
            JsonObject w = find(st.list("workouts"), "id", a.getAsString());
            if (w == null) continue;
            JsonObject g = find(st.list("groups"), "id", s(w, "groupId"));
            JsonObject sub = new JsonObject();
            sub.addProperty("id", s(w, "id"));
            sub.addProperty("title", s(w, "title"));
            sub.addProperty("categoryId", s(g, "id"));
            sub.addProperty("categoryTitle", s(g, "title"));
            sub.addProperty("groupSortOrder", lng(g, "sortOrder", 0));
            types.add(sub);
        }
        o.add("activityTypes", types);
        o.addProperty("sortOrder", lng(t, "sortOrder", 0));
        o.addProperty("canTrainPersonally", b(t, "canTrainPersonally", false));
        return o;
    }

    static JsonElement allTrainers(Ctx c) {
        JsonArray out = new JsonArray();
        for (JsonElement e : c.st.list("trainers")) out.add(trainerJson(c.st, e.getAsJsonObject()));
        return out;
    }

    static JsonElement clubTrainers(Ctx c) {
        String club = String.valueOf(c.clubArg(1));
        JsonArray out = new JsonArray();
        for (JsonElement e : c.st.list("trainers")) {
            if (State.contains(arr(e.getAsJsonObject(), "clubs"), club)) out.add(trainerJson(c.st, e.getAsJsonObject()));
        }
        return out;
    }

    static JsonElement trainer(Ctx c) {
        JsonObject t = find(c.st.list("trainers"), "id", c.arg(1));
        if (t == null) throw new ApiError(404, 404, "id", "No such trainer: " + c.arg(1));
        return trainerJson(c.st, t);
    }

    // ---- timetable made from the weekly template ----

    /** A class of the timetable: the template entry on one date. */
    static final class Occurrence {
        final JsonObject tpl;
        final JsonObject club;
        final OffsetDateTime start;
        final int minutes;

        Occurrence(JsonObject tpl, JsonObject club, OffsetDateTime start, int minutes) {
            this.tpl = tpl;
            this.club = club;
            this.start = start;
            this.minutes = minutes;
        }

        String id() {
            return s(tpl, "id") + "-" + start.format(ID_DAY);
        }

        OffsetDateTime end() {
            return start.plusMinutes(minutes);
        }
    }

    static List<Occurrence> occurrences(State st, JsonObject club, LocalDate from, LocalDate toExclusive) {
        List<Occurrence> out = new ArrayList<>();
        ZoneOffset zone = st.clubZone(club);
        for (LocalDate d = from; d.isBefore(toExclusive); d = d.plusDays(1)) {
            for (JsonElement e : st.list("timetable")) {
                Occurrence o = occurrence(st, e.getAsJsonObject(), club, d, zone);
                if (o != null) out.add(o);
            }
        }
        out.sort((a, b) -> a.start.compareTo(b.start));
        return out;
    }

    private static Occurrence occurrence(State st, JsonObject tpl, JsonObject club, LocalDate d, ZoneOffset zone) {
        if (!s(tpl, "clubId", "").equals(s(club, "id"))) return null;
        if (!State.contains(arr(tpl, "days"), String.valueOf(d.getDayOfWeek().getValue()))) return null;
        JsonObject w = find(st.list("workouts"), "id", s(tpl, "workoutId"));
        int minutes = (int) lng(tpl, "duration", lng(w, "length", 60));
        return new Occurrence(tpl, club, OffsetDateTime.of(d, LocalTime.parse(s(tpl, "time")), zone), minutes);
    }

    /** The class with this id ("<template id>-yyyyMMdd"), or null. */
    static Occurrence occurrence(State st, String id) {
        int dash = id == null ? -1 : id.lastIndexOf('-');
        if (dash < 0) return null;
        JsonObject tpl = find(st.list("timetable"), "id", id.substring(0, dash));
        if (tpl == null) return null;
        try {
            LocalDate d = LocalDate.parse(id.substring(dash + 1), ID_DAY);
            JsonObject club = st.club(lng(tpl, "clubId", -1));
            return club == null ? null : occurrence(st, tpl, club, d, st.clubZone(club));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static boolean isPaid(State st, Occurrence o) {
        JsonObject w = find(st.list("workouts"), "id", s(o.tpl, "workoutId"));
        return b(o.tpl, "commercial", b(w, "paid", false));
    }

    static int capacity(Occurrence o) {
        return (int) lng(o.tpl, "capacity", 20);
    }

    static int taken(State st, Occurrence o) {
        Map<String, String> r = st.reservations.get(o.id());
        return r == null ? 0 : r.size();
    }

    static JsonObject itemJson(Ctx c, Occurrence o) {
        State st = c.st;
        JsonObject tpl = o.tpl;
        JsonObject w = find(st.list("workouts"), "id", s(tpl, "workoutId"));
        JsonObject g = find(st.list("groups"), "id", s(w, "groupId"));
        JsonObject room = find(st.list("rooms"), "id", s(tpl, "roomId"));
        JsonObject t = find(st.list("trainers"), "id", s(tpl, "trainerId"));
        String userId = c.session.userId;
        Map<String, String> res = st.reservations.get(o.id());
        boolean paid = isPaid(st, o);
        boolean preEntry = b(tpl, "preEntry", true);

        JsonObject i = new JsonObject();
        i.addProperty("id", o.id());
        i.addProperty("clubId", lng(o.club, "id", 0));
        i.addProperty("date", fmt(o.start));
        i.addProperty("duration", o.minutes);
        i.addProperty("type", "group");
        i.addProperty("note", s(tpl, "note"));
        i.addProperty("reserved", userId != null && res != null && res.containsKey(userId));
        i.addProperty("temporarilyReserved", false);
        i.addProperty("isNew", b(tpl, "isNew", false));
        i.addProperty("commercial", paid);
        i.addProperty("preEntry", preEntry);
        i.addProperty("firstFree", b(tpl, "firstFree", false));
        i.addProperty("popular", b(tpl, "popular", false));
        if (paid) i.addProperty("cost", dbl(tpl, "cost", dbl(w, "cost", 0)));
        i.addProperty("availableSlots", Math.max(0, capacity(o) - taken(st, o)));
        i.addProperty("age", s(tpl, "age"));
        i.addProperty("level", s(tpl, "level"));
        if (preEntry) {
            i.addProperty("preEntryStartDate", fmt(o.start.minusDays(7)));
            i.addProperty("preEntryEndDate", fmt(o.start));
        }
        JsonObject wj = new JsonObject();
        wj.addProperty("id", s(w, "id"));
        wj.addProperty("title", s(w, "title"));
        wj.addProperty("type", s(w, "type", "group"));
        wj.addProperty("description", s(w, "description"));
        wj.addProperty("length", lng(w, "length", 60));
        wj.addProperty("color", s(w, "color"));
        i.add("workout", wj);
        JsonObject gj = new JsonObject();
        gj.addProperty("id", s(g, "id"));
        gj.addProperty("title", s(g, "title"));
        gj.addProperty("sortOrder", lng(g, "sortOrder", 0));
        i.add("group", gj);
        if (room != null) {
            JsonObject rj = new JsonObject();
            rj.addProperty("id", s(room, "id"));
            rj.addProperty("title", s(room, "title"));
            rj.addProperty("sortOrder", lng(room, "sortOrder", 0));
            i.add("room", rj);
        }
        JsonArray trainers = new JsonArray();
        if (t != null) {
            i.add("trainer", trainerJson(st, t));
            trainers.add(trainerJson(st, t));
        }
        i.add("trainers", trainers);
        return i;
    }

    static LocalDate monday(int year, int week) {
        return LocalDate.of(year, 1, 4).with(IsoFields.WEEK_OF_WEEK_BASED_YEAR, week).with(DayOfWeek.MONDAY);
    }

    private static LocalDate weekArg(Ctx c, int yearGroup) {
        int year = Integer.parseInt(c.arg(yearGroup));
        int week = Integer.parseInt(c.arg(yearGroup + 1));
        if (week < 1 || week > 53 || year < 2000 || year > 2100) throw bad("week", "Invalid year/week");
        return monday(year, week);
    }

    // ---- E28-E30 ----

    static JsonElement schedule(Ctx c) {
        JsonObject club = c.st.club(c.clubArg(1));
        LocalDate monday = weekArg(c, 2);
        JsonArray items = new JsonArray();
        for (Occurrence o : occurrences(c.st, club, monday, monday.plusDays(7))) items.add(itemJson(c, o));
        JsonObject out = new JsonObject();
        out.add("schedule", items);
        return out;
    }

    static JsonElement scheduleItem(Ctx c) {
        String id = c.arg(1);
        JsonObject pt = find(jsonList(c.st.personalBookings), "id", id);
        if (pt != null) return Slots.personalItemJson(c, pt);
        Occurrence o = occurrence(c.st, id);
        if (o == null) throw new ApiError(404, 404, "id", "No such class: " + id);
        return itemJson(c, o);
    }

    static JsonArray jsonList(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    /** My classes from that week on: favourites, reserved classes and personal trainings. */
    static JsonElement userSchedule(Ctx c) {
        LocalDate monday = weekArg(c, 1);
        JsonObject out = new JsonObject();
        JsonArray schedules = new JsonArray();
        out.add("schedules", schedules);
        String userId = c.session.userId;
        if (userId == null) return out;
        Map<String, JsonObject> items = new LinkedHashMap<>();
        Map<String, OffsetDateTime> starts = new LinkedHashMap<>();
        for (JsonObject f : c.st.favourites) {
            if (!userId.equals(s(f, "userId"))) continue;
            Occurrence o = occurrence(c.st, s(f, "itemId"));
            if (o == null) continue;
            JsonObject i = itemJson(c, o);
            i.addProperty("subscriptionId", lng(f, "subscriptionId", 0));
            items.put(o.id(), i);
            starts.put(o.id(), o.start);
        }
        for (Map.Entry<String, Map<String, String>> r : c.st.reservations.entrySet()) {
            if (!r.getValue().containsKey(userId) || items.containsKey(r.getKey())) continue;
            Occurrence o = occurrence(c.st, r.getKey());
            if (o == null) continue;
            items.put(o.id(), itemJson(c, o));
            starts.put(o.id(), o.start);
        }
        for (JsonObject pt : c.st.personalBookings) {
            if (!userId.equals(s(pt, "userId"))) continue;
            items.put(s(pt, "id"), Slots.personalItemJson(c, pt));
            starts.put(s(pt, "id"), State.parseTime(s(pt, "start")));
        }
        List<String> ids = new ArrayList<>(items.keySet());
        ids.sort((a, b) -> starts.get(a).compareTo(starts.get(b)));
        Map<Long, JsonArray> byClub = new LinkedHashMap<>();
        for (String id : ids) {
            OffsetDateTime start = starts.get(id);
            JsonObject item = items.get(id);
            ZoneOffset zone = c.st.clubZone(c.st.club(lng(item, "clubId", 0)));
            if (start.isBefore(monday.atStartOfDay().atOffset(zone))) continue;
            long clubId = lng(item, "clubId", 0);
            if (!byClub.containsKey(clubId)) byClub.put(clubId, new JsonArray());
            byClub.get(clubId).add(item);
        }
        for (Map.Entry<Long, JsonArray> e : byClub.entrySet()) {
            JsonObject cs = new JsonObject();
            JsonObject club = new JsonObject();
            club.addProperty("id", e.getKey());
            club.addProperty("title", s(c.st.club(e.getKey()), "title"));
            cs.add("club", club);
            cs.add("schedule", e.getValue());
            schedules.add(cs);
        }
        return out;
    }

    // ---- E31, E32 My classes ----

    static JsonElement addFavourite(Ctx c) {
        JsonObject u = c.user();
        String itemId = s(c.req.obj(), "scheduleId");
        Occurrence o = occurrence(c.st, itemId);
        if (o == null) throw bad("scheduleId", "No such class: " + itemId);
        JsonObject fav = null;
        for (JsonObject f : c.st.favourites) {
            if (s(u, "id").equals(s(f, "userId")) && o.id().equals(s(f, "itemId"))) fav = f;
        }
        if (fav == null) {
            fav = new JsonObject();
            fav.addProperty("subscriptionId", c.st.newId());
            fav.addProperty("userId", s(u, "id"));
            fav.addProperty("itemId", o.id());
            c.st.favourites.add(fav);
        }
        JsonObject out = new JsonObject();
        out.addProperty("subscriptionId", lng(fav, "subscriptionId", 0));
        return out;
    }

    static JsonElement removeFavourite(Ctx c) {
        JsonObject u = c.user();
        String sub = c.arg(1);
        for (JsonObject f : c.st.favourites) {
            if (s(u, "id").equals(s(f, "userId")) && sub.equals(s(f, "subscriptionId"))) {
                c.st.favourites.remove(f);
                return ok();
            }
        }
        throw bad("subscriptionId", "Not in My classes: " + sub);
    }

    // ---- E33, E34 reservations ----

    static JsonElement reserve(Ctx c) {
        JsonObject u = c.user();
        JsonObject body = c.req.obj();
        String id = s(body, "id", s(body, "scheduleId"));
        Occurrence o = occurrence(c.st, id);
        if (o == null) throw bad("id", "No such class: " + id);
        OffsetDateTime now = c.st.now();
        if (!o.start.isAfter(now)) throw bad("id", "The class has already started");
        if (!b(o.tpl, "preEntry", true)) throw bad("id", "This class needs no booking");
        if (o.start.minusDays(7).isAfter(now)) throw bad("id", "Booking opens 7 days before the class");
        Map<String, String> res = c.st.reservations.get(o.id());
        if (res == null) {
            res = new LinkedHashMap<>();
            c.st.reservations.put(o.id(), res);
        }
        if (res.containsKey(s(u, "id"))) throw bad("id", "You have already booked this class");
        if (res.size() >= capacity(o)) throw bad("id", "No free places left");
        String usedService = "";
        if (isPaid(c.st, o)) {
            String activity = s(body, "activityId", s(o.tpl, "workoutId"));
            JsonObject svc = c.st.coveringService(u, activity);
            if (svc == null) svc = c.st.coveringService(u, s(o.tpl, "workoutId"));
            if (svc == null) throw bad(3001, "id", "This class must be paid for");
            usedService = State.takeVisit(svc);
        }
        res.put(s(u, "id"), usedService);
        return ok();
    }

    static JsonElement cancelReserve(Ctx c) {
        JsonObject u = c.user();
        String id = c.req.q("id");
        Occurrence o = occurrence(c.st, id);
        Map<String, String> res = o == null ? null : c.st.reservations.get(o.id());
        if (res == null || !res.containsKey(s(u, "id"))) throw bad("id", "You have not booked this class");
        long hours = lng(c.st.settings(), "reserveCancellation", 0);
        if (c.st.now().plusHours(hours).isAfter(o.start)) {
            throw bad("id", "A booking can be cancelled no later than " + hours + " h before the class");
        }
        c.st.returnVisit(u, res.remove(s(u, "id")));
        return ok();
    }
}
