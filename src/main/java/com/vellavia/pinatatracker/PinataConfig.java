/*
 * Holds every tracker setting as public fields with defaults, read from and written to
 * pinatatracker.json in the Fabric config directory with pretty-printing Gson. load reads the file
 * and fills in a missing client id, API key or ping rules, saving back only when it filled one. A
 * missing file, or one that parses to null or fails to read or parse, instead yields fresh
 * defaults, which are saved at once. Other code changes the fields directly and then calls save,
 * which rewrites the whole file. Static and instance helpers turn hex strings into packed RGB and
 * fractional HUD positions into pixel coordinates.
 */
package com.vellavia.pinatatracker;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

public class PinataConfig {

    // === Backend ===
    public String backendUrl = "https://tracker-backend.example";
    /**
     * Blank means no key yet: load replaces a null or blank key with generateApiKey() and saves.
     */
    public String apiKey = "";

    // === Scraping frequencies (ticks; 20 ticks = 1 second) ===
    public int reportIntervalTicks = 5;
    public int pollIntervalTicks = 20;        // every 1s
    public int heartbeatIntervalTicks = 1200; // every 1 min

    // === Realm/Server detection ===
    public Map<String, String> realmServerAddressPatterns = new LinkedHashMap<String, String>() {{
        put("Elysium", "elysium");
        put("Arcane", "arcane");
        put("Cosmic", "cosmic");
    }};

    public Map<String, String> realmScoreboardPatterns = new LinkedHashMap<String, String>() {{
        put("Elysium", "Elysium");
        put("Arcane", "Arcane");
        put("Cosmic", "Cosmic");
    }};

    // === Vote line (capture group holds the current vote count) ===
    public String voteLineRegex = "Vote Party:?\\s*(\\d{1,3})\\s*/\\s*100";

    // === Scoreboard sidebar override ===
    // Blank means no specific objective is configured.
    public String voteScoreboardObjectiveName = "";

    // === Countdown / HP bossbar ===
    public String partyHitsBossBarRegex = "PINATA:?\\s*(\\d+)\\s*HITS LEFT";
    /**
     * Group 1 accepts digits and dots, so "12.5 SECONDS TILL PINATAPARTY" yields 12.5. The hits
     * pattern above captures whole numbers only.
     */
    public String partyCountdownBossBarRegex = "([\\d.]+)\\s*SECONDS TILL PINATAPARTY";

    // === HUD position ===
    public float posX = 0.02f;
    public float posY = 0.02f;
    public float scale = 1.0f;

    // === HUD appearance ===
    public boolean hudEnabled = true;
    public boolean hudBorderEnabled = true;
    public String hudBorderColorHex = "5865F2";       // Discord blurple
    public String hudBackgroundColorHex = "101014";  // very dark grey
    public int hudBackgroundOpacity = 63;             // 0–100
    /**
     * Map.of is immutable, so it is copied into a LinkedHashMap that the appearance screen can put
     * into. Map.of has no defined order, so the copy's iteration order is not necessarily the
     * listed one.
     */
    public Map<String, Boolean> hudVisibleRealms = new LinkedHashMap<>(Map.of(
            "Elysium", true,
            "Arcane", true,
            "Cosmic", true
    ));

    public String hudTextColorHex = "FFFFFF";         // text / icon color

    /**
     * The no-argument constructor lets Gson create instances while reading the range list.
     */
    public static class BarColorRange {
        public int min;
        public int max;
        public String colorHex;
        public BarColorRange() {}
        public BarColorRange(int min, int max, String colorHex) {
            this.min = min; this.max = max; this.colorHex = colorHex;
        }
    }

    /**
     * The defaults cover 0–100 with no gaps or overlap: 0–79, 80–89 and 90–100. They are wrapped
     * in an ArrayList because List.of is immutable and the bar colors screen adds and removes
     * entries.
     */
    public List<BarColorRange> hudBarColorRanges = new ArrayList<>(List.of(
            new BarColorRange(0, 79, "57F287"),
            new BarColorRange(80, 89, "FEE75C"),
            new BarColorRange(90, 100, "ED4245")
    ));

    /** Parses a 6-digit hex color (optional '#') to packed RGB, or returns fallbackRgb if it is invalid. */
    public static int parseHexColor(String hex, int fallbackRgb) {
        if (hex == null) return fallbackRgb;
        // Every '#' in the string is removed, not only a leading one, and surrounding whitespace
        // is trimmed. Exactly six hex digits must remain, so "#FFFFFF" gives 16777215 and "FFF"
        // gives fallbackRgb.
        String cleaned = hex.replace("#", "").trim();
        if (!cleaned.matches("[0-9a-fA-F]{6}")) return fallbackRgb;
        try {
            // Six hex digits never exceed 0xFFFFFF, so this parse fits in an int.
            return Integer.parseInt(cleaned, 16);
        } catch (NumberFormatException e) {
            return fallbackRgb;
        }
    }

    // === Party ping notifications ===
    public boolean notifyEnabled = true;
    public int notifyThreshold = 95;
    public boolean notifyIncludeCurrentRealm = false;  // true = fire on all realms, false = exclude current
    public boolean notifySound = true;          // play sound

