// Stand-in for the vendor's account and licence server that MyPsHelper calls (paths of MyPsApi).
// Accounts live in memory (register, login with token, user details, change and reset password).
// As a licence server it always refuses: accounts have no licences; assign, activate, check and
// delete of activations answer 404.
package myps;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class MyPsStandIn {
    private static HttpServer server;
    private static final Gson GSON = new Gson();
    private static final Map<String, JsonObject> USERS = new ConcurrentHashMap<>();
    private static final Map<String, JsonObject> TOKENS = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("MyPs stand-in on " + MyPsSettings.BASE_URL);
    }

    /** Starts on 127.0.0.1:PORT with no accounts. */
    public static synchronized void start() throws IOException {
        stop();
        USERS.clear();
        TOKENS.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", MyPsSettings.PORT), 0);
        server.createContext("/api/", MyPsStandIn::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (RuntimeException e) {
            send(ex, 400, error(400, "Bad request"));
        }
    }

    private static void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (path.equals("/api/account/register")) {
            JsonObject r = body(ex);
            String user = r.get("userName").getAsString(), email = r.get("emailAddress").getAsString();
            if (find(user) != null || find(email) != null) {
                send(ex, 400, error(400, "User name or email address is already taken"));
                return;
            }
            r.remove("captchaResponse");
            r.addProperty("id", USERS.size() + 1);
            USERS.put(user, r);
            send(ex, 200, ok("{\"canLogin\":true}"));
        } else if (path.equals("/api/account/login")) {
            JsonObject r = body(ex);
            JsonObject u = find(r.get("userNameOrEmailAddress").getAsString());
            if (u == null || !u.get("password").getAsString().equals(r.get("password").getAsString())) {
                send(ex, 401, error(401, "Invalid user name or password"));
                return;
            }
            String token = UUID.randomUUID().toString();
            TOKENS.put(token, u);
            send(ex, 200, ok("{\"accessToken\":\"" + token + "\",\"encryptedAccessToken\":\"\",\"expireInSeconds\":\"86400\",\"userId\":" + u.get("id") + "}"));
        } else if (path.equals("/api/account/reset-password")) {
            String q = ex.getRequestURI().getQuery();
            String who = q == null ? "" : q.replaceFirst("^userNameOrEmail=", "");
            if (find(java.net.URLDecoder.decode(who, "UTF-8")) == null) send(ex, 404, error(404, "User not found"));
            else send(ex, 200, ok("null"));
        } else {
            JsonObject u = TOKENS.get(ex.getRequestHeaders().getFirst("Authorization") == null ? ""
                    : ex.getRequestHeaders().getFirst("Authorization").replaceFirst("^Bearer ", ""));
            if (u == null) {
                send(ex, 401, error(401, "Not logged in"));
            } else if (path.equals("/api/account/user")) {
                JsonObject user = u.deepCopy();
                user.remove("password");
                send(ex, 200, ok("{\"user\":" + user + "}"));
            } else if (path.equals("/api/account/change-password")) {
                JsonObject r = body(ex);
                if (!u.get("password").getAsString().equals(r.get("currentPassword").getAsString())) {
                    send(ex, 400, error(400, "Your 'Existing Password' did not match the one on record"));
                    return;
                }
                u.addProperty("password", r.get("newPassword").getAsString());
                send(ex, 200, ok("null"));
            } else if (path.equals("/api/licenses") && method.equals("GET")) {
                send(ex, 200, ok("{\"items\":[]}"));
            } else if (path.startsWith("/api/licenses/") || path.equals("/api/activations")) {
                send(ex, 404, error(404, "License not found!"));
            } else if (path.startsWith("/api/activations/")) {
                send(ex, 404, error(404, "Activation not found"));
            } else {
                send(ex, 404, error(404, "Not found"));
            }
        }
    }

    private static JsonObject find(String userNameOrEmail) {
        for (JsonObject u : USERS.values()) {
            if (u.get("userName").getAsString().equalsIgnoreCase(userNameOrEmail)
                    || u.get("emailAddress").getAsString().equalsIgnoreCase(userNameOrEmail)) return u;
        }
        return null;
    }

    private static JsonObject body(HttpExchange ex) {
        return GSON.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
    }

    private static String ok(String result) {
        return "{\"success\":true,\"result\":" + result + "}";
    }

    private static String error(int code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        return "{\"success\":false,\"error\":" + e + "}";
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }
}
