// Stand-in for the app's backend server, which cannot be had here: a small HTTPS server on 127.0.0.1:443 that answers the app's calls from the files in stubs/backend/data.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One server for all four host names (the Host header is ignored; every path is unique). Data
 * files are read again on every request, so editing them needs no restart. Failures answer with
 * an empty body: 401 for a bad login, 403 for a refused download, 404 for anything unknown.
 */
public final class Backend {
    static final Path DATA = Paths.get("stubs/backend/data");
    static final Path KEYSTORE = Paths.get("stubs/backend/server.p12");
    static final char[] PASSWORD = "changeit".toCharArray();
    static final int PORT = 443;
    static final int PAGE_SIZE = 5;
    static final String SALT = "YOUR_SECRET_SALT_";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final SecureRandom RANDOM = new SecureRandom();
    /** Open sessions: token to username. */
    static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    private static HttpsServer server;

    private Backend() {
    }

    public static void main(String[] args) throws InterruptedException {
        ensureRunning();
        System.out.println("Backend stand-in answering on https://127.0.0.1:" + PORT);
        Thread.currentThread().join();
    }

    /** Starts the server in this JVM unless something already accepts connections on 127.0.0.1:443. */
    public static synchronized void ensureRunning() {
        if (server != null || listening()) return;
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(KEYSTORE)) {
                keys.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
            ssl.init(kmf.getKeyManagers(), null, null);
            // Builds the JDK's TLS tables now, before Robolectric puts Conscrypt first among the
            // security providers (the tables cannot be built through Conscrypt).
            ssl.createSSLEngine();
            final HttpsServer s = HttpsServer.create(
                    new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), PORT), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "backend-worker")));
            s.createContext("/", Backend::handle);
            // The server's dispatcher thread takes its daemon flag from the thread that starts it.
            Thread starter = daemon(s::start, "backend-start");
            starter.start();
            starter.join();
            server = s;
        } catch (Exception e) {
            if (listening()) return; // another JVM won the race for the port
            throw new IllegalStateException("cannot start the backend stand-in on 127.0.0.1:" + PORT, e);
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), PORT), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            // A test sets backend.status to have every call answered with that status and no
            // body, as a failing server does.
            Integer failing = Integer.getInteger("backend.status");
            if (failing != null) {
                send(ex, failing, null, null);
                return;
            }
            if ("GET".equals(ex.getRequestMethod())) {
                String raw = ex.getRequestURI().getRawPath();
                if (raw.startsWith("/materis/unduhjson/")) download(ex, raw.substring(19).split("/"));
                else file(ex, ex.getRequestURI().getPath().substring(1));
            } else if ("POST".equals(ex.getRequestMethod())) {
                post(ex, ex.getRequestURI().getPath(), body);
            } else {
                send(ex, 404, null, null);
            }
        } catch (RuntimeException e) { // request data of the wrong kind, e.g. {"id":"abc"}
            e.printStackTrace();
            send(ex, 404, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, null, null);
        } finally {
            ex.close();
        }
    }

    private static void post(HttpExchange ex, String path, String body) throws IOException {
        Map<String, String> form = form(body);
        switch (path) {
            case "/news/kanggomobile":
                json(ex, 200, encodeImages(limit(array("news.json"), form), "newsImage", "newsImgEncode"));
                break;
            case "/infojemaats/kanggomobile":
                json(ex, 200, encodeImages(limit(array("jemaat.json"), form), "infoImage", "infoImgEncode"));
                break;
            case "/majalahs/kanggomobile":
                json(ex, 200, encodeImages(limit(array("majalah.json"), form), "filename", "imgCoverEncoded"));
                break;
            case "/users/loginJSON":
                login(ex, form.get("data[User][username]"), form.get("data[User][password]"));
                break;
            case "/users/logoutJSON":
                String token = form.get("data[User][tokenuser]");
                if (token != null && SESSIONS.remove(token) != null) json(ex, 200, status("ok"));
                else send(ex, 404, null, null);
                break;
            case "/direktoris/getdirs":
                json(ex, 200, array("folders.json"));
                break;
            case "/materis/viewalljson":
                json(ex, 200, materi(number(form.get("pageno")), number(form.get("dir_id")), form.get("search")));
                break;
            case "/sinodes/kanggomobile":
                profile(ex, object(body));
                break;
            case "/churches/kanggomobile":
                church(ex, object(body));
                break;
            case "/renungans/kanggomobile":
                renungan(ex, object(body));
                break;
            default:
                send(ex, 404, null, null);
        }
    }

    // ---- form-encoded calls

    private static JsonArray limit(JsonArray items, Map<String, String> form) {
        int max = number(form.get("id"));
        JsonArray out = new JsonArray();
        for (JsonElement item : items) if (max <= 0 || out.size() < max) out.add(item);
        return out;
    }

    /** Puts the Base64 of the image file named by pathKey into encodedKey of every item. */
    private static JsonArray encodeImages(JsonArray items, String pathKey, String encodedKey) throws IOException {
        for (JsonElement item : items) {
            JsonObject o = item.getAsJsonObject();
            byte[] image = Files.readAllBytes(DATA.resolve(o.get(pathKey).getAsString()));
            o.addProperty(encodedKey, Base64.getEncoder().encodeToString(image));
        }
        return items;
    }

    private static void login(HttpExchange ex, String username, String password) throws IOException {
        JsonObject user = find(array("users.json"), "username", username);
        if (user == null || password == null || !password.equals(user.get("password").getAsString())) {
            send(ex, 401, null, null);
            return;
        }
        byte[] random = new byte[16];
        RANDOM.nextBytes(random);
        String token = hex(random);
        SESSIONS.put(token, username);
        JsonObject reply = new JsonObject();
        for (String key : new String[] {"fullname", "email", "role", "username"}) reply.add(key, user.get(key));
        reply.addProperty("tokencreated", LocalDateTime.now().format(STAMP));
        reply.addProperty("tokenuser", token);
        ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + token + "; Path=/");
        json(ex, 200, reply);
    }

    /** One page of materi, filtered by folder (0 = all) and by a case-insensitive part of the title. */
    private static JsonArray materi(int page, int dirId, String search) throws IOException {
        Map<String, String> folders = new HashMap<>();
        for (JsonElement f : array("folders.json")) {
            folders.put(f.getAsJsonObject().get("id").getAsString(), f.getAsJsonObject().get("nama").getAsString());
        }
        String needle = search == null ? "" : search.trim().toLowerCase(Locale.ROOT);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : array("materi.json")) {
            JsonObject m = e.getAsJsonObject();
            boolean inFolder = dirId == 0 || m.get("dirId").getAsInt() == dirId;
            if (inFolder && m.get("judul").getAsString().toLowerCase(Locale.ROOT).contains(needle)) hits.add(m);
        }
        String lastPage = String.valueOf((hits.size() + PAGE_SIZE - 1) / PAGE_SIZE - 1);
        JsonArray out = new JsonArray();
        for (int i = page * PAGE_SIZE; page >= 0 && i < hits.size() && i < (page + 1) * PAGE_SIZE; i++) {
            JsonObject m = hits.get(i);
            JsonObject o = new JsonObject();
            for (String key : new String[] {"judul", "keterangan", "hashid"}) o.add(key, m.get(key));
            o.addProperty("dirName", folders.get(m.get("dirId").getAsString()));
            for (String key : new String[] {"filename", "mime_type"}) o.add(key, m.get(key));
            o.addProperty("totalPage", lastPage);
            o.add("permission", m.get("permission"));
            out.add(o);
        }
        return out;
    }

    // ---- JSON calls: 200 on success, 404 with an empty body on failure

    private static void profile(HttpExchange ex, JsonObject request) throws IOException {
        Path page = request == null || !request.has("id") ? null
                : DATA.resolve("sinode-" + request.get("id").getAsInt() + ".html");
        if (page == null || !Files.isRegularFile(page)) send(ex, 404, null, null);
        else send(ex, 200, "text/html; charset=UTF-8", Files.readAllBytes(page));
    }

    private static void church(HttpExchange ex, JsonObject request) throws IOException {
        JsonObject church = null;
        if (request != null && request.has("Church") && request.getAsJsonObject("Church").has("id")) {
            church = find(array("churches.json"), "churchId", request.getAsJsonObject("Church").get("id").getAsString());
        }
        if (church == null) send(ex, 404, null, null);
        else json(ex, 200, church);
    }

    private static void renungan(HttpExchange ex, JsonObject request) throws IOException {
        if (request == null || !request.has("year") || !request.has("month") || !request.has("day")) {
            send(ex, 404, null, null);
            return;
        }
        String date = String.format(Locale.ROOT, "%04d-%02d-%02d", request.get("year").getAsInt(),
                request.get("month").getAsInt(), request.get("day").getAsInt());
        JsonObject all = GSON.fromJson(read("renungan.json"), JsonObject.class);
        JsonObject reply = new JsonObject();
        if (all.has(date)) {
            JsonObject r = all.getAsJsonObject(date);
            r.addProperty("publish_date", date + " 06:00:00");
            reply.add("Renungan", r);
        } else {
            reply.addProperty("message", "Renungan tidak ditemukan");
        }
        json(ex, 200, reply);
    }

    // ---- GETs

    /** Path: hashid/filename/email/epoch/token. 403 for a bad token or a refused user, 404 for an unknown hashid. */
    private static void download(HttpExchange ex, String[] parts) throws Exception {
        if (parts.length != 5) {
            send(ex, 404, null, null);
            return;
        }
        String hashid = decode(parts[0]);
        String filename = decode(parts[1]);
        String email = decode(parts[2]);
        String epoch = decode(parts[3]);
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((SALT + epoch).getBytes(StandardCharsets.UTF_8));
        if (!hex(digest).equals(parts[4])) {
            send(ex, 403, null, null);
            return;
        }
        JsonObject materi = find(array("materi.json"), "hashid", hashid);
        if (materi == null) {
            send(ex, 404, null, null);
        } else if (!"umum".equals(materi.get("permission").getAsString())
                && find(array("users.json"), "email", email) == null) {
            send(ex, 403, null, null);
        } else {
            ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + filename + "\"");
            send(ex, 200, materi.get("mime_type").getAsString(), Files.readAllBytes(DATA.resolve("materi.txt")));
        }
    }

    /** Images (img/...) and magazine files (files/...) from the data folder. */
    private static void file(HttpExchange ex, String relative) throws IOException {
        Path path = DATA.resolve(relative).normalize();
        boolean allowed = path.startsWith(DATA.resolve("img")) || path.startsWith(DATA.resolve("files"));
        if (!allowed || !Files.isRegularFile(path)) {
            send(ex, 404, null, null);
            return;
        }
        String type = relative.endsWith(".png") ? "image/png"
                : relative.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(path));
    }

    // ---- helpers

    private static void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        // No connection is kept open, so every call reaches the server anew.
        ex.getResponseHeaders().set("Connection", "close");
        boolean empty = body == null || body.length == 0;
        ex.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) ex.getResponseBody().write(body);
    }

    private static JsonObject status(String value) {
        JsonObject o = new JsonObject();
        o.addProperty("status", value);
        return o;
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
    }

    private static JsonArray array(String name) throws IOException {
        return GSON.fromJson(read(name), JsonArray.class);
    }

    /** The request body as a JSON object, or null if it is not one. */
    private static JsonObject object(String body) {
        try {
            return GSON.fromJson(body, JsonObject.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        if (value == null) return null;
        for (JsonElement item : items) {
            JsonElement v = item.getAsJsonObject().get(key);
            if (v != null && value.equals(v.getAsString())) return item.getAsJsonObject();
        }
        return null;
    }

    private static Map<String, String> form(String body) throws UnsupportedEncodingException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            fields.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return fields;
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }

    private static int number(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
