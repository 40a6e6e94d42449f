/*
 * Sends the client's pinata counts and party state to a backend over HTTP and reads back per-realm
 * counts, party status, maintenance mode, the latest version and an unlock flag. Every method
 * builds a request against config.backendUrl and runs it on the one shared HttpClient with
 * sendAsync, so none of them block the caller. The two report methods are fire-and-forget and only
 * log to stderr. The fetch methods return a CompletableFuture whose value on failure is either
 * null or false, depending on the method. The POSTs and the unlock check carry config.apiKey in an
 * X-Api-Key header.
 */
package com.vellavia.pinatatracker;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.loader.api.FabricLoader;

public class PinataNetworkClient {

    private static final Gson GSON = new Gson();
    /**
     * One client is reused by every request, and its 5-second limit covers only connecting. Each
     * request also sets its own 8-second overall timeout.
     */
    private final HttpClient http = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(5))
            .build();
    private final PinataConfig config;
    private final String modVersion;

    public PinataNetworkClient(PinataConfig config) {
        this.config = config;
        // The version comes from the Fabric mod container with id "pinatatracker" and falls back
        // to "unknown" when there is none. It is sent as mod_version in both report bodies and
        // appears in the 403 log message.
        this.modVersion = FabricLoader.getInstance().getModContainer("pinatatracker")
                .map(c -> c.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");
    }

    /**
     * The returned future is dropped, so callers get no result. Outcomes show up only as stderr
     * lines: a 403 is reported as this mod version being disabled, any other non-200 status as a
     * rejection, and timeouts or connection errors through exceptionally.
     */
    public void report(String realm, int count, String playerName) {
        JsonObject body = new JsonObject();
        body.addProperty("realm", realm);
        body.addProperty("count", count);
        body.addProperty("player", playerName);
        body.addProperty("client_id", config.clientId);
        body.addProperty("mod_version", modVersion);

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(config.backendUrl + "/report"))
                .header("Content-Type", "application/json")
                .header("X-Api-Key", config.apiKey)
                .timeout(Duration.ofSeconds(8))
                .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(body)))
                .build();

        http.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenAccept(resp -> {
                    if (resp.statusCode() == 403) {
                        System.err.println("[PinataTracker] This mod version (" + modVersion +
                                ") has been disabled server-side. Please update. Response: " + resp.body());
                    } else if (resp.statusCode() != 200) {
                        System.err.println("[PinataTracker] Report rejected (HTTP " + resp.statusCode() + "): " + resp.body());
                    }
                })
                .exceptionally(ex -> {
                    System.err.println("[PinataTracker] Report failed: " + ex.getMessage());
                    return null;
                });
    }

    /**
     * Resolves to a map from realm name to RealmState, kept in the response's key order by the
     * LinkedHashMap. It resolves to null on a non-200 status or on any exception, so callers must
     * tell null (failure) apart from an empty map (no realms).
     */
    public CompletableFuture<Map<String, RealmState>> fetchCounts() {
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(config.backendUrl + "/counts"))
                .timeout(Duration.ofSeconds(8))
                .GET()
                .build();

        return http.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(resp -> {
                    if (resp.statusCode() != 200) return null;
                    // If the body is not a JSON object, or an entry is not an object, the
                    // exception thrown here is caught by exceptionally below, which logs it and
                    // yields null.
                    JsonObject root = GSON.fromJson(resp.body(), JsonObject.class);
                    Map<String, RealmState> out = new LinkedHashMap<>();
                    for (String realm : root.keySet()) {
                        JsonObject entry = root.getAsJsonObject(realm);
                        // A count that is missing or JSON null becomes a null Integer rather than
                        // 0. For example, {"Arcane":{"count":null}} gives RealmState(null, false).
                        Integer count = entry.get("count") != null && !entry.get("count").isJsonNull()
                                ? entry.get("count").getAsInt()
                                : null;
                        // A missing stale key reads as false.
                        boolean stale = entry.has("stale") && entry.get("stale").getAsBoolean();
                        out.put(realm, new RealmState(count, stale));
                    }
                    return out;
                })
                .exceptionally(ex -> {
                    System.err.println("[PinataTracker] Fetch counts failed: " + ex.getMessage());
                    return null;
                });
    }

    /**
     * Fetch whether the backend is in maintenance mode. Returns false on any error.
     */
    public CompletableFuture<Boolean> fetchMaintenanceStatus() {
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(config.backendUrl + "/maintenance"))
                .timeout(Duration.ofSeconds(8))
                .GET()
                .build();

        return http.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(resp -> {
                    if (resp.statusCode() != 200) return false;
                    JsonObject root = GSON.fromJson(resp.body(), JsonObject.class);
                    // A 200 response without an enabled key also counts as not in maintenance.
                    return root.has("enabled") && root.get("enabled").getAsBoolean();
                })
                .exceptionally(ex -> {
                    System.err.println("[PinataTracker] Fetch maintenance status failed: " + ex.getMessage());
                    return false;
                });
    }

    /**
     * Resolves to a two-element array {latest, message}. latest is null when the key is absent and
     * message is "" when absent. The whole result is null on a non-200 status or any exception,
     * and unlike the methods above, that failure is not logged.
     */
    public CompletableFuture<String[]> fetchLatestVersion() {
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(config.backendUrl + "/version"))
                .timeout(Duration.ofSeconds(8))
                .GET().build();

        return http.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(resp -> {
                    if (resp.statusCode() != 200) return null;
                    JsonObject root = GSON.fromJson(resp.body(), JsonObject.class);
                    String latest = root.has("latest") ? root.get("latest").getAsString() : null;
                    // Backend may include an optional 'message' field
                    String message = root.has("message") ? root.get("message").getAsString() : "";
                    return new String[] { latest, message };
                })
                .exceptionally(ex -> null);
    }

    /**
     * Sends the API key and resolves to true only on a 200 whose body has unlocked set to true.
     * Other statuses, a missing key and exceptions all give false without logging.
     */
    public CompletableFuture<Boolean> fetchUnlockStatus() {
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(config.backendUrl + "/keys/unlock_status"))
                .header("X-Api-Key", config.apiKey)
                .timeout(Duration.ofSeconds(8))
                .GET().build();

        return http.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(resp -> {
                    if (resp.statusCode() != 200) return false;
                    JsonObject root = GSON.fromJson(resp.body(), JsonObject.class);
                    return root.has("unlocked") && root.get("unlocked").getAsBoolean();
                })
                .exceptionally(ex -> false);
    }

    // ── Party report ──────────────────────────────────────────────────────────

    public void reportParty(String realm, boolean active, java.util.List<Integer> llamaHits,
                            Double countdown, String playerName) {
        // Body fields: realm, active, the hits as a JSON int array, countdown, client_id,
        // mod_version and player.
        JsonObject body = new JsonObject();
        body.addProperty("realm", realm);
        body.addProperty("active", active);
        com.google.gson.JsonArray hitsArray = new com.google.gson.JsonArray();
        for (int h : llamaHits) hitsArray.add(h);
        body.add("llama_hits", hitsArray);
        // A missing countdown is set as a JSON null element, not a number. The fetch side reads an
        // absent or null countdown the same way.
        if (countdown != null) {
            body.addProperty("countdown", countdown);
        } else {
            body.add("countdown", com.google.gson.JsonNull.INSTANCE);
        }
        body.addProperty("client_id", config.clientId);
        body.addProperty("mod_version", modVersion);
        body.addProperty("player", playerName);

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(config.backendUrl + "/party_report"))
                .header("Content-Type", "application/json")
                .header("X-Api-Key", config.apiKey)
                .timeout(Duration.ofSeconds(8))
                .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(body)))
                .build();

        // Only transport failures are logged. Unlike report, the HTTP status of the reply is never
        // checked.
        http.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .exceptionally(ex -> {
                    System.err.println("[PinataTracker] Party report failed: " + ex.getMessage());
                    return null;
                });
    }

    // ── Party fetch — returns active state, llama hits and countdown per realm ─

    public CompletableFuture<Map<String, PartyInfo>> fetchPartyStatus() {
        // Needs no API key. Resolves to null on a non-200 status or on any exception, including a
        // body whose shape does not parse, and does so silently.
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(config.backendUrl + "/party_status"))
                .timeout(Duration.ofSeconds(8))
                .GET().build();

        return http.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(resp -> {
                    if (resp.statusCode() != 200) return null;
                    JsonObject root = GSON.fromJson(resp.body(), JsonObject.class);
                    Map<String, PartyInfo> out = new LinkedHashMap<>();
                    for (String realm : root.keySet()) {
                        JsonObject entry = root.getAsJsonObject(realm);
                        // Defaults for absent fields: active is false, llama_hits is an empty
                        // list, and countdown is null.
                        boolean active = entry.has("active") && entry.get("active").getAsBoolean();
                        java.util.List<Integer> hits = new java.util.ArrayList<>();
                        if (entry.has("llama_hits")) {
                            for (com.google.gson.JsonElement el : entry.getAsJsonArray("llama_hits")) {
                                hits.add(el.getAsInt());
                            }
                        }
                        Double countdown = entry.has("countdown") && !entry.get("countdown").isJsonNull()
                                ? entry.get("countdown").getAsDouble() : null;
                        out.put(realm, new PartyInfo(active, hits, countdown));
                    }
                    return out;
                })
                .exceptionally(ex -> null);
    }

    /**
     * The immutable value fetchPartyStatus stores per realm. countdown is null when the backend
     * gave none.
     */
    public record PartyInfo(boolean active, java.util.List<Integer> llamaHits, Double countdown) {}

    /**
     * count is nullable, separate from 0, and stale defaults to false.
     */
    public record RealmState(Integer count, boolean stale) {}
}
