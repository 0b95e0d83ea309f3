/*
 * STAND-IN for the services around the fitness platform's backend that the app reaches by URL:
 * the SMS gateway's outbox (GET /stub/sms/last?phone=), the payment page of the billing provider
 * (/stub/pay/<id>; answers "unpaid" unless a test marked it paid: BillingTestHooks, among the
 * tests), images (a tiny PNG generated per name), uploaded feedback photos, simple web pages (custom pages, loyalty rules),
 * and Foursquare's venue search and check-in (Host: api.foursquare.com, /v2/...).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import static stubserver.State.arr;
import static stubserver.State.b;
import static stubserver.State.s;

final class Extras {

    static Resp handle(State st, Req r) {
        String p = r.path;
        if (p.equals("/stub/sms/last")) {
            JsonObject m = st.sms.get(State.digits(r.q("phone")));
            return m == null ? Resp.error(404, 404, "phone", "No SMS was sent to " + r.q("phone")) : Resp.json(200, m);
        }
        if (p.startsWith("/stub/pay/")) return payPage(st, p.substring("/stub/pay/".length()));
        if (p.startsWith("/stub/img/")) {
            String name = p.substring("/stub/img/".length());
            return Resp.bytes(200, "image/png", png(name));
        }
        if (p.startsWith("/stub/uploads/")) {
            byte[] data = st.uploads.get(p.substring("/stub/uploads/".length()));
            return data == null ? Resp.error(404, 404, "image", "No such upload") : Resp.bytes(200, "image/jpeg", data);
        }
        if (p.startsWith("/stub/page/")) {
            String name = p.substring("/stub/page/".length());
            return Resp.html(200, "<html><head><title>" + name + "</title></head><body><h1>FitDemo</h1><p>Page: "
                    + name + "</p><p>" + s(st.settings(), "loyaltyText", "") + "</p></body></html>");
        }
        return Resp.error(404, 404, "path", "Not found: " + p);
    }

    /** /stub/pay/<tx>, /stub/pay/<tx>/status, /stub/pay/<tx>/mobifitness/success|fail. */
    private static Resp payPage(State st, String rest) {
        String[] parts = rest.split("/");
        JsonObject pay = st.payments.get(parts[0]);
        if (pay == null) return Resp.html(404, "<html><body><h1>Unknown payment</h1></body></html>");
        String base = StubServer.publicBase() + "/stub/pay/" + parts[0];
        boolean paid = b(pay, "paid", false);
        if (parts.length == 2 && parts[1].equals("status")) return Resp.json(200, pay);
        if (parts.length == 3 && parts[1].equals("mobifitness")) {
            boolean ok = parts[2].equals("success") && paid;
            return Resp.html(200, "<html><body><h1>" + (ok ? "Payment complete" : "Payment not completed")
                    + "</h1></body></html>");
        }
        if (paid) return Resp.redirect(base + "/mobifitness/success");
        return Resp.html(200, "<html><head><title>Payment</title></head><body><h1>Payment " + parts[0] + "</h1>"
                + "<p>" + s(pay, "title") + ": " + String.format("%.2f", State.dbl(pay, "amount", 0)) + " RUB</p><p>Status: unpaid, waiting for the payment.</p>"
                + "<p><a href=\"" + base + "\">Check again</a> | <a href=\"" + base + "/mobifitness/fail\">Cancel</a></p>"
                + "</body></html>");
    }

    // ---- Foursquare v2 stand-in ----

    static Resp foursquare(State st, Req r) {
        // Any oauth_token that is present passes this check, whereas Foursquare's v2 API rejects
        // an unknown or revoked token with 401 invalid_auth. A venue search signed only with
        // client_id and client_secret, which Foursquare accepts, also gets 401 here.
        if (r.q("oauth_token") == null) return fsqError(401, "invalid_auth", "OAuth token invalid or revoked.");
        if (r.path.equals("/v2/venues/search") && r.method.equals("GET")) {
            double[] ll = latLng(r.q("ll"));
            if (ll == null) return fsqError(400, "param_error", "Must provide parameter ll");
            double radius = r.q("radius") == null ? 2000 : Double.parseDouble(r.q("radius"));
            String query = r.q("query") == null ? "" : r.q("query").toLowerCase();
            JsonArray venues = new JsonArray();
            // Only seeded clubs that have coordinates can be found, and the title match is a plain
            // substring test either way, unlike Foursquare, which searches its own venue database.
            for (JsonElement e : st.list("clubs")) {
                JsonObject club = e.getAsJsonObject();
                JsonArray c = arr(club, "coordinatesLatLong");
                if (c.size() < 2) continue;
                double dist = distance(ll[0], ll[1], c.get(0).getAsDouble(), c.get(1).getAsDouble());
                String title = s(club, "title", "");
                if (dist > radius || !(title.toLowerCase().contains(query) || query.contains(title.toLowerCase()))) continue;
                venues.add(venue(club, dist, r.q("categoryId")));
            }
            JsonObject resp = new JsonObject();
            resp.add("venues", venues);
            return fsqOk(resp);
        }
        if (r.path.equals("/v2/checkins/add") && r.method.equals("POST")) {
            String venueId = r.q("venueId");
            JsonObject club = null;
            for (JsonElement e : st.list("clubs")) {
                if (("fsq-club-" + s(e.getAsJsonObject(), "id")).equals(venueId)) club = e.getAsJsonObject();
            }
            if (club == null) return fsqError(400, "param_error", "Value " + venueId + " is invalid for venue id");
            JsonObject checkin = new JsonObject();
            checkin.addProperty("id", "chk" + st.newId());
            checkin.addProperty("createdAt", System.currentTimeMillis() / 1000);
            checkin.addProperty("type", "checkin");
            checkin.addProperty("shout", r.q("shout"));
            checkin.add("venue", venue(club, 0, null));
            st.checkins.add(checkin);
            JsonObject resp = new JsonObject();
            resp.add("checkin", checkin);
            return fsqOk(resp);
        }
        return fsqError(404, "endpoint_error", "Endpoint not found");
    }

    private static JsonObject venue(JsonObject club, double dist, String categoryId) {
        JsonObject v = new JsonObject();
        v.addProperty("id", "fsq-club-" + s(club, "id"));
        v.addProperty("name", s(club, "title"));
        JsonObject loc = new JsonObject();
        loc.addProperty("address", s(club, "address"));
        loc.addProperty("city", s(club, "city"));
        JsonArray c = arr(club, "coordinatesLatLong");
        loc.addProperty("lat", c.get(0).getAsDouble());
        loc.addProperty("lng", c.get(1).getAsDouble());
        loc.addProperty("distance", Math.round(dist));
        v.add("location", loc);
        JsonArray cats = new JsonArray();
        JsonObject cat = new JsonObject();
        cat.addProperty("id", categoryId == null ? "4bf58dd8d48988d176941735" : categoryId);
        cat.addProperty("name", "Gym / Fitness Center");
        cats.add(cat);
        v.add("categories", cats);
        return v;
    }

    private static Resp fsqOk(JsonObject response) {
        JsonObject o = new JsonObject();
        JsonObject meta = new JsonObject();
        meta.addProperty("code", 200);
        o.add("meta", meta);
        o.add("response", response);
        return Resp.json(200, o);
    }

    private static Resp fsqError(int code, String type, String detail) {
        JsonObject o = new JsonObject();
        JsonObject meta = new JsonObject();
        meta.addProperty("code", code);
        meta.addProperty("errorType", type);
        meta.addProperty("errorDetail", detail);
        o.add("meta", meta);
        o.add("response", new JsonObject());
        return Resp.json(code, o);
    }

    private static double[] latLng(String ll) {
        if (ll == null) return null;
        String[] p = ll.split(",");
        try {
            return p.length == 2 ? new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- tiny PNG ----

    /** A 16x16 one-colour PNG whose colour comes from the name. */
    static byte[] png(String name) {
        try {
            int rgb = name.hashCode() & 0xFFFFFF;
            int size = 16;
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < size; y++) {
                raw.write(0);
                for (int x = 0; x < size; x++) {
                    raw.write((rgb >> 16) & 0xFF);
                    raw.write((rgb >> 8) & 0xFF);
                    raw.write(rgb & 0xFF);
                }
            }
            Deflater d = new Deflater();
            d.setInput(raw.toByteArray());
            d.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            while (!d.finished()) z.write(buf, 0, d.deflate(buf));
            d.end();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(size);
            h.writeInt(size);
            h.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream o = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }
}
