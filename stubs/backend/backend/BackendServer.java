// Stand-in for the app's REST backend: one HTTPS server on 127.0.0.1:443 that answers every host the
// app names (the hosts file beside it maps them here, keystore.p12 holds its certificate). Its
// answers are computed from a data file (data.json beside it) and from what the app sends; users,
// sessions and devices are kept in memory. The payment page is a billing stand-in: nothing on it
// ever pays. Run alone: java -Djdk.net.hosts.file=... backend.BackendServer [data file]
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
    public static final String DATA_FILE = "stubs/backend/data.json";
    private static final String KEY_STORE = "stubs/backend/keystore.p12";

    private final Gson gson = new Gson();
    private final HttpsServer server;
    private volatile JsonObject data;
    private final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    public final Map<Long, JsonObject> devices = new ConcurrentHashMap<>();

    public BackendServer() throws Exception {
        load(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        // Conscrypt, as under Robolectric a SunJSSE server resets every handshake.
        SSLContext ssl = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    // Replaces the data and forgets every user, session and device.
    public void load(String json) {
        data = gson.fromJson(json, JsonObject.class);
        users.clear();
        sessions.clear();
        devices.clear();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Object answer = route(exchange);
            if (answer instanceof byte[]) {
                send(exchange, 200, "application/octet-stream", (byte[]) answer);
            } else if (answer instanceof String) {
                send(exchange, 200, "text/plain; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Failure failure) {
            JsonObject error = new JsonObject();
            error.addProperty("code", failure.code);
            error.addProperty("message", failure.getMessage());
            send(exchange, failure.status, "application/json", gson.toJson(error).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonObject user = null;
        if (path.contains("/secure/") && !path.endsWith("/secure/user/login")) {
            String header = exchange.getRequestHeaders().getFirst("Authorization");
            user = header == null ? null : sessions.get(header.replaceFirst("^Bearer ", ""));
            if (user == null) {
                throw new Failure(401, 401, "Please sign in again");
            }
        }
        Matcher matcher;
        if (path.equals("/deafenabled/api/build/info/1")) {
            if (!data.has("release")) {
                throw new Failure(404, 9002, "No release found");
            }
            return data.get("release");
        } else if (path.equals("/deafenabled/api/secure/setting/get")) {
            return data.get("setting");
        } else if (path.equals("/deafenabled/api/secure/purchase")) {
            return "https://portal.example/deafenabled/payment?userId=" + user.get("userId").getAsLong()
                    + "&amount=" + data.getAsJsonObject("setting").get("categoriesPrice").getAsString();
        } else if (path.equals("/deafenabled/payment")) {
            return "Payment stand-in: no payment can be made here.";
        } else if (path.equals("/deafenabled/api/secure/categories")) {
            return page(data.getAsJsonArray("categories"), null, null, query);
        } else if ((matcher = match("/deafenabled/api/secure/sub-categories/(\\d+)", path)) != null) {
            return page(data.getAsJsonArray("subCategories"), "categoryId", matcher.group(1), query);
        } else if ((matcher = match("/deafenabled/api/secure/category/(\\d+)/contents", path)) != null) {
            return page(data.getAsJsonArray("contents"), "categoryId", matcher.group(1), query);
        } else if ((matcher = match("/deafenabled/api/secure/subCategory/(\\d+)/contents", path)) != null) {
            return page(data.getAsJsonArray("contents"), "subCategoryId", matcher.group(1), query);
        } else if (path.equals("/deafenabled/api/secure/contents/by/search")) {
            String word = query.getOrDefault("search", "").toLowerCase();
            JsonArray found = new JsonArray();
            for (JsonElement content : data.getAsJsonArray("contents")) {
                if (content.getAsJsonObject().get("contentTitle").getAsString().toLowerCase().contains(word)) {
                    found.add(content);
                }
            }
            return page(found, null, null, query);
        } else if (path.equals("/deafenabled/api/secure/sponsors")) {
            return page(data.getAsJsonArray("sponsors"), null, null, query);
        } else if (path.equals("/deafenabled/api/secure/user/device")) {
            JsonObject device = body(exchange);
            devices.put(user.get("userId").getAsLong(), device);
            return response(2000, "Device saved");
        } else if ((matcher = match("/deafenabled/api/media/file/(\\d+)", path)) != null) {
            JsonObject files = data.getAsJsonObject("files");
            if (files == null || !files.has(matcher.group(1))) {
                throw new Failure(404, 404, "No such file");
            }
            return Base64.getDecoder().decode(files.get(matcher.group(1)).getAsString());
        } else if (path.equals("/portal/api/user/registration")) {
            JsonObject registration = body(exchange);
            String username = registration.get("username").getAsString();
            synchronized (users) {
                if (users.containsKey(username)) {
                    throw new Failure(409, 4001, "The username " + username + " is already taken");
                }
                registration.addProperty("userId", users.size() + 1L);
                users.put(username, registration);
            }
            return session(registration);
        } else if (path.equals("/portal/api/secure/user/login")) {
            JsonObject login = body(exchange);
            JsonObject known = users.get(login.get("username").getAsString());
            if (known == null || !known.get("password").equals(login.get("password"))) {
                throw new Failure(401, 4003, "Wrong username or password");
            }
            return session(known);
        } else if (path.equals("/portal/api/user/forgot/password")) {
            return users.containsKey(query.getOrDefault("username", ""))
                    ? response(2000, "A reset link has been sent")
                    : response(4004, "No user is registered as " + query.get("username"));
        } else if (path.equals("/portal/api/user/fb/validate/accesstoken")) {
            return social("facebook", query.get("fbUserId"));
        } else if (path.equals("/portal/api/user/google/validate/accesstoken")) {
            return social("google", query.get("googleUserId"));
        }
        throw new Failure(404, 404, "Not found: " + path);
    }

    private JsonObject social(String provider, String username) {
        JsonObject known = username == null ? null : users.get(username);
        if (known == null || !known.has("socialProvider") || !provider.equals(known.get("socialProvider").getAsString())) {
            throw new Failure(404, 4002, "Please complete your registration");
        }
        return session(known);
    }

    // A new session for the user: the user as stored, less the password, with a new accessToken.
    private JsonObject session(JsonObject user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        JsonObject answer = user.deepCopy();
        answer.remove("password");
        answer.addProperty("accessToken", token);
        return answer;
    }

    private static JsonArray page(JsonArray items, String key, String value, Map<String, String> query) {
        JsonArray matching = new JsonArray();
        for (JsonElement item : items) {
            JsonElement field = key == null ? null : item.getAsJsonObject().get(key);
            if (key == null || (field != null && field.getAsString().equals(value))) {
                matching.add(item);
            }
        }
        long page = Long.parseLong(query.getOrDefault("page", "1"));
        long size = Long.parseLong(query.getOrDefault("pageSize", String.valueOf(Integer.MAX_VALUE)));
        JsonArray answer = new JsonArray();
        for (long i = (page - 1) * size; i < Math.min(page * size, matching.size()); i++) {
            answer.add(matching.get((int) i));
        }
        return answer;
    }

    private static JsonObject response(int code, String message) {
        JsonObject response = new JsonObject();
        response.addProperty("code", code);
        response.addProperty("message", message);
        return response;
    }

    private JsonObject body(HttpExchange exchange) {
        return gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
    }

    private static Matcher match(String pattern, String path) {
        Matcher matcher = Pattern.compile(pattern).matcher(path);
        return matcher.matches() ? matcher : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static class Failure extends RuntimeException {
        final int status;
        final int code;

        Failure(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    public static void main(String[] args) throws Exception {
        BackendServer backend = new BackendServer();
        if (args.length > 0) {
            backend.load(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        }
        System.out.println("Backend stand-in listening on https://127.0.0.1:443");
    }
}
