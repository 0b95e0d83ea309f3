/*
 * STAND-IN for the fitness platform's REST API backend (https://{api_host}/api/v6/), which can't be
 * had here; also stands in for the SMS gateway, the payment page, the two Foursquare calls the
 * app makes and the VK and Facebook pages and calls of the served SDKs (Social). Written from
 * shared/server-api.md. An HTTPS server (JDK HttpsServer + Gson) on
 * 127.0.0.1:443 with in-memory state seeded from stubs/server/seed.json.
 *
 * In a test JVM: StubServer.start() once (idempotent), StubServer.reset() before each test.
 * As a process: java -cp <classes>:gson-2.8.5.jar stubserver.StubServer [seed.json]
 * System properties: stubserver.dir (default stubs/server), stubserver.port (default 443).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    public static final String KEYSTORE_PASSWORD = "stubpass";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static HttpsServer server;
    private static ExecutorService executor;
    private static volatile State state;
    private static int port;
    private static volatile boolean unreachable;

    private StubServer() {}

    /** Starts the server once per JVM (later calls do nothing) and loads the seed. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            File dir = dir();
            port = Integer.parseInt(System.getProperty("stubserver.port", "443"));
            if (state == null) state = State.load(seedFile());
            KeyStore ks = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(new File(dir, "tls/server.p12"));
            try {
                ks.load(in, KEYSTORE_PASSWORD.toCharArray());
            } finally {
                in.close();
            }
            // The JDK's own TLS provider, also when another provider (Conscrypt) is installed first.
            KeyManagerFactory kmf;
            SSLContext ssl;
            try {
                kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                ssl = SSLContext.getInstance("TLS", "SunJSSE");
            } catch (java.security.GeneralSecurityException e) {
                kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                ssl = SSLContext.getInstance("TLS");
            }
            kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
            ssl.init(kmf.getKeyManagers(), null, null);
            // Warm-up: initialise the JDK's TLS code now, before Robolectric puts Conscrypt first.
            ssl.createSSLEngine();
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 64);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.createContext("/", StubServer::handle);
            executor = Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(executor);
            s.start();
            server = s;
            log("listening on https://127.0.0.1:" + port + " (api https://localhost" + portSuffix()
                    + "/api/v6/, franchise \"" + state.franchiseCode() + "\", seed " + seedFile() + ")");
        } catch (Exception e) {
            throw new IllegalStateException("stub server failed to start: " + e, e);
        }
    }

    /** Reloads all state from the seed file (sessions, bookings, payments, SMS included). */
    public static synchronized void reset() {
        try {
            state = State.load(seedFile());
            unreachable = false;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + seedFile() + ": " + e, e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static State state() {
        return state;
    }

    // ---- hooks for tests and people ----

    /** The last SMS the gateway stand-in "sent" to this phone (any formatting), or null. */
    public static String lastSms(String phone) {
        return state.lastSmsText(phone);
    }

    /** The code in the last SMS sent to this phone, or null. */
    public static String lastSmsCode(String phone) {
        return state.lastSmsCode(phone);
    }

    /** Id of the newest payment (E50), or null. */
    public static String lastTransactionId() {
        return state.lastTransactionId();
    }

    /** Whether the last request on this access token came in test mode (X-Mobifitness-testmode: 1). */
    public static boolean testMode(String accessToken) {
        State.Session s = state.sessions.get(accessToken);
        return s != null && s.testMode;
    }

    /** The stored data of a user (services, deposits, debts...) as JSON text, for tests. */
    public static String userData(String userId) {
        State st = state;
        synchronized (st) {
            return String.valueOf(st.user(userId));
        }
    }

    /** The forms (E40) the server has stored, as a JSON array text, for tests. */
    public static String formsSent() {
        State st = state;
        synchronized (st) {
            return st.forms.toString();
        }
    }

    /** The posts the VK and Facebook stand-ins have kept, as a JSON array text, for tests. */
    public static String socialPosts() {
        State st = state;
        synchronized (st) {
            return GSON.toJson(st.socialPosts);
        }
    }

    /** For tests: VK refuses every access token given so far (error 5), as after a revoked session. */
    public static void revokeVkTokens() {
        State st = state;
        synchronized (st) {
            st.vkTokens.clear();
        }
    }

    /** Switches the franchise's "disabled" flag of the loaded data (answers code 1000 when on). */
    public static void setFranchiseDisabled(boolean disabled) {
        State st = state;
        synchronized (st) {
            st.franchise().addProperty("disabled", disabled);
        }
    }

    /** For tests: sets one key of the franchise settings (E13) in the loaded data, e.g. "type". */
    public static void setFranchiseSetting(String key, Object value) {
        State st = state;
        synchronized (st) {
            st.settings().add(key, GSON.toJsonTree(value));
        }
    }

    /** For tests: drops every connection unanswered, as an unreachable server would (reset() ends it). */
    public static void setUnreachable(boolean on) {
        unreachable = on;
    }

    /** The push tokens the sessions were given (E18), for tests. */
    public static java.util.List<String> pushTokens() {
        State st = state;
        synchronized (st) {
            java.util.List<String> out = new java.util.ArrayList<>();
            for (State.Session s : st.sessions.values()) if (s.pushToken != null) out.add(s.pushToken);
            return out;
        }
    }

    /** https://localhost (plus the port when it is not 443). */
    public static String publicBase() {
        return "https://localhost" + portSuffix();
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0) System.setProperty("stubserver.seed", args[0]);
        start();
        log("SMS codes: GET " + publicBase() + "/stub/sms/last?phone=<digits>; stop with Ctrl-C");
        Thread.currentThread().join();
    }

    // ---- plumbing ----

    static File dir() {
        return new File(System.getProperty("stubserver.dir", "stubs/server"));
    }

    static File seedFile() {
        String s = System.getProperty("stubserver.seed");
        return s != null ? new File(s) : new File(dir(), "seed.json");
    }

    private static String portSuffix() {
        return port == 443 || port == 0 ? "" : ":" + port;
    }

    static void log(String msg) {
        System.out.println("[stubserver] " + msg);
    }

    private static void handle(HttpExchange ex) throws IOException {
        if (unreachable) {
            ex.close();
            return;
        }
        try {
            Req r = new Req(ex);
            State st = state;
            Resp resp;
            synchronized (st) {
                String host = ex.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.toLowerCase();
                if (host.startsWith("api.foursquare.com")) {
                    resp = Extras.foursquare(st, r);
                } else if (host.startsWith("oauth.vk.com")) {
                    resp = Social.vkOauth(st, r);
                } else if (host.startsWith("api.vk.com")) {
                    resp = Social.vkApi(st, r);
                } else if (host.startsWith("m.facebook.com")) {
                    resp = Social.facebook(st, r);
                } else if (r.path.startsWith("/api/v6/")) {
                    resp = Api.handle(st, r);
                } else if (r.path.startsWith("/stub/")) {
                    resp = Extras.handle(st, r);
                } else {
                    resp = Resp.error(404, 404, "path", "Not found: " + r.path);
                }
            }
            resp.send(ex);
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                Resp.error(500, 500, "server", String.valueOf(t)).send(ex);
            } catch (Throwable ignore) {
                // connection already gone
            }
        } finally {
            ex.close();
        }
    }

    /** An incoming request: method, decoded path, query parameters, raw body. */
    static final class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final byte[] body;
        private JsonElement json;
        private boolean parsed;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            this.method = ex.getRequestMethod().toUpperCase();
            this.path = ex.getRequestURI().getPath();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) addPairs(raw, query);
            this.body = readAll(ex.getRequestBody());
        }

        /** Decodes the name=value pairs of a query or a form-encoded body into the map. */
        static void addPairs(String raw, Map<String, String> into) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(decode(k), decode(v));
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** A query parameter; empty values count as absent. */
        String q(String name) {
            String v = query.get(name);
            return v == null || v.isEmpty() ? null : v;
        }

        String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as JSON, or null if empty or not JSON. */
        JsonElement json() {
            if (!parsed) {
                parsed = true;
                String text = bodyText().trim();
                if (!text.isEmpty()) {
                    try {
                        json = new JsonParser().parse(text);
                    } catch (RuntimeException e) {
                        json = null;
                    }
                }
            }
            return json;
        }

        /** The body as a JSON object (empty object if it is not one). */
        JsonObject obj() {
            JsonElement e = json();
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                return s;
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    /** A response about to be sent. */
    static final class Resp {
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        final Map<String, String> headers = new LinkedHashMap<>();

        static Resp json(int status, JsonElement value) {
            Resp r = new Resp();
            r.status = status;
            r.body = GSON.toJson(value).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Resp bytes(int status, String contentType, byte[] body) {
            Resp r = new Resp();
            r.status = status;
            r.contentType = contentType;
            r.body = body;
            return r;
        }

        static Resp html(int status, String html) {
            return bytes(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Resp redirect(String location) {
            Resp r = html(302, "<a href=\"" + location + "\">" + location + "</a>");
            r.headers.put("Location", location);
            return r;
        }

        /** Error body of server-api.md section 5: {"code": n, "errors": {field: message}}. */
        static Resp error(int status, int code, String field, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("code", code);
            JsonObject errors = new JsonObject();
            if (field != null) errors.addProperty(field, message);
            o.add("errors", errors);
            return json(status, o);
        }

        /**
         * ETag rule of section 4: the tag is a hash of the exact body; a matching If-None-Match
         * gets 304 with no body.
         */
        Resp withEtag(Req req) {
            String tag = "\"" + sha1(body) + "\"";
            headers.put("ETag", tag);
            String inm = req.header("If-None-Match");
            if (inm != null && inm.trim().equals(tag)) {
                status = 304;
                body = new byte[0];
            }
            return this;
        }

        void send(HttpExchange ex) throws IOException {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                ex.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            if (status == 304 || body.length == 0) {
                if (status != 304) ex.getResponseHeaders().set("Content-Type", contentType);
                ex.sendResponseHeaders(status, -1);
            } else {
                ex.getResponseHeaders().set("Content-Type", contentType);
                ex.sendResponseHeaders(status, body.length);
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.flush();
            }
        }
    }

    /** Thrown by handlers: becomes an error response. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final int code;
        final String field;

        ApiError(int status, int code, String field, String message) {
            super(message);
            this.status = status;
            this.code = code;
            this.field = field;
        }

        Resp toResp() {
            return Resp.error(status, code, field, getMessage());
        }
    }

    static String sha1(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(data)) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
