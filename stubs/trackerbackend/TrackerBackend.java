// Stand-in for the tracker backend, a server these machines cannot reach: a small working
// replacement on 127.0.0.1 that keeps what the mod reports and serves it back. Settings, each
// optional: --port=8765 --stale=300 (seconds) --maintenance=on --latest=VERSION --message=TEXT
// --disabled=VERSION,... (mod versions refused with 403) --unlocked=KEY,... (API keys unlocked).
package trackerbackend;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class TrackerBackend {
    private record Count(int count, long reportedAtMillis) {}

    private record Reply(int status, String body) {}

    private final Map<String, String> settings;
    private final Map<String, Count> counts = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> parties = new ConcurrentHashMap<>();

    private TrackerBackend(Map<String, String> settings) {
        this.settings = settings;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args);
        System.out.println("[backend] listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the backend with the given settings; --port=0 takes a free port. */
    public static HttpServer start(String... args) throws IOException {
        Map<String, String> settings = new HashMap<>();
        for (String arg : args) {
            String[] keyValue = arg.replaceFirst("^--", "").split("=", 2);
            settings.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        int port = Integer.parseInt(settings.getOrDefault("port", "8765"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new TrackerBackend(settings)::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        Reply reply;
        try {
            reply = reply(route, exchange);
        } catch (RuntimeException e) {
            reply = new Reply(400, "unreadable request body");
        }
        System.out.println("[backend] " + route + " " + reply.status());
        byte[] body = reply.body().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply.status(), body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private Reply reply(String route, HttpExchange exchange) throws IOException {
        JsonObject out = new JsonObject();
        switch (route) {
            case "POST /report" -> {
                JsonObject report = read(exchange);
                if (listed("disabled", report.get("mod_version").getAsString())) {
                    return new Reply(403, "mod version disabled");
                }
                counts.put(report.get("realm").getAsString(),
                        new Count(report.get("count").getAsInt(), System.currentTimeMillis()));
            }
            case "GET /counts" -> {
                long staleMillis = Long.parseLong(settings.getOrDefault("stale", "300")) * 1000;
                counts.forEach((realm, count) -> {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("count", count.count());
                    entry.addProperty("stale", System.currentTimeMillis() - count.reportedAtMillis() > staleMillis);
                    out.add(realm, entry);
                });
            }
            case "POST /party_report" -> {
                JsonObject report = read(exchange);
                JsonObject party = new JsonObject();
                party.addProperty("active", report.get("active").getAsBoolean());
                party.add("llama_hits", report.getAsJsonArray("llama_hits"));
                party.add("countdown", report.get("countdown"));
                parties.put(report.get("realm").getAsString(), party);
            }
            case "GET /party_status" -> parties.forEach(out::add);
            case "GET /maintenance" -> out.addProperty("enabled", "on".equals(settings.get("maintenance")));
            case "GET /version" -> {
                if (!settings.containsKey("latest")) return new Reply(404, "no latest version");
                out.addProperty("latest", settings.get("latest"));
                out.addProperty("message", settings.getOrDefault("message", ""));
            }
            case "GET /keys/unlock_status" ->
                    out.addProperty("unlocked", listed("unlocked", exchange.getRequestHeaders().getFirst("X-Api-Key")));
            default -> {
                return new Reply(404, "not found");
            }
        }
        return new Reply(200, out.toString());
    }

    private static JsonObject read(HttpExchange exchange) throws IOException {
        try (InputStreamReader in = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    private boolean listed(String setting, String value) {
        return value != null && !value.isEmpty()
                && Arrays.asList(settings.getOrDefault(setting, "").split(",")).contains(value);
    }
}
