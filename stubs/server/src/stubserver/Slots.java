/*
 * STAND-IN for the fitness platform's REST API, booking part (E58-E71 of shared/server-api.md):
 * personal-training and salon slots computed from the staff's working hours less what is
 * booked (personal trainings, the trainer's group classes, salon bookings); reservations,
 * back-to-back salon records, cancellations and booking lists.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import stubserver.Api.Ctx;
import stubserver.Content.Occurrence;

import static stubserver.Api.bad;
import static stubserver.Api.ok;
import static stubserver.State.arr;
import static stubserver.State.b;
import static stubserver.State.dbl;
import static stubserver.State.find;
import static stubserver.State.fmt;
import static stubserver.State.lng;
import static stubserver.State.parseTime;
import static stubserver.State.s;

final class Slots {
    private static final int PERSONAL_STEP = 30;
    private static final int SALON_STEP = 15;
    private static final int PERSONAL_DAYS = 14;
    private static final int SALON_DAYS = 30;

    /** A busy time range. */
    private static final class Busy {
        final OffsetDateTime start;
        final OffsetDateTime end;

        Busy(OffsetDateTime start, OffsetDateTime end) {
            this.start = start;
            this.end = end;
        }

        boolean overlaps(OffsetDateTime s, OffsetDateTime e) {
            return s.isBefore(end) && start.isBefore(e);
        }
    }

    /** Free start times of one person on one date: working hours less the busy ranges. */
    private static List<OffsetDateTime> freeStarts(State st, JsonObject person, LocalDate date, ZoneOffset zone,
                                                   int length, int step, List<Busy> busy) {
        List<OffsetDateTime> out = new ArrayList<>();
        String hours = s(person.has("hours") ? person.getAsJsonObject("hours") : null,
                String.valueOf(date.getDayOfWeek().getValue()));
        if (hours == null || !hours.contains("-")) return out;
        String[] p = hours.split("-");
        OffsetDateTime from = OffsetDateTime.of(date, LocalTime.parse(p[0].trim()), zone);
        OffsetDateTime to = OffsetDateTime.of(date, LocalTime.parse(p[1].trim()), zone);
        OffsetDateTime now = st.now();
        for (OffsetDateTime t = from; !t.plusMinutes(length).isAfter(to); t = t.plusMinutes(step)) {
            if (!t.isAfter(now)) continue;
            if (isFree(busy, t, t.plusMinutes(length))) out.add(t);
        }
        return out;
    }

    private static boolean isFree(List<Busy> busy, OffsetDateTime s, OffsetDateTime e) {
        for (Busy b : busy) {
            if (b.overlaps(s, e)) return false;
        }
        return true;
    }

    /** True when [start, start+length) lies in the working hours, in the future, and is free. */
    private static boolean fits(State st, JsonObject person, OffsetDateTime start, ZoneOffset zone, int length, List<Busy> busy) {
        OffsetDateTime local = start.withOffsetSameInstant(zone);
        String hours = s(person.has("hours") ? person.getAsJsonObject("hours") : null,
                String.valueOf(local.getDayOfWeek().getValue()));
        if (hours == null || !hours.contains("-")) return false;
        String[] p = hours.split("-");
        OffsetDateTime from = OffsetDateTime.of(local.toLocalDate(), LocalTime.parse(p[0].trim()), zone);
        OffsetDateTime to = OffsetDateTime.of(local.toLocalDate(), LocalTime.parse(p[1].trim()), zone);
        OffsetDateTime end = local.plusMinutes(length);
        return !local.isBefore(from) && !end.isAfter(to) && local.isAfter(st.now()) && isFree(busy, local, end);
    }

    // ---- personal training ----

    /** A personal service by its id or by the id of one of its SKUs (the app's service picker returns a SKU). */
    private static JsonObject personalService(State st, String id) {
        if (id == null) return null;
        for (JsonElement e : st.list("personalServices")) {
            JsonObject svc = e.getAsJsonObject();
            if (id.equals(s(svc, "id")) || State.contains(arr(svc, "skuIds"), id)) return svc;
        }
        return null;
    }

    /** The personal service a SKU id names (the app asks for it by the picked SKU), else the id as given. */
    static String activityOf(State st, String id) {
        JsonObject svc = personalService(st, id);
        return svc == null ? id : s(svc, "id");
    }

    private static List<JsonObject> trainers(State st, String clubId, String serviceId, String trainerId) {
        List<JsonObject> out = new ArrayList<>();
        JsonObject svc = personalService(st, serviceId);
        for (JsonElement e : st.list("trainers")) {
            JsonObject t = e.getAsJsonObject();
            if (!b(t, "canTrainPersonally", false)) continue;
            if (trainerId != null && !trainerId.equals(s(t, "id"))) continue;
            if (clubId != null && !State.contains(arr(t, "clubs"), clubId)) continue;
            if (svc != null && clubId != null && !State.allOrContains(arr(svc, "clubs"), clubId)) continue;
            out.add(t);
        }
        return out;
    }

    private static List<Busy> trainerBusy(State st, String trainerId, LocalDate date) {
        List<Busy> busy = new ArrayList<>();
        for (JsonObject pt : st.personalBookings) {
            if (trainerId.equals(s(pt, "trainerId"))) {
                busy.add(new Busy(parseTime(s(pt, "start")), parseTime(s(pt, "end"))));
            }
        }
        for (JsonElement ce : st.list("clubs")) {
            for (Occurrence o : Content.occurrences(st, ce.getAsJsonObject(), date.minusDays(1), date.plusDays(2))) {
                if (trainerId.equals(s(o.tpl, "trainerId"))) busy.add(new Busy(o.start, o.end()));
            }
        }
        return busy;
    }

    private static ZoneOffset zoneOf(State st, String clubId) {
        return st.clubZone(clubId == null ? null : st.club(Api.parseLong(clubId, -1)));
    }

    private static int personalLength(State st, String serviceId) {
        JsonObject svc = personalService(st, serviceId);
        return (int) lng(svc, "length", 60);
    }

    private static List<OffsetDateTime> personalStarts(State st, String clubId, String trainerId, String serviceId, LocalDate date) {
        TreeMap<OffsetDateTime, Boolean> starts = new TreeMap<>();
        int length = personalLength(st, serviceId);
        ZoneOffset zone = zoneOf(st, clubId);
        for (JsonObject t : trainers(st, clubId, serviceId, trainerId)) {
            for (OffsetDateTime s : freeStarts(st, t, date, zone, length, PERSONAL_STEP, trainerBusy(st, s(t, "id"), date))) {
                starts.put(s, true);
            }
        }
        return new ArrayList<>(starts.keySet());
    }

    static JsonElement ptDates(Ctx c) {
        String club = c.req.q("clubId");
        LocalDate today = c.st.now().withOffsetSameInstant(zoneOf(c.st, club)).toLocalDate();
        JsonArray out = new JsonArray();
        for (int i = 0; i < PERSONAL_DAYS; i++) {
            LocalDate d = today.plusDays(i);
            JsonObject o = new JsonObject();
            o.addProperty("date", d.format(State.DAY));
            o.addProperty("available", !personalStarts(c.st, club, c.req.q("trainerId"), c.req.q("serviceId"), d).isEmpty());
            out.add(o);
        }
        return out;
    }

    static JsonElement ptTrainers(Ctx c) {
        JsonArray out = new JsonArray();
        for (JsonObject t : trainers(c.st, c.req.q("clubId"), c.req.q("serviceId"), null)) {
            out.add(Content.trainerJson(c.st, t));
        }
        return out;
    }

    static JsonElement ptServices(Ctx c) {
        String club = c.req.q("clubId");
        String trainerId = c.req.q("trainerId");
        JsonArray out = new JsonArray();
        if (trainerId != null && trainers(c.st, club, null, trainerId).isEmpty()) return out;
        for (JsonElement e : c.st.list("personalServices")) {
            JsonObject svc = e.getAsJsonObject();
            if (club != null && !State.allOrContains(arr(svc, "clubs"), club)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", s(svc, "id"));
            o.addProperty("title", s(svc, "title"));
            o.addProperty("priority", lng(svc, "priority", 0));
            o.addProperty("length", lng(svc, "length", 60));
            o.addProperty("paid", b(svc, "paid", false));
            JsonArray skus = new JsonArray();
            for (JsonElement id : arr(svc, "skuIds")) {
                JsonObject sku = c.st.sku(id.getAsString());
                if (sku != null) skus.add(Money.skuJson(c, sku));
            }
            o.add("skus", skus);
            out.add(o);
        }
        return out;
    }

    static JsonElement ptTimes(Ctx c) {
        LocalDate date = dateArg(c.req.q("date"));
        JsonArray out = new JsonArray();
        for (OffsetDateTime t : personalStarts(c.st, c.req.q("clubId"), c.req.q("trainerId"), c.req.q("serviceId"), date)) {
            JsonObject o = new JsonObject();
            o.addProperty("datetime", fmt(t));
            out.add(o);
        }
        return out;
    }

    private static LocalDate dateArg(String v) {
        OffsetDateTime t = parseTime(v);
        if (t == null) throw bad("date", "A date (yyyy-MM-dd) is required");
        return t.toLocalDate();
    }

    static JsonElement ptReserve(Ctx c) {
        JsonObject u = c.user();
        String club = c.req.q("clubId");
        if (club == null || c.st.club(Api.parseLong(club, -1)) == null) throw bad("clubId", "No such club: " + club);
        JsonObject body = c.req.obj();
        JsonObject svc = personalService(c.st, s(body, "serviceId"));
        if (svc == null || !State.allOrContains(arr(svc, "clubs"), club)) throw bad("serviceId", "No such service in this club");
        OffsetDateTime sent = parseTime(s(body, "startDate"));
        if (sent == null) throw bad("startDate", "The start time is required");
        String trainerId = s(body, "trainerId");
        if (trainerId != null && trainerId.isEmpty()) trainerId = null;
        if (trainerId == null && !b(c.st.settings(), "bookingWithoutTrainer", false)) throw bad("trainerId", "Choose a trainer");
        int length = (int) lng(svc, "length", 60);
        ZoneOffset zone = zoneOf(c.st, club);
        // The app sends the slot's club wall clock (it pins slot times to UTC), so the offset is not the club's.
        OffsetDateTime start = sent.toLocalDateTime().atOffset(zone);
        JsonObject trainer = null;
        for (JsonObject t : trainers(c.st, club, s(svc, "id"), trainerId)) {
            if (fits(c.st, t, start, zone, length, trainerBusy(c.st, s(t, "id"), start.withOffsetSameInstant(zone).toLocalDate()))) {
                trainer = t;
                break;
            }
        }
        if (trainer == null) throw bad("startDate", "This time is not available any more");
        String used = "";
        if (b(svc, "paid", false)) {
            JsonObject covering = c.st.coveringService(u, s(svc, "id"));
            if (covering == null) throw bad(3001, "serviceId", "This service must be paid for");
            used = State.takeVisit(covering);
        }
        OffsetDateTime local = start.withOffsetSameInstant(zone);
        JsonObject pt = new JsonObject();
        pt.addProperty("id", "pt" + c.st.newId());
        pt.addProperty("userId", s(u, "id"));
        pt.addProperty("clubId", Api.parseLong(club, 0));
        pt.addProperty("trainerId", s(trainer, "id"));
        pt.addProperty("serviceId", s(svc, "id"));
        pt.addProperty("start", fmt(local));
        pt.addProperty("end", fmt(local.plusMinutes(length)));
        pt.addProperty("usedServiceId", used);
        c.st.personalBookings.add(pt);
        return ok();
    }

    static JsonElement ptCancel(Ctx c) {
        JsonObject u = c.user();
        String id = c.req.q("appointmentId");
        JsonObject pt = null;
        for (JsonObject p : c.st.personalBookings) {
            if (s(p, "id").equals(id) && s(u, "id").equals(s(p, "userId"))) pt = p;
        }
        if (pt == null) throw bad("appointmentId", "No such personal training: " + id);
        long hours = lng(c.st.settings(), "reservePersonalCancellation", 0);
        if (c.st.now().plusHours(hours).isAfter(parseTime(s(pt, "start")))) {
            throw bad("appointmentId", "A personal training can be cancelled no later than " + hours + " h before it");
        }
        c.st.returnVisit(u, s(pt, "usedServiceId"));
        c.st.personalBookings.remove(pt);
        return ok();
    }

    /** A personal training as a My classes item (type "personal"). */
    static JsonObject personalItemJson(Ctx c, JsonObject pt) {
        JsonObject svc = personalService(c.st, s(pt, "serviceId"));
        JsonObject t = find(c.st.list("trainers"), "id", s(pt, "trainerId"));
        OffsetDateTime start = parseTime(s(pt, "start"));
        OffsetDateTime end = parseTime(s(pt, "end"));
        JsonObject i = new JsonObject();
        i.addProperty("id", s(pt, "id"));
        i.addProperty("clubId", lng(pt, "clubId", 0));
        i.addProperty("date", s(pt, "start"));
        i.addProperty("duration", java.time.Duration.between(start, end).toMinutes());
        i.addProperty("type", "personal");
        i.addProperty("reserved", true);
        i.addProperty("temporarilyReserved", false);
        i.addProperty("isNew", false);
        i.addProperty("commercial", b(svc, "paid", false));
        i.addProperty("preEntry", true);
        i.addProperty("firstFree", false);
        i.addProperty("popular", false);
        i.addProperty("availableSlots", 0);
        JsonObject w = new JsonObject();
        w.addProperty("id", s(svc, "id"));
        w.addProperty("title", s(svc, "title"));
        w.addProperty("type", "personal");
        w.addProperty("description", s(svc, "title"));
        w.addProperty("length", lng(svc, "length", 60));
        w.addProperty("color", "#607D8B");
        i.add("workout", w);
        JsonObject g = new JsonObject();
        g.addProperty("id", "personal");
        g.addProperty("title", "Personal training");
        g.addProperty("sortOrder", 99);
        i.add("group", g);
        JsonArray trainers = new JsonArray();
        if (t != null) {
            i.add("trainer", Content.trainerJson(c.st, t));
            trainers.add(Content.trainerJson(c.st, t));
        }
        i.add("trainers", trainers);
        return i;
    }

    // ---- salon ----

    private static JsonObject salon(State st) {
        return st.seed.getAsJsonObject("salon");
    }

    private static JsonObject salonService(State st, String id) {
        return id == null ? null : find(arr(salon(st), "services"), "id", id);
    }

    private static List<JsonObject> staff(State st, String clubId, String staffId, String serviceId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(salon(st), "staff")) {
            JsonObject p = e.getAsJsonObject();
            if (staffId != null && !staffId.equals(s(p, "id"))) continue;
            if (clubId != null && !State.contains(arr(p, "clubs"), clubId)) continue;
            if (serviceId != null && !State.contains(arr(p, "services"), serviceId)) continue;
            out.add(p);
        }
        return out;
    }

    private static ZoneOffset staffZone(State st, JsonObject person, String clubId) {
        if (clubId != null) return zoneOf(st, clubId);
        JsonArray clubs = arr(person, "clubs");
        return clubs.size() == 0 ? st.zone() : zoneOf(st, clubs.get(0).getAsString());
    }

    private static List<Busy> staffBusy(State st, String staffId) {
        List<Busy> busy = new ArrayList<>();
        for (JsonObject b : st.salonBookings) {
            if (!"Reserved".equals(s(b, "status"))) continue;
            for (JsonElement e : arr(b, "services")) {
                JsonObject r = e.getAsJsonObject();
                if (staffId.equals(s(r, "staffId"))) {
                    busy.add(new Busy(parseTime(s(r, "startDate")), parseTime(s(r, "endDate"))));
                }
            }
        }
        return busy;
    }

    private static int salonLength(Ctx c) {
        long len = Api.parseLong(c.req.q("length"), -1);
        if (len > 0) return (int) len;
        return (int) lng(salonService(c.st, c.req.q("serviceId")), "length", 60);
    }

    private static List<OffsetDateTime> salonStarts(Ctx c, LocalDate date, int length) {
        TreeMap<OffsetDateTime, Boolean> starts = new TreeMap<>();
        String club = c.req.q("clubId");
        for (JsonObject p : staff(c.st, club, c.req.q("staffId"), c.req.q("serviceId"))) {
            for (OffsetDateTime t : freeStarts(c.st, p, date, staffZone(c.st, p, club), length, SALON_STEP, staffBusy(c.st, s(p, "id")))) {
                starts.put(t, true);
            }
        }
        return new ArrayList<>(starts.keySet());
    }

    static JsonElement salonDates(Ctx c) {
        int length = salonLength(c);
        ZoneOffset zone = zoneOf(c.st, c.req.q("clubId"));
        OffsetDateTime from = parseTime(c.req.q("startDate"));
        OffsetDateTime to = parseTime(c.req.q("endDate"));
        LocalDate first = (from == null ? c.st.now() : from).withOffsetSameInstant(zone).toLocalDate();
        LocalDate last = to == null ? first.plusDays(SALON_DAYS - 1) : to.withOffsetSameInstant(zone).toLocalDate();
        if (last.isAfter(first.plusDays(62))) last = first.plusDays(62);
        JsonArray out = new JsonArray();
        for (LocalDate d = first; !d.isAfter(last); d = d.plusDays(1)) {
            JsonObject o = new JsonObject();
            o.addProperty("date", d.format(State.DAY));
            o.addProperty("available", !salonStarts(c, d, length).isEmpty());
            out.add(o);
        }
        return out;
    }

    static JsonElement salonTimes(Ctx c) {
        JsonArray out = new JsonArray();
        for (OffsetDateTime t : salonStarts(c, dateArg(c.req.q("date")), salonLength(c))) {
            JsonObject o = new JsonObject();
            o.addProperty("datetime", fmt(t));
            out.add(o);
        }
        return out;
    }

    /** Can someone of these staff do the service from this time on? */
    private static boolean canDo(Ctx c, List<JsonObject> people, JsonObject service, OffsetDateTime at) {
        String club = c.req.q("clubId");
        for (JsonObject p : people) {
            if (!State.contains(arr(p, "services"), s(service, "id"))) continue;
            if (at == null || fits(c.st, p, at, staffZone(c.st, p, club), (int) lng(service, "length", 60), staffBusy(c.st, s(p, "id")))) {
                return true;
            }
        }
        return false;
    }

    static JsonElement salonServices(Ctx c) {
        List<JsonObject> people = staff(c.st, c.req.q("clubId"), c.req.q("staffId"), null);
        OffsetDateTime at = parseTime(c.req.q("datetime"));
        JsonArray out = new JsonArray();
        for (JsonElement ge : arr(salon(c.st), "groups")) {
            JsonObject g = ge.getAsJsonObject();
            JsonArray services = new JsonArray();
            for (JsonElement se : arr(salon(c.st), "services")) {
                JsonObject sv = se.getAsJsonObject();
                if (!s(g, "id").equals(s(sv, "groupId")) || !canDo(c, people, sv, at)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", s(sv, "id"));
                o.addProperty("title", s(sv, "title"));
                o.addProperty("description", s(sv, "description"));
                o.addProperty("length", lng(sv, "length", 60));
                o.addProperty("minPrice", lng(sv, "minPrice", 0));
                o.addProperty("maxPrice", lng(sv, "maxPrice", 0));
                services.add(o);
            }
            if (services.size() == 0) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", s(g, "id"));
            o.addProperty("title", s(g, "title"));
            o.add("services", services);
            out.add(o);
        }
        return out;
    }

    static JsonElement salonStaff(Ctx c) {
        String club = c.req.q("clubId");
        JsonObject service = salonService(c.st, c.req.q("serviceId"));
        OffsetDateTime at = parseTime(c.req.q("datetime"));
        JsonArray out = new JsonArray();
        for (JsonObject p : staff(c.st, club, null, c.req.q("serviceId"))) {
            if (at != null) {
                int length = (int) lng(service, "length", 60);
                if (!fits(c.st, p, at, staffZone(c.st, p, club), length, staffBusy(c.st, s(p, "id")))) continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", s(p, "id"));
            o.addProperty("title", s(p, "title"));
            o.addProperty("description", s(p, "description"));
            o.add("clubs", arr(p, "clubs").deepCopy());
            o.addProperty("sortOrder", lng(p, "sortOrder", 0));
            o.addProperty("facePhoto", Content.img("staff-" + s(p, "id") + "-face"));
            o.addProperty("photo", Content.img("staff-" + s(p, "id")));
            o.addProperty("position", s(p, "position"));
            out.add(o);
        }
        return out;
    }

    static JsonElement salonReserve(Ctx c) {
        JsonObject u = c.user();
        String club = c.req.q("clubId");
        if (club == null || c.st.club(Api.parseLong(club, -1)) == null) throw bad("clubId", "No such club: " + club);
        JsonElement body = c.req.json();
        if (body == null || !body.isJsonArray() || body.getAsJsonArray().size() == 0) {
            throw bad("records", "The body must be a non-empty array of records");
        }
        JsonArray records = new JsonArray();
        List<Busy> tentative = new ArrayList<>();
        double sum = 0;
        OffsetDateTime first = null;
        OffsetDateTime last = null;
        ZoneOffset zone = zoneOf(c.st, club);
        for (JsonElement e : body.getAsJsonArray()) {
            JsonObject rec = e.getAsJsonObject();
            JsonObject service = salonService(c.st, s(rec, "serviceId"));
            if (service == null) throw bad("serviceId", "No such service: " + s(rec, "serviceId"));
            List<JsonObject> who = staff(c.st, club, s(rec, "staffId"), s(service, "id"));
            if (who.isEmpty()) throw bad("staffId", "This specialist does not do " + s(service, "title") + " here");
            JsonObject p = who.get(0);
            OffsetDateTime start = parseTime(s(rec, "datetime"));
            if (start == null) throw bad("datetime", "The start time is required");
            int length = (int) lng(service, "length", 60);
            List<Busy> busy = staffBusy(c.st, s(p, "id"));
            busy.addAll(tentative);
            if (!fits(c.st, p, start, zone, length, busy)) {
                throw bad("datetime", s(p, "title") + " is not available at " + fmt(start.withOffsetSameInstant(zone)));
            }
            OffsetDateTime local = start.withOffsetSameInstant(zone);
            OffsetDateTime end = local.plusMinutes(length);
            tentative.add(new Busy(local, end));
            double price = dbl(service, "minPrice", 0);
            sum += price;
            JsonObject r = new JsonObject();
            r.addProperty("serviceId", s(service, "id"));
            r.addProperty("serviceName", s(service, "title"));
            r.addProperty("staffId", s(p, "id"));
            r.addProperty("staffName", s(p, "title"));
            r.addProperty("count", 1);
            r.addProperty("sum", price);
            r.addProperty("startDate", fmt(local));
            r.addProperty("endDate", fmt(end));
            records.add(r);
            if (first == null || local.isBefore(first)) first = local;
            if (last == null || end.isAfter(last)) last = end;
        }
        JsonObject booking = new JsonObject();
        booking.addProperty("id", "sb" + c.st.newId());
        booking.addProperty("userId", s(u, "id"));
        booking.addProperty("clubId", Api.parseLong(club, 0));
        booking.addProperty("count", records.size());
        booking.add("services", records);
        booking.addProperty("sum", sum);
        booking.addProperty("status", "Reserved");
        booking.addProperty("startDate", fmt(first));
        booking.addProperty("endDate", fmt(last));
        c.st.salonBookings.add(booking);
        return ok();
    }

    private static JsonObject booking(Ctx c, String id) {
        JsonObject u = c.user();
        for (JsonObject b : c.st.salonBookings) {
            if (s(b, "id").equals(id) && s(u, "id").equals(s(b, "userId"))) return b;
        }
        throw bad("bookingId", "No such booking: " + id);
    }

    static JsonElement salonCancel(Ctx c) {
        JsonObject b = booking(c, c.req.q("bookingId"));
        if (!"Reserved".equals(s(b, "status"))) throw bad("bookingId", "The booking is not active");
        if (!parseTime(s(b, "startDate")).isAfter(c.st.now())) throw bad("bookingId", "The visit has already started");
        b.addProperty("status", "Cancelled");
        return ok();
    }

    private static JsonArray bookings(Ctx c, boolean upcoming) {
        JsonObject u = c.userOrNull();
        String club = c.req.q("clubId");
        List<JsonObject> list = new ArrayList<>();
        if (u == null) return new JsonArray();
        OffsetDateTime now = c.st.now();
        for (JsonObject b : c.st.salonBookings) {
            if (!s(u, "id").equals(s(b, "userId"))) continue;
            if (club != null && !club.equals(s(b, "clubId"))) continue;
            boolean isUpcoming = "Reserved".equals(s(b, "status")) && parseTime(s(b, "endDate")).isAfter(now);
            if (isUpcoming == upcoming) list.add(b);
        }
        list.sort((a, b) -> upcoming ? s(a, "startDate").compareTo(s(b, "startDate"))
                : s(b, "startDate").compareTo(s(a, "startDate")));
        JsonArray out = new JsonArray();
        for (JsonObject b : list) {
            JsonObject o = b.deepCopy();
            o.remove("userId");
            if (!upcoming && "Reserved".equals(s(o, "status"))) o.addProperty("status", "Completed");
            out.add(o);
        }
        return out;
    }

    static JsonElement salonBookings(Ctx c) {
        return bookings(c, true);
    }

    static JsonElement salonHistory(Ctx c) {
        return bookings(c, false);
    }
}
