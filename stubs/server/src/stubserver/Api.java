/*
 * STAND-IN for the fitness platform's REST API (/api/v6/...): the route table of endpoints E1-E71
 * of shared/server-api.md, the token check, the franchise kill switch (code 1000), the ETag/304
 * rule, and the session/account endpoints (E1-E19, E35-E41). The other endpoints live in
 * Content, Money and Slots.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.State.Session;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import static stubserver.State.arr;
import static stubserver.State.b;
import static stubserver.State.digits;
import static stubserver.State.find;
import static stubserver.State.fmt;
import static stubserver.State.lng;
import static stubserver.State.s;

final class Api {
    /** What a handler sees. */
    static final class Ctx {
        final State st;
        final Req req;
        final Matcher m;
        Session session;

        Ctx(State st, Req req, Matcher m) {
            this.st = st;
            this.req = req;
            this.m = m;
        }

        /** The logged-in user of the session, or null. */
        JsonObject userOrNull() {
            return session == null ? null : st.user(session.userId);
        }

        /** The logged-in user; 403 when the session has none. */
        JsonObject user() {
            JsonObject u = userOrNull();
            if (u == null) throw new ApiError(403, 403, "login", "Please log in first");
            return u;
        }

        String arg(int i) {
            return m.group(i);
        }

        long clubArg(int i) {
            long id = parseLong(m.group(i), -1);
            if (st.club(id) == null) throw bad("clubId", "No such club: " + m.group(i));
            return id;
        }
    }

    interface Handler {
        JsonElement run(Ctx c);
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean etag;
        final boolean open;
        final Handler h;

        Route(String method, String path, boolean etag, boolean open, Handler h) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.etag = etag;
            this.open = open;
            this.h = h;
        }
    }

    private static final List<Route> ROUTES = new ArrayList<>();

    private static void get(String path, boolean etag, Handler h) {
        ROUTES.add(new Route("GET", path, etag, false, h));
    }

    private static void add(String method, String path, Handler h) {
        ROUTES.add(new Route(method, path, false, false, h));
    }

    static {
        // 6.1 session, account, settings
        ROUTES.add(new Route("GET", "oauth/token\\.json", false, true, Api::token));            // E1
        add("POST", "account/login\\.json", Api::login);                                          // E2
        add("POST", "account/card\\.json", Api::cardLogin);                                       // E3
        add("POST", "account/logout\\.json", Api::logout);                                        // E4
        add("POST", "account/recovery\\.json", Api::recovery);                                    // E5
        add("POST", "account/confirm\\.json", Api::confirmSms);                                   // E6
        add("POST", "account/register\\.json", Api::register);                                    // E7
        add("POST", "account/update\\.json", Api::update);                                        // E8
        add("POST", "account/password\\.json", Api::changePassword);                              // E9
        get("account/verify\\.json", false, Api::verify);                                         // E10
        get("account/settings\\.json", true, Api::accountSettings);                               // E11
        add("PUT", "account/locale\\.json", Api::locale);                                         // E12
        get("franchise/settings\\.json", true, Api::franchiseSettings);                           // E13
        add("PUT", "account/club\\.json", Api::setClub);                                          // E14
        add("DELETE", "account/club\\.json", Api::deleteClub);                                    // E15
        add("PUT", "account/status\\.json", Api::setStatus);                                      // E16
        add("PUT", "account/notifications/type\\.json", Api::notificationType);                   // E17
        add("POST", "account/push-token\\.json", Api::pushToken);                                 // E18
        get("account/notifications\\.json", true, Content::notifications);                        // E19
        // 6.2 clubs, content, trainers
        get("clubs\\.json", true, Content::clubs);                                                // E20
        get("clubs/(\\d+)\\.json", true, Content::club);                                          // E21
        get("clubs/(\\d+)/prizes\\.json", true, Content::prizes);                                 // E22
        get("clubs/(\\d+)/news\\.json", true, Content::news);                                     // E23
        get("clubs/(\\d+)/videos\\.json", true, Content::videos);                                 // E24
        get("trainers\\.json", true, Content::allTrainers);                                       // E25
        get("clubs/(\\d+)/trainers\\.json", true, Content::clubTrainers);                         // E26
        get("trainers/([^/]+)\\.json", true, Content::trainer);                                   // E27
        // 6.3 schedule, favourites, reservations, rating
        get("clubs/(\\d+)/schedule/(\\d+)/(\\d+)\\.json", true, Content::schedule);               // E28
        get("schedule/([^/]+)\\.json", true, Content::scheduleItem);                              // E29
        get("account/schedule/(\\d+)/(\\d+)\\.json", true, Content::userSchedule);                // E30
        add("POST", "account/schedule\\.json", Content::addFavourite);                            // E31
        add("DELETE", "account/schedule/([^/]+)\\.json", Content::removeFavourite);               // E32
        add("POST", "account/reserve\\.json", Content::reserve);                                  // E33
        add("DELETE", "account/reserve\\.json", Content::cancelReserve);                          // E34
        add("POST", "account/visits/rate\\.json", Api::rate);                                     // E35
        // 6.4 loyalty, forms, upload
        get("account/points/history\\.json", true, Api::pointsHistory);                           // E36
        get("points/info\\.json", true, Api::pointsInfo);                                         // E37
        add("POST", "account/points/achievement\\.json", Api::achievement);                       // E39 (before E38)
        add("POST", "account/points/([^/]+)\\.json", Api::addPoints);                             // E38
        add("POST", "forms/([^/]+)\\.json", Api::form);                                           // E40
        add("POST", "upload/image\\.json", Api::upload);                                          // E41
        // 6.5 memberships, debts, deposits, purchases, visits
        get("account/services\\.json", false, Money::services);                                   // E42, E43
        get("account/services/([^/]+)\\.json", false, Money::serviceDetails);                     // E44
        add("POST", "account/services/([^/]+)/freeze\\.json", Money::freeze);                     // E45
        add("DELETE", "account/services/([^/]+)/freeze\\.json", Money::unfreeze);                 // E46
        add("POST", "account/services/([^/]+)/activate\\.json", Money::activate);                 // E47
        get("clubs/(\\d+)/nomenclatures\\.json", false, Money::nomenclatures);                    // E48, E49
        add("POST", "clubs/(\\d+)/purchase/([^/]+)\\.json", Money::purchase);                     // E50
        add("POST", "account/debit\\.json", Money::debit);                                        // E51
        get("account/debt\\.json", false, Money::debt);                                           // E52
        get("account/debt/list\\.json", false, Money::debtList);                                  // E53
        get("account/deposits\\.json", true, Money::deposits);                                    // E54
        get("account/deposit/([^/]+)\\.json", false, Money::depositHistory);                      // E55
        get("account/visits/history\\.json", false, Money::visits);                               // E56
        get("account/visits/history-guest\\.json", false, Money::guestVisits);                    // E57
        // 6.6 personal training slots
        get("account/slots/dates\\.json", false, Slots::ptDates);                                 // E58
        get("account/slots/trainers\\.json", false, Slots::ptTrainers);                           // E59
        get("account/slots/services\\.json", false, Slots::ptServices);                           // E60 (path decoded)
        get("account/slots/times\\.json", false, Slots::ptTimes);                                 // E61
        add("POST", "account/slots/reserve\\.json", Slots::ptReserve);                            // E62
        add("DELETE", "account/slots/reserve\\.json", Slots::ptCancel);                           // E63
        // 6.7 salon
        get("salon/dates\\.json", false, Slots::salonDates);                                      // E64
        get("salon/times\\.json", false, Slots::salonTimes);                                      // E65
        get("salon/services\\.json", false, Slots::salonServices);                                // E66
        get("salon/staff\\.json", false, Slots::salonStaff);                                      // E67
        add("POST", "salon/reserve\\.json", Slots::salonReserve);                                 // E68
        add("DELETE", "salon/reserve\\.json", Slots::salonCancel);                                // E69
        get("salon/bookings\\.json", false, Slots::salonBookings);                                // E70
        get("salon/history\\.json", false, Slots::salonHistory);                                  // E71
    }

    static Resp handle(State st, Req req) {
        String rel = req.path.substring("/api/v6/".length());
        boolean pathKnown = false;
        for (Route r : ROUTES) {
            Matcher m = r.path.matcher(rel);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!r.method.equals(req.method)) continue;
            Ctx c = new Ctx(st, req, m);
            try {
                if (!r.open) {
                    c.session = session(st, req);
                    c.session.testMode = "1".equals(req.header("X-Mobifitness-testmode"));
                    if (st.franchiseDisabled()) {
                        throw new ApiError(402, 1000, "franchise",
                                "The application is disabled. Please contact the club administrator.");
                    }
                }
                JsonElement body = r.h.run(c);
                Resp resp = Resp.json(200, body == null ? new JsonObject() : body);
                return r.etag ? resp.withEtag(req) : resp;
            } catch (ApiError e) {
                return e.toResp();
            }
        }
        if (pathKnown) return Resp.error(405, 405, "method", req.method + " is not supported here");
        return Resp.error(404, 404, "path", "Unknown resource " + rel);
    }

    private static Session session(State st, Req req) {
        String auth = req.header("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        Session s = token == null ? null : st.sessions.get(token);
        if (s == null) throw new ApiError(401, 401, "token", "Invalid or missing access token");
        return s;
    }

    static ApiError bad(String field, String message) {
        return new ApiError(400, 400, field, message);
    }

    static ApiError bad(int code, String field, String message) {
        return new ApiError(400, code, field, message);
    }

    static long parseLong(String v, long def) {
        try {
            return v == null ? def : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static JsonObject ok() {
        return new JsonObject();
    }

    // ---- E1 token ----

    private static JsonElement token(Ctx c) {
        String franchise = c.req.q("franchise");
        if (franchise == null || !franchise.equals(c.st.franchiseCode())) {
            throw new ApiError(404, 404, "franchise", "Unknown franchise code: " + franchise);
        }
        Session s = c.st.newSession(c.req.q("locale"));
        JsonObject o = new JsonObject();
        o.addProperty("accessToken", s.token);
        o.addProperty("access_token", s.token);
        o.addProperty("tokenType", "Bearer");
        return o;
    }

    // ---- E2-E10 login, registration ----

    private static void checkLogin(JsonObject u, String password) {
        if (password == null || password.isEmpty()) throw bad(1005, "password", "Enter the password");
        if (b(u, "blocked", false)) throw new ApiError(423, 1006, "card", "The card is blocked");
        if (!password.equals(s(u, "password"))) throw bad(1008, "password", "Incorrect password");
    }

    private static JsonElement login(Ctx c) {
        JsonObject body = c.req.obj();
        String login = s(body, "login");
        if (login == null || login.trim().isEmpty()) throw bad(1002, "login", "Enter the phone or e-mail");
        JsonObject u = c.st.userByLogin(login);
        if (u == null) throw bad(1015, "login", "No such user is registered");
        checkLogin(u, s(body, "password"));
        c.st.bind(c.session, u);
        return ok();
    }

    private static JsonElement cardLogin(Ctx c) {
        JsonObject body = c.req.obj();
        String card = s(body, "card");
        if (card == null || card.trim().isEmpty()) throw bad(1004, "card", "Enter the card number");
        JsonObject u = c.st.userByCard(card);
        if (u == null) throw bad(1015, "card", "No such card is registered");
        checkLogin(u, s(body, "password"));
        c.st.bind(c.session, u);
        return ok();
    }

    private static JsonElement logout(Ctx c) {
        c.session.userId = null;
        c.session.smsPhone = null;
        return ok();
    }

    /** E5: sends an SMS code (SMS login); for a known user the SMS also carries the password. */
    private static JsonElement recovery(Ctx c) {
        String phone = digits(s(c.req.obj(), "phone"));
        if (phone.isEmpty()) throw bad(1002, "phone", "Enter the phone number");
        if (phone.length() < 10 || phone.length() > 15) throw bad(1003, "phone", "Invalid phone number");
        JsonObject u = c.st.userByPhone(phone);
        if (u != null && b(u, "blocked", false)) throw bad(1006, "phone", "The card is blocked");
        String code = State.newSmsCode();
        String text = "FitDemo code: " + code;
        if (u != null && s(u, "password") != null) text += ". Your password: " + s(u, "password");
        c.st.sendSms(phone, text, code);
        c.session.smsPhone = phone;
        JsonObject o = new JsonObject();
        o.addProperty("result", "sent");
        JsonObject club = c.session.clubId == null ? null : c.st.club(c.session.clubId);
        String integration = club == null ? null : s(club, "integration");
        o.addProperty("integration", integration == null || integration.isEmpty() ? null : integration);
        o.addProperty("externalStatus", u == null ? "not found" : s(u, "externalStatus", "not active"));
        o.addProperty("generatedCard", generatedCard(c, u));
        return o;
    }

    private static String generatedCard(Ctx c, JsonObject u) {
        if (u != null && s(u, "card") != null) return s(u, "card");
        return b(c.st.settings(), "autogeneratedCard", false) ? newCard(c.st) : null;
    }

    private static String newCard(State st) {
        String card;
        do {
            card = String.valueOf(2000000 + st.newId());
        } while (st.userByCard(card) != null);
        return card;
    }

    /** E6: a right code logs the session in as the phone's user (made on first login). */
    private static JsonElement confirmSms(Ctx c) {
        String phone = c.session.smsPhone;
        String code = s(c.req.obj(), "code");
        if (phone == null || c.st.lastSmsCode(phone) == null) throw bad("code", "Request a code first");
        if (code == null || !code.trim().equals(c.st.lastSmsCode(phone))) throw bad("code", "Wrong code");
        JsonObject u = c.st.userByPhone(phone);
        if (u == null) {
            u = new JsonObject();
            u.addProperty("id", "u" + c.st.newId());
            u.addProperty("login", phone);
            u.addProperty("phone", phone);
            u.addProperty("gender", 0);
            u.addProperty("externalStatus", "not active");
            u.addProperty("credits", 0);
            u.addProperty("totalCredits", 0);
            u.addProperty("editAllowed", true);
            if (b(c.st.settings(), "autogeneratedCard", false)) u.addProperty("card", newCard(c.st));
            c.st.list("users").add(u);
        }
        c.st.sms.remove(phone);
        c.st.bind(c.session, u);
        JsonObject o = new JsonObject();
        o.addProperty("externalStatus", s(u, "externalStatus", "not active"));
        o.addProperty("generatedCard", s(u, "card"));
        o.addProperty("registrationNeeded", s(u, "firstName") == null || s(u, "firstName").isEmpty());
        return o;
    }

    /** Customer fields may come under "customer" or flat. */
    private static JsonObject customerOf(JsonObject body) {
        return body.has("customer") && body.get("customer").isJsonObject() ? body.getAsJsonObject("customer") : body;
    }

    private static final String[] CUSTOMER_FIELDS = {"firstName", "lastName", "middleName", "birthday", "email",
            "promoCode", "passportSeries", "passportNumber", "passportDate", "passportPlace", "residencePlace",
            "carNumber", "additionalPhone", "card"};

    private static void applyCustomer(Ctx c, JsonObject u, JsonObject cust) {
        for (String f : CUSTOMER_FIELDS) {
            String v = s(cust, f);
            if (v == null) continue;
            if (f.equals("card") && !v.isEmpty()) {
                JsonObject other = c.st.userByCard(v);
                if (other != null && !s(other, "id").equals(s(u, "id"))) throw bad(1010, "card", "The card is connected to another phone");
            }
            if (f.equals("email") && !v.isEmpty() && !v.contains("@")) throw bad("email", "Invalid e-mail");
            u.addProperty(f, v);
        }
        if (cust.has("gender") && !cust.get("gender").isJsonNull()) {
            String g = s(cust, "gender");
            int gender = "MALE".equalsIgnoreCase(g) || "1".equals(g) ? 1
                    : "FEMALE".equalsIgnoreCase(g) || "2".equals(g) ? 2 : 0;
            u.addProperty("gender", gender);
        }
    }

    private static void checkRequired(Ctx c, JsonObject u) {
        JsonObject scheme = c.st.settings().getAsJsonObject("customerScheme");
        for (String f : CUSTOMER_FIELDS) {
            JsonObject field = scheme == null || !scheme.has(f) ? null : scheme.getAsJsonObject(f);
            if (field != null && b(field, "enabled", false) && b(field, "required", false)) {
                String v = s(u, f);
                if (v == null || v.trim().isEmpty()) throw bad(f, "This field is required");
            }
        }
    }

    private static JsonElement register(Ctx c) {
        JsonObject body = c.req.obj();
        JsonObject cust = customerOf(body);
        JsonObject u = c.userOrNull();
        if (u == null) {
            String phone = digits(s(cust, "phone"));
            if (phone.isEmpty()) throw bad(1002, "phone", "Enter the phone number");
            if (c.st.userByPhone(phone) != null) throw bad(1007, "phone", "The phone is connected to another card");
            u = new JsonObject();
            u.addProperty("id", "u" + c.st.newId());
            u.addProperty("login", phone);
            u.addProperty("phone", phone);
            u.addProperty("externalStatus", "not active");
            u.addProperty("credits", 0);
            u.addProperty("totalCredits", 0);
            u.addProperty("editAllowed", true);
            String password = s(cust, "password", s(body, "password"));
            if (password != null) u.addProperty("password", password);
            c.st.list("users").add(u);
        }
        JsonObject copy = u.deepCopy();
        applyCustomer(c, copy, cust);
        String session = s(body, "session");
        if (session != null && !session.trim().isEmpty()) {
            JsonObject other = c.st.userByCard(session.trim());
            if (other != null && other != u) throw bad(1010, "card", "The card is connected to another phone");
            copy.addProperty("card", session.trim());
        }
        if (s(copy, "card") == null && b(c.st.settings(), "autogeneratedCard", false)) {
            copy.addProperty("card", newCard(c.st));
        }
        checkRequired(c, copy);
        for (java.util.Map.Entry<String, JsonElement> e : copy.entrySet()) u.add(e.getKey(), e.getValue());
        if (!u.has("registered")) u.addProperty("registered", fmt(c.st.now()));
        c.st.bind(c.session, u);
        return ok();
    }

    private static JsonElement update(Ctx c) {
        JsonObject u = c.user();
        if (!b(u, "editAllowed", true)) throw new ApiError(403, 403, "customer", "Editing is not allowed");
        JsonObject copy = u.deepCopy();
        applyCustomer(c, copy, customerOf(c.req.obj()));
        checkRequired(c, copy);
        for (java.util.Map.Entry<String, JsonElement> e : copy.entrySet()) u.add(e.getKey(), e.getValue());
        return ok();
    }

    private static JsonElement changePassword(Ctx c) {
        JsonObject u = c.user();
        JsonObject body = c.req.obj();
        String oldP = s(body, "oldPassword");
        String newP = s(body, "newPassword");
        String confirm = s(body, "confirmNewPassword");
        if (oldP == null || !oldP.equals(s(u, "password"))) throw bad(1008, "oldPassword", "Incorrect password");
        if (newP == null || newP.length() < 4) throw bad("newPassword", "The password must have at least 4 characters");
        if (!newP.equals(confirm)) throw bad("confirmNewPassword", "The passwords do not match");
        u.addProperty("password", newP);
        return ok();
    }

    private static JsonElement verify(Ctx c) {
        JsonObject u = c.userOrNull();
        JsonObject o = new JsonObject();
        o.addProperty("result", u == null ? "not found" : "ok");
        JsonObject club = c.session.clubId == null ? null : c.st.club(c.session.clubId);
        o.addProperty("integration", club == null ? null : s(club, "integration"));
        o.addProperty("externalStatus", u == null ? "not found" : s(u, "externalStatus", "not active"));
        o.addProperty("generatedCard", u == null ? null : s(u, "card"));
        return o;
    }

    // ---- E11-E18 settings ----

    static JsonObject status(State st, JsonObject u) {
        JsonArray statuses = arr(st.franchise(), "statuses");
        JsonObject chosen = u == null ? null : find(statuses, "id", s(u, "statusId"));
        if (chosen == null) {
            long total = u == null ? 0 : lng(u, "totalCredits", 0);
            for (JsonElement e : statuses) {
                if (lng(e.getAsJsonObject(), "totalCredits", 0) <= total) chosen = e.getAsJsonObject();
            }
        }
        return chosen == null ? null : chosen.deepCopy();
    }

    static JsonObject balance(JsonObject u) {
        JsonObject b = new JsonObject();
        b.addProperty("credits", u == null ? 0 : lng(u, "credits", 0));
        b.addProperty("totalCredits", u == null ? 0 : lng(u, "totalCredits", 0));
        return b;
    }

    private static JsonElement accountSettings(Ctx c) {
        JsonObject u = c.userOrNull();
        JsonObject o = new JsonObject();
        JsonObject cust = new JsonObject();
        cust.addProperty("login", u == null ? "" : s(u, "login", ""));
        if (u != null) {
            for (String f : new String[]{"phone", "additionalPhone", "externalClientID", "firstName", "middleName",
                    "lastName", "birthday", "card", "customerHash", "externalStatus", "email", "residencePlace",
                    "passportSeries", "passportNumber", "passportDate", "passportPlace", "promoCode", "carNumber"}) {
                if (s(u, f) != null) cust.addProperty(f, s(u, f));
            }
            // the app keeps phones with the country prefix ("+7..."), as it sends them
            if (s(u, "phone") != null) cust.addProperty("phone", "+" + digits(s(u, "phone")));
            if (s(u, "promoCode") != null) {
                cust.addProperty("promoCodeImage", StubServer.publicBase() + "/stub/img/promo-" + s(u, "promoCode") + ".png");
            }
            cust.addProperty("accountBalance", State.dbl(c.st.deposit(u, null), "balance", 0));
        }
        cust.addProperty("gender", u == null ? 0 : (int) lng(u, "gender", 0));
        o.addProperty("phone", u == null || s(u, "phone") == null ? null : "+" + digits(s(u, "phone")));
        o.add("customer", cust);
        o.add("balance", balance(u));
        JsonObject club = c.session.clubId == null ? null : c.st.club(c.session.clubId);
        if (club != null) {
            JsonObject cl = new JsonObject();
            cl.addProperty("id", lng(club, "id", 0));
            cl.addProperty("title", s(club, "title"));
            cl.addProperty("timezone", s(club, "timezone"));
            cl.addProperty("externalBaseId", "base-" + s(club, "id"));
            cl.addProperty("externalId", "club-" + s(club, "id"));
            o.add("club", cl);
        } else {
            o.add("club", null);
        }
        o.add("status", status(c.st, u));
        o.addProperty("locale", c.session.locale);
        o.addProperty("card", u == null ? null : s(u, "card"));
        o.addProperty("editAllowed", u == null ? null : b(u, "editAllowed", true));
        o.add("eventsToRate", u == null ? new JsonArray() : arr(u, "eventsToRate").deepCopy());
        o.addProperty("notificationsType", c.session.notificationsType);
        return o;
    }

    private static JsonElement locale(Ctx c) {
        String code = s(c.req.obj(), "code");
        if (code == null || code.isEmpty()) throw bad("code", "Locale code is required");
        c.session.locale = code;
        return ok();
    }

    private static JsonElement franchiseSettings(Ctx c) {
        JsonObject f = c.st.franchise();
        JsonObject o = new JsonObject();
        o.add("operations", f.get("operations").deepCopy());
        o.add("franchise", c.st.settings().deepCopy());
        o.add("statuses", arr(f, "statuses").deepCopy());
        JsonArray prizes = new JsonArray();
        for (JsonElement p : c.st.list("prizes")) prizes.add(Content.prizeJson(p.getAsJsonObject()));
        o.add("prizes", prizes);
        return o;
    }

    private static JsonElement setClub(Ctx c) {
        long id = lng(c.req.obj(), "id", -1);
        if (c.st.club(id) == null) throw bad("id", "No such club: " + id);
        c.session.clubId = id;
        JsonObject u = c.userOrNull();
        if (u != null) u.addProperty("clubId", id);
        return ok();
    }

    private static JsonElement deleteClub(Ctx c) {
        c.session.clubId = null;
        JsonObject u = c.userOrNull();
        if (u != null) u.remove("clubId");
        return ok();
    }

    private static JsonElement setStatus(Ctx c) {
        JsonObject u = c.user();
        String id = s(c.req.obj(), "id");
        if (find(arr(c.st.franchise(), "statuses"), "id", id) == null) throw bad("id", "No such status: " + id);
        u.addProperty("statusId", id);
        return ok();
    }

    private static JsonElement notificationType(Ctx c) {
        long type = lng(c.req.obj(), "type", -1);
        if (type != 1 && type != 2) throw bad("type", "Unknown notification type " + type);
        c.session.notificationsType = (int) type;
        return ok();
    }

    private static JsonElement pushToken(Ctx c) {
        String token = s(c.req.obj(), "token");
        if (token == null || token.isEmpty()) throw bad("token", "Token is required");
        c.session.pushToken = token;
        return ok();
    }

    // ---- E35 rating ----

    private static JsonElement rate(Ctx c) {
        JsonObject u = c.user();
        JsonObject body = c.req.obj();
        String eventId = s(body, "eventId");
        JsonObject ev = find(arr(u, "eventsToRate"), "eventId", eventId);
        if (ev == null) throw bad("eventId", "No such event to rate: " + eventId);
        long rating = lng(body, "rating", -1);
        if (rating < 0 || rating > 10) throw bad("rating", "Rating must be 0-10");
        JsonObject r = new JsonObject();
        r.addProperty("userId", s(u, "id"));
        r.addProperty("eventId", eventId);
        r.addProperty("title", s(ev, "title"));
        r.addProperty("rating", rating);
        r.addProperty("comment", s(body, "comment"));
        r.addProperty("time", fmt(c.st.now()));
        c.st.ratings.add(r);
        State.remove(arr(u, "eventsToRate"), ev);
        return ok();
    }

    // ---- E36-E39 points ----

    private static JsonElement pointsHistory(Ctx c) {
        JsonObject u = c.userOrNull();
        JsonArray out = new JsonArray();
        if (u == null) return out;
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : arr(u, "pointsHistory")) items.add(e.getAsJsonObject());
        items.sort((a, b) -> s(b, "date", "").compareTo(s(a, "date", "")));
        for (JsonObject h : items) {
            JsonObject o = new JsonObject();
            o.addProperty("id", lng(h, "id", 0));
            o.addProperty("date", s(h, "date"));
            o.addProperty("direction", s(h, "direction", "in"));
            o.addProperty("credits", lng(h, "credits", 0));
            o.addProperty("comment", s(h, "comment"));
            out.add(o);
        }
        return out;
    }

    private static JsonElement pointsInfo(Ctx c) {
        JsonArray out = new JsonArray();
        for (JsonElement e : c.st.list("pointsRules")) {
            JsonObject r = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("code", s(r, "code"));
            o.addProperty("type", s(r, "type"));
            o.addProperty("credits", lng(r, "credits", 0));
            o.addProperty("comment", s(r, "comment"));
            o.addProperty("help", s(r, "help"));
            out.add(o);
        }
        return out;
    }

    static void addPointsHistory(State st, JsonObject u, String direction, long credits, String comment, String code) {
        JsonArray hist = arr(u, "pointsHistory");
        long id = 1;
        for (JsonElement e : hist) id = Math.max(id, lng(e.getAsJsonObject(), "id", 0) + 1);
        JsonObject h = new JsonObject();
        h.addProperty("id", id);
        h.addProperty("date", fmt(st.now()));
        h.addProperty("direction", direction);
        h.addProperty("credits", credits);
        h.addProperty("comment", comment);
        if (code != null) h.addProperty("code", code);
        hist.add(h);
        long delta = "in".equals(direction) ? credits : -credits;
        u.addProperty("credits", lng(u, "credits", 0) + delta);
        if (delta > 0) u.addProperty("totalCredits", lng(u, "totalCredits", 0) + delta);
    }

    private static JsonElement award(Ctx c, String code) {
        JsonObject u = c.user();
        JsonObject rule = find(c.st.list("pointsRules"), "code", code);
        if (rule == null || b(rule, "manual", false)) throw bad("code", "Points are not given for " + code);
        if (!b(c.st.franchise().getAsJsonObject("operations"), "bonuses", true)) {
            throw bad("code", "The loyalty program is off");
        }
        String today = c.st.now().format(State.DAY);
        int sameToday = 0;
        int ever = 0;
        for (JsonElement e : arr(u, "pointsHistory")) {
            JsonObject h = e.getAsJsonObject();
            if (!code.equals(s(h, "code"))) continue;
            ever++;
            if (s(h, "date", "").startsWith(today)) sameToday++;
        }
        long perDay = lng(rule, "perDay", 0);
        boolean allowed = !(b(rule, "once", false) && ever > 0) && !(perDay > 0 && sameToday >= perDay);
        long credits = allowed ? lng(rule, "credits", 0) : 0;
        if (credits > 0) addPointsHistory(c.st, u, "in", credits, s(rule, "comment"), code);
        JsonObject o = new JsonObject();
        o.add("balance", balance(u));
        JsonObject bonus = new JsonObject();
        bonus.addProperty("credits", credits);
        bonus.addProperty("help", allowed ? s(rule, "help") : "No more points for this today");
        o.add("bonus", bonus);
        return o;
    }

    private static JsonElement addPoints(Ctx c) {
        return award(c, c.arg(1));
    }

    private static JsonElement achievement(Ctx c) {
        return award(c, "achievement");
    }

    // ---- E40 forms, E41 upload ----

    private static JsonElement form(Ctx c) {
        String formId = c.arg(1);
        JsonElement json = c.req.json();
        if (json == null || !json.isJsonObject()) throw bad("form", "The form body must be a JSON object");
        JsonObject body = json.getAsJsonObject();
        JsonObject u = c.userOrNull();
        switch (formId) {
            case "feedback":
                if (s(body, "message", "").trim().isEmpty()) throw bad("message", "Enter the message");
                break;
            case "getmembership":
                if (s(body, "name", "").trim().isEmpty()) throw bad("name", "Enter the name");
                if (digits(s(body, "phone")).length() < 10) throw bad(1003, "phone", "Invalid phone number");
                break;
            case "prolongate":
            case "freeze":
                if (s(body, "card", "").trim().isEmpty() && s(body, "phone", "").trim().isEmpty()) {
                    throw bad("card", "Enter the card number or the phone");
                }
                break;
            case "prize": {
                JsonObject prize = find(c.st.list("prizes"), "id", s(body, "prize"));
                if (prize == null) throw bad("prize", "No such prize");
                if (u == null) throw new ApiError(403, 403, "login", "Please log in first");
                long price = lng(prize, "credits", 0);
                if (lng(u, "credits", 0) < price) throw bad("prize", "Not enough points");
                addPointsHistory(c.st, u, "out", price, "Prize: " + s(prize, "title"), null);
                break;
            }
            case "change": {
                if (u == null) throw new ApiError(403, 403, "login", "Please log in first");
                long credits = lng(body, "credits", lng(u, "credits", 0));
                if (credits <= 0 || credits > lng(u, "credits", 0)) throw bad("credits", "Not enough points");
                addPointsHistory(c.st, u, "out", credits, "Points withdrawn", null);
                break;
            }
            default:
                throw new ApiError(404, 404, "form", "Unknown form " + formId);
        }
        JsonObject stored = new JsonObject();
        stored.addProperty("id", c.st.newId());
        stored.addProperty("form", formId);
        stored.addProperty("userId", u == null ? null : s(u, "id"));
        stored.addProperty("received", fmt(c.st.now()));
        stored.add("body", body.deepCopy());
        c.st.forms.add(stored);
        StubServer.log("form " + formId + " stored: " + body);
        return ok();
    }

    private static JsonElement upload(Ctx c) {
        byte[] image = multipartPart(c.req, "image");
        if (image == null || image.length == 0) throw bad("image", "No image part in the upload");
        String id = "img" + c.st.newId();
        c.st.uploads.put(id, image);
        JsonObject o = new JsonObject();
        o.addProperty("url", StubServer.publicBase() + "/stub/uploads/" + id);
        return o;
    }

    /** The bytes of the named part of a multipart/form-data body, or null. */
    static byte[] multipartPart(Req req, String name) {
        String ct = req.header("Content-Type");
        if (ct == null || !ct.contains("boundary=")) return null;
        String boundary = ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").trim();
        int semi = boundary.indexOf(';');
        if (semi >= 0) boundary = boundary.substring(0, semi);
        byte[] body = req.body;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int headStart = pos + delim.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headEnd < 0) return null;
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.ISO_8859_1);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
            if (next < 0) return null;
            if (head.contains("name=\"" + name + "\"")) {
                byte[] part = new byte[next - headEnd - 4];
                System.arraycopy(body, headEnd + 4, part, 0, part.length);
                return part;
            }
            pos = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static OffsetDateTime now(Ctx c) {
        return c.st.now();
    }
}
