/*
 * STAND-IN for the two social networks the app posts to through their served SDKs: VK's OAuth
 * sign-in page (Host: oauth.vk.com, /authorize) and the API methods the VK SDK calls for a wall
 * post with a photo (Host: api.vk.com, /method/stats.trackVisitor, photos.getWallUploadServer,
 * photos.saveWallPhoto, wall.post, and the upload URL it hands out), and Facebook's feed dialog
 * page (Host: m.facebook.com, /<version>/dialog/feed). Accounts come from seed.json
 * ("socialAccounts"); each post is kept for the account signed in (text, link, photo). The pages
 * end the way the SDKs wait for: VK's on its blank.html carrying the token, Facebook's on the
 * dialog's redirect_uri carrying the post id.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

import static stubserver.State.s;

/**
 * Serves sign-in forms, JSON replies and redirects for two social networks. All state is shared
 * through State. For VK, a successful sign-in stores a new token in vkTokens, mapped to the
 * account id, and every /method/ call must present that token. A photo post runs in a fixed order:
 * upload to /upload/wall, which keeps the bytes in uploads; then photos.saveWallPhoto, which
 * checks the SHA-1 hash and registers the photo in vkPhotos; then wall.post. For Facebook, a valid
 * POST to the feed dialog keeps the post and redirects with the post id. Both networks record
 * posts in socialPosts through keep.
 */
final class Social {

    private Social() {}

    // ---- VK ----

