// Stand-in for the vendor's signature server (see the class comment below and the README).
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the vendor's signature server, which is not in the sources: the JDK's HTTP server
 * on 127.0.0.1:PORT with the three endpoints SignatureUpdater calls (URLs in stubs/codec.properties).
 * /entries answers the hashes and package names sent (Base64 of a comma list) with those found in
 * its signature data, plus the data's removed entries; /token issues a token for a user/pass form;
 * /statistics keeps each report it is sent and refuses one without an issued token ("Invalid token").
 * A test may set issueTokens to false to have /token refuse.
 * Run: java -cp CLASSES:GSON_JAR standin.SignatureServer [data.json] (default stubs/signatures.json).
 */
public class SignatureServer {
    public static final int PORT = 8711;

    /** The signature data: a version, packages and shas (key -> malware name), removed entries. */
    public JsonObject data = new JsonObject();
    public final List<JsonObject> entryRequests = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> tokenRequests = Collections.synchronizedList(new ArrayList<>());
    public final Set<String> tokens = Collections.synchronizedSet(new HashSet<>());
    public volatile boolean issueTokens = true;
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        SignatureServer server = new SignatureServer();
        try (Reader reader = new FileReader(args.length > 0 ? args[0] : "stubs/signatures.json")) {
            server.data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server.start();
        System.out.println("signature server on http://127.0.0.1:" + PORT);
    }

    public SignatureServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/entries", exchange -> {
            JsonObject request = JsonParser.parseString(body(exchange)).getAsJsonObject();
            entryRequests.add(request);
            JsonObject result = new JsonObject();
            result.add("packages", matches(request, "packages"));
            result.add("shas", matches(request, "shas"));
            JsonObject answer = new JsonObject();
            answer.addProperty("success", true);
            answer.add("version", data.get("version"));
            answer.add("result", result);
            answer.add("removed-packages", array("removed-packages"));
            answer.add("removed-shas", array("removed-shas"));
            reply(exchange, answer);
        });
        server.createContext("/token", exchange -> {
            Map<String, String> form = form(body(exchange));
            tokenRequests.add(form);
            JsonObject answer = new JsonObject();
            boolean known = issueTokens && !form.getOrDefault("user", "").isEmpty() && !form.getOrDefault("pass", "").isEmpty();
            answer.addProperty("success", known);
            if (known) {
                String token = "token-" + (tokens.size() + 1);
                tokens.add(token);
                answer.addProperty("token", token);
            } else {
                answer.addProperty("message", "Invalid user");
            }
            reply(exchange, answer);
        });
        server.createContext("/statistics", exchange -> {
            Map<String, String> form = form(body(exchange));
            reports.add(form);
            JsonObject answer = new JsonObject();
            boolean known = tokens.contains(form.get("token"));
            answer.addProperty("success", known);
            if (!known)
                answer.addProperty("message", "Invalid token");
            reply(exchange, answer);
        });
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The sent keys (Base64 of a comma list) found in the data, as {key: {malware: name}}. */
    private JsonObject matches(JsonObject request, String field) {
        JsonObject known = data.has(field) ? data.getAsJsonObject(field) : new JsonObject();
        String list = new String(Base64.getMimeDecoder().decode(request.get(field).getAsString()), StandardCharsets.UTF_8);
        JsonObject found = new JsonObject();
        for (String key : list.split(",")) {
            if (known.has(key)) {
                JsonObject entry = new JsonObject();
                entry.add("malware", known.get(key));
                found.add(key, entry);
            }
        }
        return found;
    }

    private JsonArray array(String field) {
        return data.has(field) ? data.getAsJsonArray(field) : new JsonArray();
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int split = pair.indexOf('=');
            if (split > 0)
                form.put(URLDecoder.decode(pair.substring(0, split), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void reply(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] bytes = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
