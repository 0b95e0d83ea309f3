/*
 * STAND-IN for the fitness platform's REST API, money part (E42-E57 of shared/server-api.md):
 * memberships/packages with freeze rules, nomenclature and SKUs, payment details pointing at the
 * billing stand-in's page, debits against deposits, debts, deposit history, visit history.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;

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
import static stubserver.State.parseTime;
import static stubserver.State.s;

final class Money {

    // ---- E42-E47 memberships ----

    private static JsonObject serviceJson(JsonObject svc) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s(svc, "id"));
        o.addProperty("title", s(svc, "title"));
        o.addProperty("type", s(svc, "type", "Service"));
        o.addProperty("status", s(svc, "status", "Active"));
        o.addProperty("endDate", s(svc, "endDate"));
        o.addProperty("statusDate", s(svc, "statusDate"));
        if (svc.has("balance")) o.addProperty("balance", lng(svc, "balance", 0));
        return o;
    }

    private static JsonObject service(Ctx c, String id) {
        JsonObject svc = find(arr(c.user(), "services"), "id", id);
        if (svc == null) throw new ApiError(404, 404, "id", "No such service: " + id);
        c.st.refreshService(svc);
        return svc;
    }

    static JsonElement services(Ctx c) {
        JsonObject u = c.userOrNull();
        JsonArray out = new JsonArray();
        if (u == null) return out;
        String activity = c.req.q("activityId");
        for (JsonElement e : arr(u, "services")) {
            JsonObject svc = e.getAsJsonObject();
            c.st.refreshService(svc);
            if (activity == null || State.contains(arr(svc, "activities"), activity)) out.add(serviceJson(svc));
        }
        return out;
    }

    static JsonElement serviceDetails(Ctx c) {
        JsonObject svc = service(c, c.arg(1));
        JsonObject o = serviceJson(svc);
        for (String f : new String[]{"activeDate", "startStatusDate", "endStatusDate"}) {
            o.addProperty(f, s(svc, f));
        }
        for (String f : new String[]{"minFrozenCount", "balanceGuestVisit", "balanceFrozen", "totalFrozen", "totalGuestVisit"}) {
            o.addProperty(f, lng(svc, f, 0));
        }
        JsonArray subs = new JsonArray();
        for (JsonElement e : arr(svc, "services")) subs.add(serviceJson(e.getAsJsonObject()));
        o.add("services", subs);
        return o;
    }

    static JsonElement freeze(Ctx c) {
        JsonObject svc = service(c, c.arg(1));
        if (!"Active".equals(s(svc, "status", "Active"))) throw bad("status", "Only an active membership can be frozen");
        long days = Api.parseLong(s(c.req.obj(), "comment"), -1);
        if (days <= 0) throw bad("comment", "Enter the number of days");
        long min = Math.max(lng(svc, "minFrozenCount", 0), lng(c.st.settings(), "minFreezeDays", 0));
        if (days < min) throw bad("comment", "The freeze must be at least " + min + " days");
        long left = lng(svc, "balanceFrozen", 0);
        if (days > left) throw bad("comment", "Only " + left + " freeze days are left");
        OffsetDateTime now = c.st.now();
        svc.addProperty("status", "Frozen");
        svc.addProperty("statusDate", fmt(now.plusDays(days)));
        svc.addProperty("startStatusDate", fmt(now));
        svc.addProperty("endStatusDate", fmt(now.plusDays(days)));
        svc.addProperty("frozenDays", days);
        svc.addProperty("balanceFrozen", left - days);
        OffsetDateTime end = parseTime(s(svc, "endDate"));
        if (end != null) svc.addProperty("endDate", fmt(end.plusDays(days)));
        return ok();
    }

    static JsonElement unfreeze(Ctx c) {
        JsonObject svc = service(c, c.arg(1));
        if (!"Frozen".equals(s(svc, "status"))) throw bad("status", "The membership is not frozen");
        OffsetDateTime now = c.st.now();
        OffsetDateTime start = parseTime(s(svc, "startStatusDate"));
        long days = lng(svc, "frozenDays", 0);
        long used = start == null ? 0 : java.time.Duration.between(start, now).toDays();
        long unused = Math.max(0, days - used);
        svc.addProperty("balanceFrozen", lng(svc, "balanceFrozen", 0) + unused);
        OffsetDateTime end = parseTime(s(svc, "endDate"));
        if (end != null) svc.addProperty("endDate", fmt(end.minusDays(unused)));
        svc.addProperty("status", "Active");
        svc.addProperty("statusDate", fmt(now));
        svc.remove("startStatusDate");
        svc.remove("endStatusDate");
        svc.remove("frozenDays");
        return ok();
    }

    static JsonElement activate(Ctx c) {
        JsonObject svc = service(c, c.arg(1));
        if (!"NotActive".equals(s(svc, "status"))) throw bad("status", "The membership is not waiting for activation");
        OffsetDateTime now = c.st.now();
        svc.addProperty("status", "Active");
        svc.addProperty("activeDate", fmt(now));
        svc.addProperty("statusDate", fmt(now));
        svc.addProperty("endDate", fmt(now.plusDays(lng(svc, "days", 30)).with(java.time.LocalTime.of(23, 59))));
        return ok();
    }

    // ---- E48, E49 nomenclature ----

    static JsonObject skuJson(Ctx c, JsonObject sku) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"id", "externalId", "title", "description", "restriction"}) {
            o.addProperty(f, s(sku, f));
        }
        o.addProperty("amount", lng(sku, "amount", 1));
        o.addProperty("priority", lng(sku, "priority", 0));
        o.addProperty("price", dbl(sku, "price", 0));
        o.addProperty("usedToCount", b(sku, "usedToCount", false));
        return o;
    }

    static boolean skuInClub(State st, String skuId, String club) {
        for (JsonElement t : st.list("nomenclatureTypes")) {
            for (JsonElement n : arr(t.getAsJsonObject(), "nomenclatures")) {
                if (find(arr(n.getAsJsonObject(), "skus"), "id", skuId) != null) {
                    return allOrContains(arr(n.getAsJsonObject(), "clubs"), club);
                }
            }
        }
        return false;
    }

    static JsonElement nomenclatures(Ctx c) {
        String club = String.valueOf(c.clubArg(1));
        String activity = Slots.activityOf(c.st, c.req.q("activityId"));
        JsonArray out = new JsonArray();
        for (JsonElement te : c.st.list("nomenclatureTypes")) {
            JsonObject t = te.getAsJsonObject();
            JsonArray noms = new JsonArray();
            for (JsonElement ne : arr(t, "nomenclatures")) {
                JsonObject n = ne.getAsJsonObject();
                if (!allOrContains(arr(n, "clubs"), club)) continue;
                JsonArray skus = new JsonArray();
                for (JsonElement se : arr(n, "skus")) {
                    JsonObject sku = se.getAsJsonObject();
                    JsonObject g = sku.has("grants") ? sku.getAsJsonObject("grants") : new JsonObject();
                    if (activity != null && !State.contains(arr(g, "activities"), activity)) continue;
                    skus.add(skuJson(c, sku));
                }
                if (skus.size() == 0) continue;
                JsonObject nj = new JsonObject();
                nj.addProperty("id", s(n, "id"));
                nj.addProperty("title", s(n, "title"));
                nj.addProperty("priority", lng(n, "priority", 0));
                nj.add("skus", skus);
                noms.add(nj);
            }
            if (noms.size() == 0) continue;
            JsonObject tj = new JsonObject();
            tj.addProperty("id", s(t, "id"));
            tj.addProperty("title", s(t, "title"));
            tj.addProperty("priority", lng(t, "priority", 0));
            tj.add("nomenclatures", noms);
            out.add(tj);
        }
        return out;
    }

    // ---- E50 payment details (billing stand-in) ----

    static JsonElement purchase(Ctx c) {
        JsonObject u = c.user();
        long clubId = c.clubArg(1);
        String skuId = c.arg(2);
        JsonObject body = c.req.obj();
        JsonObject prepare = body.has("prepareData") && body.get("prepareData").isJsonObject()
                ? body.getAsJsonObject("prepareData") : new JsonObject();
        if (s(body, "firstName", "").isEmpty() || s(body, "lastName", "").isEmpty()) {
            throw bad("firstName", "First and last name are required for a payment");
        }
        JsonObject sku = "1".equals(skuId) ? null : c.st.sku(skuId);
        if (!"1".equals(skuId) && (sku == null || !skuInClub(c.st, skuId, String.valueOf(clubId)))) {
            throw bad("sku", "No such SKU in this club: " + skuId);
        }
        double amount = dbl(prepare, "skuSum", sku == null ? 0 : dbl(sku, "price", 0));
        if (amount <= 0) throw bad("skuSum", "The amount must be positive");
        String depositId = s(prepare, "deposit_id");
        if (depositId != null && find(arr(u, "deposits"), "id", depositId) == null) {
            throw bad("deposit_id", "No such deposit: " + depositId);
        }
        String title = s(prepare, "skuName", sku == null ? "Account top-up" : s(sku, "title"));
        String txId = "tx" + c.st.newId();
        JsonObject p = new JsonObject();
        p.addProperty("id", txId);
        p.addProperty("userId", s(u, "id"));
        p.addProperty("clubId", clubId);
        p.addProperty("skuId", skuId);
        p.addProperty("depositId", depositId);
        p.addProperty("amount", amount);
        p.addProperty("title", title);
        p.addProperty("paid", false);
        p.addProperty("created", fmt(c.st.now()));
        c.st.payments.put(txId, p);

        JsonObject o = new JsonObject();
        o.addProperty("transactionId", txId);
        o.addProperty("paymentLink", StubServer.publicBase() + "/stub/pay/" + txId);
        o.addProperty("hash", StubServer.sha1((txId + ":" + amount).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        o.addProperty("title", title);
        o.addProperty("description", "Payment to " + s(c.st.club(clubId), "title"));
        JsonObject receipt = new JsonObject();
        JsonArray items = new JsonArray();
        JsonObject item = new JsonObject();
        item.addProperty("name", title);
        item.addProperty("quantity", 1);
        item.addProperty("sum", amount);
        items.add(item);
        receipt.add("items", items);
        receipt.addProperty("email", s(body, "email"));
        o.add("receipt", receipt);
        o.addProperty("sum", String.valueOf(Math.round(amount * 100)));
        o.addProperty("amount", amountText(amount));
        o.addProperty("commission", "0");
        return o;
    }

    private static String amountText(double v) {
        return v == Math.floor(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    // ---- E51-E55 debit, debts, deposits ----

    static JsonElement debit(Ctx c) {
        JsonObject u = c.user();
        String club = c.req.q("clubId");
        JsonObject clubObj = c.st.club(Api.parseLong(club, -1));
        if (clubObj == null) throw bad("clubId", "No such club: " + club);
        JsonArray items = arr(c.req.obj(), "items");
        if (items.size() == 0) throw bad("items", "Nothing to debit");
        List<JsonObject> skus = new ArrayList<>();
        List<JsonObject> debts = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject it = e.getAsJsonObject();
            String id = s(it, "id");
            if ("buy".equals(s(it, "type"))) {
                JsonObject sku = c.st.sku(id);
                if (sku == null || !skuInClub(c.st, id, club)) throw bad("items", "No such SKU in this club: " + id);
                skus.add(sku);
            } else if ("pay".equals(s(it, "type"))) {
                JsonObject debt = find(arr(u, "debts"), "id", id);
                if (debt == null) throw bad("items", "No such debt: " + id);
                debts.add(debt);
            } else {
                throw bad("items", "Unknown item type " + s(it, "type"));
            }
        }
        double missing = c.st.debit(u, skus, debts);
        JsonObject o = new JsonObject();
        o.addProperty("debt", missing > 0);
        o.addProperty("sum", missing);
        o.addProperty("purchaseFromAccount", b(clubObj, "replenishAccountBalance", false));
        return o;
    }

    static JsonObject depositJson(JsonObject d) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s(d, "id"));
        o.addProperty("name", s(d, "name"));
        o.addProperty("balance", dbl(d, "balance", 0));
        o.addProperty("type", s(d, "type", "regular"));
        return o;
    }

    static JsonElement debt(Ctx c) {
        JsonObject u = c.userOrNull();
        double sum = 0;
        if (u != null) {
            for (JsonElement e : arr(u, "debts")) sum += dbl(e.getAsJsonObject(), "cost", 0);
        }
        JsonObject o = new JsonObject();
        o.addProperty("debt", State.round(sum));
        return o;
    }

    static JsonElement debtList(Ctx c) {
        JsonObject u = c.userOrNull();
        JsonArray out = new JsonArray();
        if (u == null) return out;
        for (JsonElement e : arr(u, "debts")) {
            JsonObject d = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("id", s(d, "id"));
            o.addProperty("time", s(d, "time"));
            o.addProperty("operation", s(d, "operation"));
            o.addProperty("cost", dbl(d, "cost", 0));
            o.addProperty("depositId", s(d, "depositId"));
            o.add("depositAccount", depositJson(c.st.deposit(u, s(d, "depositId"))));
            out.add(o);
        }
        return out;
    }

    static JsonElement deposits(Ctx c) {
        JsonObject u = c.userOrNull();
        JsonArray out = new JsonArray();
        if (u == null) return out;
        for (JsonElement e : arr(u, "deposits")) out.add(depositJson(e.getAsJsonObject()));
        return out;
    }

    /** Sorts newest first, keeps those not after the timestamp, and cuts the page. */
    private static List<JsonObject> page(Ctx c, List<JsonObject> items, String dateKey) {
        items.sort((a, b) -> {
            OffsetDateTime ta = parseTime(s(a, dateKey));
            OffsetDateTime tb = parseTime(s(b, dateKey));
            return ta == null || tb == null ? 0 : tb.compareTo(ta);
        });
        OffsetDateTime ts = parseTime(c.req.q("timestamp"));
        List<JsonObject> kept = new ArrayList<>();
        for (JsonObject i : items) {
            OffsetDateTime t = parseTime(s(i, dateKey));
            if (ts == null || t == null || !t.isAfter(ts)) kept.add(i);
        }
        int pageNo = (int) Math.max(1, Api.parseLong(c.req.q("page"), 1));
        int count = (int) Math.max(1, Api.parseLong(c.req.q("count"), 20));
        int from = Math.min(kept.size(), (pageNo - 1) * count);
        return kept.subList(from, Math.min(kept.size(), from + count));
    }

    static JsonElement depositHistory(Ctx c) {
        JsonObject d = find(arr(c.user(), "deposits"), "id", c.arg(1));
        if (d == null) throw new ApiError(404, 404, "id", "No such deposit: " + c.arg(1));
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : arr(d, "history")) items.add(e.getAsJsonObject());
        JsonArray out = new JsonArray();
        for (JsonObject h : page(c, items, "time")) {
            JsonObject o = new JsonObject();
            o.addProperty("time", s(h, "time"));
            o.addProperty("operation", s(h, "operation"));
            o.addProperty("cost", dbl(h, "cost", 0));
            out.add(o);
        }
        return out;
    }

    // ---- E56, E57 visits ----

    private static List<JsonObject> visitsOf(Ctx c, String key) {
        List<JsonObject> items = new ArrayList<>();
        JsonObject u = c.userOrNull();
        if (u == null) return items;
        String serviceId = c.req.q("serviceId");
        for (JsonElement e : arr(u, key)) {
            JsonObject v = e.getAsJsonObject();
            if (serviceId == null || serviceId.equals(s(v, "serviceId"))) items.add(v);
        }
        return items;
    }

    static JsonElement visits(Ctx c) {
        JsonArray out = new JsonArray();
        for (JsonObject v : page(c, visitsOf(c, "visits"), "startDate")) {
            JsonObject o = new JsonObject();
            o.addProperty("id", s(v, "id"));
            o.addProperty("startDate", s(v, "startDate"));
            o.addProperty("endDate", s(v, "endDate"));
            o.add("historyEvents", arr(v, "events").deepCopy());
            out.add(o);
        }
        return out;
    }

    static JsonElement guestVisits(Ctx c) {
        JsonArray out = new JsonArray();
        for (JsonObject v : page(c, visitsOf(c, "guestVisits"), "startDate")) {
            JsonObject o = new JsonObject();
            o.addProperty("id", s(v, "id"));
            o.addProperty("startDate", s(v, "startDate"));
            o.add("guest", v.has("guest") ? v.get("guest").deepCopy() : new JsonObject());
            out.add(o);
        }
        return out;
    }
}