    public static class PingTrigger {
        /**
         * type is a plain string. The values set in this file are CURRENT_REALM, ALL_REALMS and
         * NOT_CURRENT_REALM.
         */
        public String type = "CURRENT_REALM";
        public String specificRealm = "Elysium";
    }

    public static class PingRule {
        public int threshold = 95;
        public List<PingTrigger> triggers = new ArrayList<>(List.of(new PingTrigger()));
    }

    /**
     * Starts empty; load replaces a null or empty list with one rule built from the older notify
     * fields.
     */
    public List<PingRule> pingRules = new ArrayList<>();

    public String notifySoundFile = "";
    /** Vanilla sound id used for notifications. */
    public String notifyVanillaSoundId = "minecraft:entity.experience_orb.pickup";

    // === Identity ===
    public String clientId = "";

    /**
     * posX is a fraction of the free horizontal space. For example, posX 0.02 on an 854-wide
     * screen with a 200-wide panel gives 0.02 * 654 = 13.08, truncated to 13. Math.max keeps the
     * multiplier at least 1 when the panel is as wide as the screen or wider.
     */
    public int pixelX(int panelW) {
        Minecraft mc = Minecraft.getInstance();
        int screenW = mc != null ? mc.getWindow().getGuiScaledWidth() : 854;
        return (int)(posX * Math.max(1, screenW - panelW));
    }

    public int pixelY(int panelH) {
        Minecraft mc = Minecraft.getInstance();
        // Same scheme as pixelX, with 480 as the height used when no client instance exists.
        int screenH = mc != null ? mc.getWindow().getGuiScaledHeight() : 480;
        return (int)(posY * Math.max(1, screenH - panelH));
    }

    // === Persistence ===
    private static final Path PATH = FabricLoader.getInstance().getConfigDir().resolve("pinatatracker.json");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static PinataConfig load() {
        if (Files.exists(PATH)) {
            try {
                String json = Files.readString(PATH, StandardCharsets.UTF_8);
                PinataConfig cfg = GSON.fromJson(json, PinataConfig.class);
                if (cfg != null) {
                    // needsSave collects all three repairs so the file is written at most once per
                    // load.
                    boolean needsSave = false;
                    if (cfg.clientId == null || cfg.clientId.isBlank()) {
                        cfg.clientId = UUID.randomUUID().toString();
                        needsSave = true;
                    }
                    if (cfg.apiKey == null || cfg.apiKey.isBlank()) {
                        cfg.apiKey = generateApiKey();
                        needsSave = true;
                    }
                    // Ensure default ping rule exists for users upgrading
                    if (cfg.pingRules == null || cfg.pingRules.isEmpty()) {
                        // The migrated rule copies notifyThreshold and maps
                        // notifyIncludeCurrentRealm to a trigger type, so values from the older
                        // flat fields carry over.
                        cfg.pingRules = migrateLegacyPingSettings(cfg);
                        needsSave = true;
                    }
                    if (needsSave) {
                        cfg.save();
                    }
                    return cfg;
                }
            } catch (IOException | JsonSyntaxException e) {
                // After a read or parse failure, control falls through to the fresh defaults
                // below, whose save overwrites the unparseable file.
                System.err.println("[PinataTracker] Failed to load config, using defaults: " + e);
            }
        }
        // Also reached when the file is missing or Gson returns null, for example for an empty
        // file.
        PinataConfig fresh = new PinataConfig();
        fresh.clientId = UUID.randomUUID().toString();
        fresh.apiKey = generateApiKey();
        fresh.pingRules = migrateLegacyPingSettings(fresh);
        fresh.save();
        return fresh;
    }

    /**
     * Builds a one-rule list. Its threshold comes from notifyThreshold, and its single trigger is
     * ALL_REALMS when notifyIncludeCurrentRealm is true, else NOT_CURRENT_REALM. With the defaults
     * this gives threshold 95 and NOT_CURRENT_REALM.
     */
    private static List<PingRule> migrateLegacyPingSettings(PinataConfig cfg) {
        PingRule rule = new PingRule();
        rule.threshold = cfg.notifyThreshold;
        PingTrigger trigger = new PingTrigger();
        trigger.type = cfg.notifyIncludeCurrentRealm ? "ALL_REALMS" : "NOT_CURRENT_REALM";
        rule.triggers = new ArrayList<>(List.of(trigger));
        List<PingRule> rules = new ArrayList<>();
        rules.add(rule);
        return rules;
    }

    public static String generateApiKey() {
        // Two random UUIDs with their dashes removed are joined together: 32 + 32 = 64 lowercase
        // hex characters.
        return UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
    }

    public void save() {
        try {
            // Creating the config directory first lets the very first save succeed. IO failures
            // are only printed, never rethrown, so callers cannot tell whether the write happened.
            Files.createDirectories(PATH.getParent());
            Files.writeString(PATH, GSON.toJson(this), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("[PinataTracker] Failed to save config: " + e);
        }
    }
}