    static Resp vkOauth(State st, Req r) {
        Map<String, String> p = params(r);
        if (!r.path.equals("/authorize")) return Resp.html(200, "<html><body></body></html>"); // blank.html
        // Unlike VK's real authorize endpoint, which rejects a request without a known client_id,
        // this check ignores client_id, display and v, and signs in any seeded account.
        JsonObject account = r.method.equals("POST") ? account(st, "vk", p.get("email"), p.get("pass")) : null;
        if (account == null) {
            return signInPage("VK", "/authorize", p, r.method.equals("POST") ? "Wrong login or password." : null,
                    "Allow access: " + p.get("scope"), "Sign in");
        }
        String token = StubServer.sha1((st.newId() + ":" + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
        st.vkTokens.put(token, s(account, "id"));
        return Resp.redirect(p.get("redirect_uri") + "#access_token=" + token + "&expires_in=0&user_id=" + s(account, "id"));
    }

    static Resp vkApi(State st, Req r) {
        Map<String, String> p = params(r);
        if (r.path.equals("/upload/wall")) return vkUpload(st, r, p.get("user_id"));
        if (!r.path.startsWith("/method/")) return vkError(3, "Unknown method passed.", p);
        String method = r.path.substring("/method/".length());
        // Unlike VK's API, tokens here never expire, whatever expires_in says, and the v parameter
        // is not checked.
        String user = st.vkTokens.get(p.get("access_token"));
        if (user == null) return vkError(5, "User authorization failed: invalid access_token.", p);
        JsonElement response;
        switch (method) {
            case "stats.trackVisitor":
                response = new JsonPrimitive(1);
                break;
            case "photos.getWallUploadServer": {
                JsonObject o = new JsonObject();
                o.addProperty("upload_url", "https://api.vk.com/upload/wall?user_id=" + user);
                o.addProperty("album_id", -14);
                o.addProperty("user_id", Long.parseLong(user));
                response = o;
                break;
            }
            case "photos.saveWallPhoto": {
                String key = p.get("photo");
                if (key == null || !st.uploads.containsKey(key) || !StubServer.sha1(st.uploads.get(key)).equals(p.get("hash"))) {
                    return vkError(100, "One of the parameters specified was missing or invalid: photo is undefined", p);
                }
                JsonObject photo = new JsonObject();
                photo.addProperty("id", st.newId());
                photo.addProperty("album_id", -14);
                photo.addProperty("owner_id", Long.parseLong(user));
                photo.addProperty("photo_604", StubServer.publicBase() + "/stub/uploads/" + key);
                photo.addProperty("date", System.currentTimeMillis() / 1000);
                st.vkPhotos.put("photo" + user + "_" + photo.get("id").getAsLong(), photo);
                JsonArray list = new JsonArray();
                list.add(photo);
                response = list;
                break;
            }
            case "wall.post": {
                String photo = null;
                String link = null;
                for (String a : p.getOrDefault("attachments", "").split(",")) {
                    if (a.startsWith("photo")) {
                        if (!st.vkPhotos.containsKey(a)) return vkError(100, "Invalid attachment: " + a, p);
                        photo = s(st.vkPhotos.get(a), "photo_604");
                    } else if (!a.isEmpty()) {
                        link = a;
                    }
                }
                if (p.get("message") == null && photo == null && link == null) return vkError(100, "Message is empty", p);
                JsonObject o = new JsonObject();
                o.addProperty("post_id", keep(st, "vk", user, p.get("message"), link, photo));
                response = o;
                break;
            }
            default:
                return vkError(3, "Unknown method passed.", p);
        }
        JsonObject o = new JsonObject();
        o.add("response", response);
        return Resp.json(200, o);
    }

    /** The upload server: keeps the photo of a multipart POST and answers what photos.saveWallPhoto takes. */
    private static Resp vkUpload(State st, Req r, String user) {
        String type = r.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        byte[] data = b < 0 ? null : firstPart(r.body, type.substring(b + "boundary=".length()));
        JsonObject o = new JsonObject();
        if (data == null || data.length == 0 || user == null) {
            o.addProperty("error", "ERR_UPLOAD_FILE_NOT_UPLOADED: no file");
            return Resp.json(200, o);
        }
        String key = "vk-" + user + "-" + st.newId() + ".jpg";
        st.uploads.put(key, data);
        o.addProperty("server", 1);
        o.addProperty("photo", key);
        o.addProperty("hash", StubServer.sha1(data));
        return Resp.json(200, o);
    }

    private static byte[] firstPart(byte[] body, String boundary) {
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
        int start = indexOf(body, headEnd, 0);
        int end = start < 0 ? -1 : indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.US_ASCII), start);
        return end < 0 ? null : Arrays.copyOfRange(body, start + headEnd.length, end);
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static Resp vkError(int code, String message, Map<String, String> p) {
        JsonObject e = new JsonObject();
        e.addProperty("error_code", code);
        e.addProperty("error_msg", message);
        JsonArray req = new JsonArray();
        for (Map.Entry<String, String> en : p.entrySet()) {
            JsonObject kv = new JsonObject();
            kv.addProperty("key", en.getKey());
            kv.addProperty("value", en.getValue());
            req.add(kv);
        }
        e.add("request_params", req);
        JsonObject o = new JsonObject();
        o.add("error", e);
        return Resp.json(200, o);
    }

    // ---- Facebook ----

    static Resp facebook(State st, Req r) {
        Map<String, String> p = params(r);
        // Unlike Facebook's feed dialog, which requires a valid app_id, this handler ignores
        // app_id and checks only the path and redirect_uri.
        if (!r.path.matches("/v[0-9.]+/dialog/feed")) return Resp.html(404, "<html><body>Not found</body></html>");
        String redirect = p.get("redirect_uri");
        if (redirect == null) return Resp.html(400, "<html><body>redirect_uri is missing</body></html>");
        JsonObject account = r.method.equals("POST") ? account(st, "facebook", p.get("email"), p.get("pass")) : null;
        if (account == null) {
            String preview = join(p.get("quote"), join(p.get("name"), p.get("description"))) + " " + (p.get("link") == null ? "" : p.get("link"));
            return signInPage("Facebook", r.path, p, r.method.equals("POST") ? "Wrong email or password." : null,
                    preview, "Post");
        }
        String text = p.get("quote") != null ? p.get("quote") : join(p.get("name"), p.get("description"));
        String id = keep(st, "facebook", s(account, "id"), text, p.get("link"), p.get("picture"));
        return Resp.redirect(redirect + "?post_id=" + s(account, "id") + "_" + id);
    }

    // ---- shared ----

    private static String keep(State st, String network, String accountId, String text, String link, String photo) {
        JsonObject post = new JsonObject();
        post.addProperty("id", String.valueOf(st.newId()));
        post.addProperty("network", network);
        post.addProperty("accountId", accountId);
        post.addProperty("text", text);
        post.addProperty("link", link);
        post.addProperty("photo", photo);
        st.socialPosts.add(post);
        return s(post, "id");
    }

    private static JsonObject account(State st, String network, String login, String password) {
        for (JsonElement e : st.list("socialAccounts")) {
            JsonObject a = e.getAsJsonObject();
            if (network.equals(s(a, "network")) && s(a, "login", "").equalsIgnoreCase(String.valueOf(login).trim())
                    && s(a, "password", "").equals(password)) return a;
        }
        return null;
    }

    /** A sign-in form that carries the dialog's parameters on, posting back to the same path. */
    private static Resp signInPage(String network, String action, Map<String, String> p, String error, String what, String button) {
        StringBuilder h = new StringBuilder("<html><head><title>" + network + "</title></head><body><h1>" + network + "</h1>");
        if (error != null) h.append("<p class=\"error\">").append(esc(error)).append("</p>");
        h.append("<p>").append(esc(what)).append("</p><form method=\"post\" action=\"").append(action).append("\">");
        for (Map.Entry<String, String> en : p.entrySet()) {
            if (en.getKey().equals("email") || en.getKey().equals("pass")) continue;
            h.append("<input type=\"hidden\" name=\"").append(esc(en.getKey())).append("\" value=\"").append(esc(en.getValue())).append("\">");
        }
        h.append("<input type=\"text\" name=\"email\"><input type=\"password\" name=\"pass\">")
                .append("<button type=\"submit\">").append(button).append("</button></form></body></html>");
        return Resp.html(200, h.toString());
    }

    /** Query parameters, then the fields of a form-encoded body. */
    private static Map<String, String> params(Req r) {
        Map<String, String> p = new LinkedHashMap<>(r.query);
        String type = r.header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded") || type == null && r.body.length > 0) {
            Req.addPairs(r.bodyText(), p);
        }
        p.values().removeIf(String::isEmpty);
        return p;
    }

    private static String join(String a, String b) {
        return a == null ? (b == null ? "" : b) : b == null ? a : a + "\n" + b;
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
