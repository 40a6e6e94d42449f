/*
 * Drives the mod by feeding text lines to Main.handle, then checks what they print, the mod's
 * static state and the saved config file. startGame launches three TrackerBackend servers with
 * different flags, writes a config that points at the normal one and starts the game once; every
 * later test reuses that client and the shared cfg object. resetInput runs before each test to
 * restore the level, screen, backend URL, boss bar and server, and to wait out any maintenance
 * flag. Fields a test changes on cfg beyond those must be put back by the test, which is why
 * several use finally blocks.
 */
package com.vellavia.pinatatracker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import trackerbackend.TrackerBackend;

/**
 * Plays the mod through the game stand-in's start: one test for each job the mod offers
 * (job01 start ... job15 test commands), then the rules that job rests on. The mod's state is
 * static, so one started mod is shared and each test sets its own input; other players' reports
 * go straight to the backend stand-in.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class PinataTrackerTest {
    /**
     * A 64-character lowercase hex key, the same shape a freshly loaded config generates (see
     * job01RulesCorruptAndLegacyConfig); the normal and maintenance backends are started with it
     * unlocked.
     */
    static final String KEY = "ab".repeat(32);
    static final Path CONFIG_FILE = Path.of("config", "pinatatracker.json");
    /**
     * Collects everything the game prints; run slices it from its size before the call, and tests
     * reset it so output() and pings() see only later lines.
     */
    static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    static final HttpClient HTTP = HttpClient.newHttpClient();
    /**
     * Base URLs of the three backends; a test picks one by assigning cfg.backendUrl, which the mod
     * reads on its next poll.
     */
    static String normal, maintenance, staleAndLocked;
    static PinataConfig cfg;

    @BeforeAll
    static void startGame() throws Exception {
        // The backends start before the config is written because their URLs, known only after
        // binding, go into it.
        normal = backend("--latest=9.9.9", "--unlocked=" + KEY);
        maintenance = backend("--maintenance=on", "--disabled=1.0.0", "--unlocked=" + KEY);
        staleAndLocked = backend("--stale=0");
        // Deletes a previous run's config tree, deepest paths first so each directory is empty
        // before its own delete; otherwise an old saved client id, key or sound file would leak
        // in.
        if (Files.exists(Path.of("config"))) {
            try (Stream<Path> old = Files.walk(Path.of("config"))) {
                old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        Files.createDirectories(CONFIG_FILE.getParent());
        // Uses the older notifyThreshold and notifyIncludeCurrentRealm keys, which job01Start
        // expects to come back as one ping rule with threshold 90 and an ALL_REALMS trigger;
        // pollIntervalTicks 2 keeps tickUntil loops short.
        Files.writeString(CONFIG_FILE, "{\"backendUrl\": \"" + normal + "\", \"apiKey\": \"" + KEY
                + "\", \"pollIntervalTicks\": 2, \"notifyThreshold\": 90, \"notifyIncludeCurrentRealm\": true}");
        // Autoflush makes OUT.size() current after each handled line, and sending stderr to the
        // same stream lets messages on either stream be asserted.
        PrintStream capture = new PrintStream(OUT, true, StandardCharsets.UTF_8);
        System.setOut(capture);
        System.setErr(capture);
        // Starts the game once; from then on PinataTrackerClient.CONFIG is the live config, so
        // tests change it directly instead of rewriting the file.
        Main.start("Steve");
        cfg = PinataTrackerClient.CONFIG;
    }

    @BeforeEach
    void resetInput() throws Exception {
        Minecraft.getInstance().level = new ClientLevel();
        // Closes any screen a previous test left open so clicks and "screen" start from the game
        // view.
        Minecraft.getInstance().setScreen(null);
        cfg.backendUrl = normal;
        // A bare "bossbar" clears the boss bars (job03 relies on this to end a party), and the
        // Elysium host fixes the current realm.
        run("bossbar", "server play.elysium.example", "tick 1");
        // A previous test may have left the maintenance backend's flag set; it clears only after a
        // poll of the normal backend.
        tickUntil(() -> !PinataTrackerClient.MAINTENANCE_MODE);
        OUT.reset();
    }

    @Test
    void job01Start() throws Exception {
        // Reads the file written at start-up: the configured key survives and a client id is
        // generated and saved.
        JsonObject saved = savedConfig();
        assertEquals(KEY, saved.get("apiKey").getAsString());
        assertFalse(saved.get("clientId").getAsString().isBlank());
        JsonObject rule = saved.getAsJsonArray("pingRules").get(0).getAsJsonObject();
        assertEquals(90, rule.get("threshold").getAsInt());
        assertEquals("ALL_REALMS", rule.getAsJsonArray("triggers").get(0).getAsJsonObject().get("type").getAsString());
        assertTrue(Files.exists(Path.of("config", "pinatatracker", "sounds", "README.txt")));
        // The normal backend was started with --latest=9.9.9, so a poll sets this and the settings
        // screen shows the notice.
        tickUntil(() -> "9.9.9".equals(PinataTrackerClient.updateAvailableVersion));
        assertShown(run("/pinatatracker config", "tick 1", "screen"), "Update available: v9.9.9");
    }

    @Test
    void job01RulesCorruptAndLegacyConfig() throws Exception {
        try {
            Files.writeString(CONFIG_FILE, "{ corrupt");
            // A corrupt file gives a fresh config with a generated hex key, and load saves it at
            // once, as the matching client id in the file shows.
            PinataConfig fresh = PinataConfig.load();
            assertTrue(fresh.apiKey.matches("[0-9a-f]{64}"));
            assertEquals(fresh.clientId, savedConfig().get("clientId").getAsString());
            Files.writeString(CONFIG_FILE, "{\"notifyThreshold\": 80, \"notifyIncludeCurrentRealm\": false}");
            PinataConfig.PingRule rule = PinataConfig.load().pingRules.get(0);
            assertEquals(80, rule.threshold);
            // With notifyIncludeCurrentRealm false the migrated trigger is NOT_CURRENT_REALM
            // instead of ALL_REALMS.
            assertEquals("NOT_CURRENT_REALM", rule.triggers.get(0).type);
        } finally {
            // Writes the shared config back over the files this test wrote, so later savedConfig
            // checks read the live settings.
            cfg.save();
        }
    }

    @Test
    void job02VoteReporting() throws Exception {
        run("score sidebar|vote|Vote Party: 42/100");
        tickUntil(() -> hasCount("Elysium", 42));
        // Ten more ticks with an unchanged sidebar must produce no POST /report, so the mod
        // reports only on a change.
        String unchanged = run("tick 10");
        assertFalse(unchanged.contains("POST /report"), unchanged);
        run("score sidebar|vote|Vote Party: 43/100");
        tickUntil(() -> hasCount("Elysium", 43));
        // Changing server alone reports the same 43 under the new realm.
        run("server play.arcane.example");
        tickUntil(() -> hasCount("Arcane", 43));
        // The maintenance backend disables mod version 1.0.0, and the message appears once a new
        // count is sent there.
        cfg.backendUrl = maintenance;
        run("score sidebar|vote|Vote Party: 44/100");
        tickUntil(() -> output().contains("This mod version (1.0.0) has been disabled server-side"));
    }

    @Test
    void job02RulesScoreboardReading() throws Exception {
        String debug = "/pinatatracker test debug";
        // An empty host leaves the realm to the scoreboard: the team prefix and suffix in small
        // capitals read as Cosmic, and the full-width digits and colon still parse as 42/100.
        run("server ", "team §1|§bᴄᴏꜱ|ᴍɪᴄ", "score sidebar|§1|", "score sidebar|vote|§eVote Party： ４２／１００");
        assertShown(run(debug), "Detected realm: Cosmic", "Detected vote count: 42", "\"Vote Party: 42/100\"");
        // With the same team lines still shown, a known server host gives Arcane.
        assertShown(run("server play.arcane.example", debug), "Detected realm: Arcane");
        run("score sidebar|vote|Vote Party: 150/100", "score sidebar|next|Vote Party: 7/100");
        assertShown(run(debug), "Detected vote count: 7");
        // With a custom objective name the mod reads that objective instead of the sidebar; the
        // finally block restores the empty default for later tests.
        cfg.voteScoreboardObjectiveName = "votes";
        try {
            run("server ", "score votes|line|Vote Party: 9/100");
            assertShown(run(debug), "Detected realm: Elysium", "Detected vote count: 9");
        } finally {
            cfg.voteScoreboardObjectiveName = "";
        }
    }

    @Test
    void job03PartyScanHitsOverCountdown() throws Exception {
        // Both a countdown bar and a hits bar are shown; the expected state keeps the hits [12]
        // and no countdown.
        run("bossbar 5.0 SECONDS TILL PINATAPARTY", "bossbar §cPINATA: 12 HITS LEFT");
        tickUntil(() -> hasParty("Elysium", true, List.of(12), null));
        String unchanged = run("tick 10");
        assertFalse(unchanged.contains("POST /party_report"), unchanged);
        // The countdown alone, written in small capitals, parses to 5.9 with an empty hit list.
        run("bossbar", "bossbar 5.9 ꜱᴇᴄᴏɴᴅꜱ ᴛɪʟʟ ᴘɪɴᴀᴛᴀᴘᴀʀᴛʏ");
        tickUntil(() -> hasParty("Elysium", true, List.of(), 5.9));
        run("bossbar");
        tickUntil(() -> hasParty("Elysium", false, List.of(), null));
    }

    @Test
    void job04PollingOnJoinRealmChangeAndInterval() throws Exception {
        // Seeds the maintenance backend as another player would, so values can only come from a
        // poll.
        report(maintenance, "Arcane", 12);
        send(maintenance, "/party_report", "{\"realm\":\"Arcane\",\"active\":false,\"llama_hits\":[4]}");
        // A huge interval rules out timed polls, so the join and the later realm change are the
        // only triggers left to test.
        cfg.pollIntervalTicks = 1_000_000;
        try {
            cfg.backendUrl = maintenance;
            run("join");
            tickUntil(() -> PinataTrackerClient.MAINTENANCE_MODE && hasCount("Arcane", 12)
                    && hasParty("Arcane", false, List.of(4), null));
            // The HUD shows the maintenance notice while the flag is set.
            assertShown(run("hud"), "§cUnder Maintenance");
            cfg.backendUrl = normal;
            // Arcane differs from the Elysium set by resetInput, so this realm change forces the
            // poll that clears maintenance.
            run("server play.arcane.example");
            tickUntil(() -> !PinataTrackerClient.MAINTENANCE_MODE);
        } finally {
            cfg.pollIntervalTicks = 2;
        }
        // With the interval back at 2, a timed poll alone must pick up the maintenance backend.
        cfg.backendUrl = maintenance;
        tickUntil(() -> PinataTrackerClient.MAINTENANCE_MODE);
    }

    @Test
    void job04RulesBackendFailuresResolveToNothing() throws Exception {
        counts(normal, Map.of("Elysium", 50));
        // Binding port 0 and closing the socket yields a port with nothing listening, so requests
        // there are refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Covers a missing path on a live backend and a refused connection; before each, the
        // maintenance backend sets both flags so the failure visibly clears them.
        for (String failing : List.of(normal + "/missing", "http://127.0.0.1:" + closedPort)) {
            cfg.backendUrl = maintenance;
            tickUntil(() -> PinataTrackerClient.MAINTENANCE_MODE && PinataTrackerClient.keyManagementUnlocked);
            cfg.backendUrl = failing;
            tickUntil(() -> !PinataTrackerClient.MAINTENANCE_MODE && !PinataTrackerClient.keyManagementUnlocked);
            // A failed fetch leaves the last known counts in place.
            assertEquals(new PinataNetworkClient.RealmState(50, false), PinataTrackerClient.GLOBAL_STATE.get("Elysium"));
        }
        assertShown(output(), "Fetch counts failed");
    }

    @Test
    void job05PingRuleTriggers() throws Exception {
        // Rule indexes 0 to 3 are what pings() reports; with Elysium current, CURRENT_REALM fires
        // for Elysium, SPECIFIC_REALM and NOT_CURRENT_REALM for Arcane, and ALL_REALMS for both.
        cfg.pingRules = new ArrayList<>(List.of(rule("CURRENT_REALM", null), rule("SPECIFIC_REALM", "Arcane"),
                rule("NOT_CURRENT_REALM", null), rule("ALL_REALMS", null)));
        // A pass at 0 sets a baseline below the threshold so the rise to 97 is a crossing; OUT is
        // reset after it so only pings from that rise are counted.
        counts(normal, Map.of("Elysium", 0, "Arcane", 0));
        OUT.reset();
        counts(normal, Map.of("Elysium", 97, "Arcane", 97));
        assertEquals(Set.of("0 Elysium", "1 Arcane", "2 Arcane", "3 Elysium", "3 Arcane"), pings());
        assertShown(output(), "[title] §6Pinata Tracker", "[subtitle] Arcane is at 97/100!",
                "[sound] minecraft:entity.experience_orb.pickup");
    }

    @Test
    void job05RulesOncePerRuleUntilTenBelow() throws Exception {
        cfg.pingRules = new ArrayList<>(List.of(rule("ALL_REALMS", null)));
        counts(normal, Map.of("Arcane", 0));
        counts(normal, Map.of("Arcane", 97));
        OUT.reset();
        // A drop to 86 does not re-arm the spent rule, so the return to 97 fires nothing; the drop
        // to 84 does, so the next 97 fires once more.
        counts(normal, Map.of("Arcane", 86));
        counts(normal, Map.of("Arcane", 97));
        assertEquals(Set.of(), pings());
        counts(normal, Map.of("Arcane", 84));
        counts(normal, Map.of("Arcane", 97));
        assertEquals(Set.of("0 Arcane"), pings());
    }

    @Test
    void job06GainPopupsOnlyOnARise() throws Exception {
        counts(normal, Map.of("Arcane", 40));
        counts(normal, Map.of("Arcane", 43));
        assertShown(run("hud"), "text \"+3\"");
        // The fall from 43 to 30 must not draw a negative popup; only the next rise to 31 shows
        // +1.
        counts(normal, Map.of("Arcane", 30));
        counts(normal, Map.of("Arcane", 31));
        String hud = run("hud");
        assertShown(hud, "text \"+1\"");
        assertFalse(hud.contains("\"+-"), hud);
    }

    @Test
    void job07Hud() throws Exception {
        cfg.posX = 0;
        cfg.posY = 0;
        cfg.scale = 2;
        // Opacity 50 percent becomes alpha 0x80 (50 × 255 / 100 = 127.5, rounded to 128) in the
        // background fill.
        cfg.hudBackgroundOpacity = 50;
        // The border colour with # and lowercase and the text colour without # must both parse.
        cfg.hudBorderColorHex = "#00ff00";
        cfg.hudTextColorHex = "FFAA00";
        // At scale 2 every coordinate doubles: text at 12,12 is 6,6 unscaled, and a bar is count
        // pixels wide before scaling (85 gives 12 to 182). The --stale=0 backend draws the realm
        // lines in #FF888888, and Cosmic, with no count, shows "?".
        counts(staleAndLocked, Map.of("Elysium", 85, "Arcane", 30));
        assertShown(run("hud"), "fill 0,0 224,180 #80101014", "fill 0,0 224,2 #FF00FF00",
                "text \"Pinata Tracker\" 12,12 #FFFFAA00",
                "text \"Elysium: 85/100\" 12,40 #FF888888", "fill 12,64 182,76 #FFFEE75C",
                "text \"Arcane: 30/100\" 12,84 #FF888888", "fill 12,108 72,120 #FF57F287",
                "text \"Cosmic: ?\" 12,128 #FF888888");
    }

    @Test
    void job07RulesBarColourOrderAndHexFallbacks() throws Exception {
        cfg.posX = 0;
        cfg.posY = 0;
        cfg.scale = 1;
        counts(normal, Map.of("Elysium", 85));
        try {
            // Both ranges cover 85, and the first listed, red, wins over the narrower yellow one.
            cfg.hudBarColorRanges = List.of(new PinataConfig.BarColorRange(0, 100, "ED4245"),
                    new PinataConfig.BarColorRange(80, 89, "FEE75C"));
            assertShown(run("hud"), "fill 6,32 91,38 #FFED4245");
            // An unparsable bar colour falls back to 57F287 and an unparsable text colour to
            // white.
            cfg.hudBarColorRanges = List.of(new PinataConfig.BarColorRange(80, 89, "GGGGGG"));
            cfg.hudTextColorHex = "12345G";
            assertShown(run("hud"), "fill 6,32 91,38 #FF57F287", "text \"Pinata Tracker\" 6,6 #FFFFFFFF");
        } finally {
            cfg.hudBarColorRanges = new PinataConfig().hudBarColorRanges;
        }
    }

    @Test
    void job08EditModeMovesAndResizes() throws Exception {
        cfg.posX = 0;
        cfg.posY = 0;
        cfg.scale = 1;
        String editor = run("/pinatatracker editmode", "tick 1", "screen");
        assertShown(editor, "[screen] Pinata Tracker HUD Editor", "Pinata Tracker [EDIT]", "Drag to move", "1.0x");
        assertTextVisible(editor);
        // At scale 1 the panel is 112 by 90, so 105,83 lies on the corner handle; dragging far
        // outside stops at scale 2.5.
        run("mouse 105 83", "drag 400 400", "release 400 400");
        assertEquals(2.5f, cfg.scale);
        // At 2.5 the panel is 280 by 225 and 270,215 is the handle; dragging to 10,10 shrinks it
        // to 0.5.
        run("mouse 270 215", "drag 10 10", "release 10 10");
        assertEquals(0.5f, cfg.scale);
        // A move of 100,200 with a 56 by 45 panel on an 854 by 480 screen gives posX 100 / 798 ≈
        // 0.125 and posY 200 / 435 ≈ 0.460, the offset as a fraction of free space.
        run("mouse 20 20", "drag 120 220", "release 120 220");
        assertEquals(100f / (854 - 56), cfg.posX, 1e-6);
        assertEquals(200f / (480 - 45), cfg.posY, 1e-6);
        // Closing the editor ends edit mode and saves the new scale.
        assertShown(run("click 0", "screen"), "[screen] none");
        assertFalse(PinataHud.editMode);
        assertEquals(0.5, savedConfig().get("scale").getAsDouble());
    }

    @Test
    void job09Toggle() throws Exception {
        assertShown(run("/pinatatracker toggle"), "[chat] [PinataTracker] HUD hidden");
        assertFalse(savedConfig().get("hudEnabled").getAsBoolean());
        // A hidden HUD draws nothing at all.
        assertFalse(run("hud").contains("[draw]"));
        assertShown(run("/pinatatracker toggle", "hud"), "HUD shown", "Pinata Tracker");
        assertTrue(savedConfig().get("hudEnabled").getAsBoolean());
    }

    @Test
    void job10SettingsScreenAndKeys() throws Exception {
        // Copy Key and Change Key are active only after the normal backend has unlocked key
        // management.
        tickUntil(() -> PinataTrackerClient.keyManagementUnlocked);
        String settings = run("/pinatatracker config", "tick 1", "screen");
        assertShown(settings, "[screen] Pinata Tracker Settings",
                "[widget 6] button \"Copy Key\"", "[widget 7] button \"Change Key\"");
        assertTextVisible(settings);
        // Each pair of widget index and config key is clicked twice, checking the saved file after
        // both the off and the on state.
        for (String[] toggle : new String[][] {{"0", "notifyEnabled"}, {"3", "notifySound"}, {"5", "hudEnabled"}}) {
            run("click " + toggle[0]);
            assertFalse(savedConfig().get(toggle[1]).getAsBoolean());
            run("click " + toggle[0]);
            assertTrue(savedConfig().get(toggle[1]).getAsBoolean());
        }
        for (String[] sub : new String[][] {{"1", "Ping Rules"}, {"2", "Appearance"}, {"4", "Notification Sounds"}}) {
            assertShown(run("click " + sub[0], "screen"), "[screen] Pinata Tracker " + sub[1]);
            assertShown(run("esc", "screen"), "[screen] Pinata Tracker Settings");
        }
        assertShown(run("click 6"), "[clipboard] " + KEY);
        assertShown(run("click 7", "screen"), "Click again to confirm");
        // Waits past the confirmation window, so the next click only asks again and the key stays;
        // a second click inside the window then replaces and saves it.
        Thread.sleep(5100);
        run("click 7");
        assertEquals(KEY, cfg.apiKey);
        run("click 7");
        assertNotEquals(KEY, cfg.apiKey);
        assertEquals(cfg.apiKey, savedConfig().get("apiKey").getAsString());
        // Puts the shared key back and saves it so later tests and the file use KEY again.
        cfg.apiKey = KEY;
        cfg.save();

        // "modmenu" opens the settings screen through the Mod Menu entry.
        assertShown(run("esc", "modmenu", "screen"), "[screen] Pinata Tracker Settings");
        // The --stale=0 backend was not started with the key unlocked, so a poll locks key
        // management; the copy button turns inactive and clicking it copies nothing.
        cfg.backendUrl = staleAndLocked;
        tickUntil(() -> !PinataTrackerClient.keyManagementUnlocked);
        String locked = run("esc", "modmenu", "click 6", "screen");
        assertShown(locked, "[widget 6] button \"§8Copy Key (locked)\" (inactive)", "Key management is locked");
        assertFalse(locked.contains("[clipboard]"), locked);
        assertTextVisible(locked);
    }

    @Test
    void job11PingRulesScreen() throws Exception {
        cfg.pingRules = new ArrayList<>(List.of(new PinataConfig.PingRule()));
        PinataConfig.PingRule rule = cfg.pingRules.get(0);
        run("/pinatatracker config", "tick 1", "click 1", "type 0 80");
        assertEquals(80, rule.threshold);
        // Out-of-range 150 and non-numeric 8a stay in the box but never reach the rule, so the
        // saved threshold remains 80.
        String rules = run("type 0 150", "type 0 8a", "screen");
        assertShown(rules, "[widget 0] edit box \"150\"", "text \"Pinata Tracker Ping Rules\"");
        assertTextVisible(rules);
        assertEquals(80, savedConfig().getAsJsonArray("pingRules").get(0).getAsJsonObject().get("threshold").getAsInt());
        // Cycling the trigger type to SPECIFIC_REALM and then the realm button yields Arcane.
        run("click 3", "click 3", "click 3", "click 4");
        assertEquals("SPECIFIC_REALM", rule.triggers.get(0).type);
        assertEquals("Arcane", rule.triggers.get(0).specificRealm);
        run("click 2");
        assertEquals(2, rule.triggers.size());
        run("click 6");
        assertEquals(1, rule.triggers.size());
        run("click 5");
        assertEquals(2, cfg.pingRules.size());
        // Deleting the first rule leaves the added one, whose default threshold is 95, and the
        // file is saved with one rule.
        run("click 1");
        assertEquals(List.of(95), cfg.pingRules.stream().map(r -> r.threshold).toList());
        assertEquals(1, savedConfig().getAsJsonArray("pingRules").size());
    }

    @Test
    void job12AppearanceScreen() throws Exception {
        boolean border = cfg.hudBorderEnabled;
        run("/pinatatracker config", "tick 1", "click 2", "click 0");
        assertEquals(!border, savedConfig().get("hudBorderEnabled").getAsBoolean());
        run("type 1 00FF00");
        // A three-digit and an invalid hex stay in the box while the config keeps the last valid
        // six-digit colour.
        assertShown(run("type 1 ABC", "type 1 GG", "screen"), "[widget 1] edit box \"ABC\"");
        assertEquals("00FF00", cfg.hudBorderColorHex);
        String appearance = run("click 2", "screen");
        assertShown(appearance, "[widget 1] edit box \"57F287\"", "[widget 2] button \"Green\"", "§e§lBorder");
        assertTextVisible(appearance);
        // 101 is over the 0 to 100 opacity range, so 40 stays saved.
        run("type 5 40", "type 5 101");
        assertEquals(40, savedConfig().get("hudBackgroundOpacity").getAsInt());
        // One click hides the realm lines from the HUD and a second brings them back.
        assertFalse(run("click 8", "hud").contains("Elysium:"));
        assertShown(run("click 8", "hud"), "Elysium:");
        assertShown(run("click 11", "screen"), "[screen] Pinata Tracker Bar Colors");
    }

    @Test
    void job13BarColorsScreen() throws Exception {
        // Starts from the default ranges so the widget indexes below hit the expected rows.
        cfg.hudBarColorRanges = new PinataConfig().hudBarColorRanges;
        run("/pinatatracker config", "tick 1", "click 2", "click 11");
        // 200 is rejected as a maximum, so the first range keeps 79, and the two-digit colour for
        // the second range is ignored.
        run("type 0 5", "type 1 200", "type 2 123456", "type 6 12");
        PinataConfig.BarColorRange first = cfg.hudBarColorRanges.get(0);
        assertEquals(List.of(5, 79, "123456", "FEE75C"),
                List.of(first.min, first.max, first.colorHex, cfg.hudBarColorRanges.get(1).colorHex));
        String barColors = run("click 12", "screen");
        // Adding a row gives four ranges; the later delete leaves three in the saved file.
        assertEquals(4, cfg.hudBarColorRanges.size());
        assertShown(barColors, "first matching range wins");
        assertTextVisible(barColors);
        run("click 15");
        assertEquals(3, savedConfig().getAsJsonArray("hudBarColorRanges").size());
    }

    @Test
    void job14SoundsScreenAndRefresh() throws Exception {
        Path sounds = Path.of("config", "pinatatracker", "sounds");
        // Empty files are enough: the refresh lists only the .wav file, and playing it fails.
        Files.write(sounds.resolve("ding.wav"), new byte[0]);
        Files.write(sounds.resolve("song.mp3"), new byte[0]);
        assertShown(run("/pinatatracker refresh"), "Found 1 sound file(s)", "- ding.wav");
        run("/pinatatracker config", "tick 1", "click 4", "click 4");
        assertEquals("minecraft:entity.player.levelup", savedConfig().get("notifyVanillaSoundId").getAsString());
        assertShown(run("screen"), "[widget 4] button \"§a✓ Level Up\"");
        // Clicking here plays the orb sound without choosing it, as the level-up sound the toast
        // plays afterwards shows.
        assertShown(run("click 3"), "[sound] minecraft:entity.experience_orb.pickup");
        assertShown(run("/pinatatracker test toast"), "[sound] minecraft:entity.player.levelup");
        String picker = run("click 0", "screen");
        assertShown(picker, "[widget 0] button \"§a✓ ding.wav\"", "[widget 4] button \"Level Up\"",
                "§7Custom Sounds", "§7Standard Sounds");
        assertTextVisible(picker);
        assertEquals("ding.wav", cfg.notifySoundFile);
        // The empty custom file fails to play and the toast falls back to the chosen vanilla
        // sound.
        assertShown(run("/pinatatracker test toast"), "Failed to play custom sound 'ding.wav'",
                "[sound] minecraft:entity.player.levelup");
        // A file added while the picker is open appears only after its rescan button is clicked.
        Files.write(sounds.resolve("beep.wav"), new byte[0]);
        assertShown(run("click 23", "screen"), "beep.wav");
    }

    @Test
    void job15TestCommands() throws Exception {
        run("score sidebar|vote|Vote Party: 77/100");
        assertShown(run("/pinatatracker test popup", "hud"), "Spawned a test +1 popup for Elysium", "text \"+1\"");
        // The toast test always reports 99/100 for the current realm, whatever the real count.
        assertShown(run("/pinatatracker test toast"), "[subtitle] Elysium is at 99/100!");
        assertShown(run("/pinatatracker test party", "tick 10", "hud"), "Elysium: §d3 llamas", "#FFFF0000");
        assertShown(run("/pinatatracker test countdown", "tick 10", "hud"), "Elysium: §d5.9");
        assertShown(run("/pinatatracker test debug"), "Detected realm: Elysium", "Detected vote count: 77",
                "Elysium: PartyInfo[active=true, llamaHits=[], countdown=5.9]", "\"Vote Party: 77/100\"");
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    static String backend(String... settings) throws Exception {
        List<String> args = new ArrayList<>(List.of(settings));
        // Port 0 lets the system choose a free port; the URL is built from the port the server
        // actually bound.
        args.add("--port=0");
        return "http://127.0.0.1:" + TrackerBackend.start(args.toArray(String[]::new)).getAddress().getPort();
    }

    /** Runs host lines and returns what they printed. */
    static String run(String... lines) throws Exception {
        // Returns only the bytes written after this call began, decoded as UTF-8.
        int from = OUT.size();
        for (String line : lines) Main.handle(line);
        byte[] all = OUT.toByteArray();
        return new String(all, from, all.length - from, StandardCharsets.UTF_8);
    }

    static String output() {
        return OUT.toString(StandardCharsets.UTF_8);
    }

    /** Ticks the game until the condition holds, for at most 10 s. */
    static void tickUntil(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            // The condition is checked before each tick, so one that already holds costs no tick;
            // on timeout the message carries the whole output.
            assertTrue(System.currentTimeMillis() < end, () -> "timed out; output:\n" + output());
            Main.handle("tick 1");
        }
    }

    static void send(String backend, String path, String json) throws Exception {
        // The response is discarded and its status is not checked.
        HTTP.send(HttpRequest.newBuilder(URI.create(backend + path)).POST(HttpRequest.BodyPublishers.ofString(json)).build(),
                HttpResponse.BodyHandlers.discarding());
    }

    /** Another player's report. */
    static void report(String backend, String realm, int count) throws Exception {
        // Tagged with a mod version other than the mod's own, so the report counts as another
        // player's.
        send(backend, "/report", "{\"realm\":\"" + realm + "\",\"count\":" + count + ",\"mod_version\":\"other\"}");
    }

    /** Reports the counts, then plays until the mod has polled and handled them. */
    static void counts(String backend, Map<String, Integer> counts) throws Exception {
        for (Map.Entry<String, Integer> e : counts.entrySet()) report(backend, e.getKey(), e.getValue());
        cfg.backendUrl = backend;
        // Waits until every realm shows its new count, then three extra ticks let the mod finish
        // acting on the poll, for example pings and popups.
        tickUntil(() -> counts.entrySet().stream().allMatch(e -> hasCount(e.getKey(), e.getValue())));
        Main.handle("tick 3");
    }

    static boolean hasCount(String realm, int count) {
        PinataNetworkClient.RealmState state = PinataTrackerClient.GLOBAL_STATE.get(realm);
        // Also false for a realm the mod has not received yet.
        return state != null && state.count() == count;
    }

    static boolean hasParty(String realm, boolean active, List<Integer> hits, Double countdown) {
        // Compares whole PartyInfo records, so hits and countdown must match too; a null countdown
        // means none.
        return new PinataNetworkClient.PartyInfo(active, hits, countdown).equals(PinataTrackerClient.GLOBAL_PARTY_STATE.get(realm));
    }

    static PinataConfig.PingRule rule(String type, String realm) {
        PinataConfig.PingRule rule = new PinataConfig.PingRule();
        // Relies on a new PingRule starting with exactly one trigger.
        rule.triggers.get(0).type = type;
        rule.triggers.get(0).specificRealm = realm;
        return rule;
    }

    /** "rule realm" for each ping fired since the output was last reset. */
    static Set<String> pings() {
        Matcher m = Pattern.compile("Firing ping \\(rule (\\d+)\\) for (\\w+)").matcher(output());
        // Gathered into a set, so a ping logged twice counts once; \w+ matches one-word realm
        // names only.
        return m.results().map(r -> r.group(1) + " " + r.group(2)).collect(Collectors.toSet());
    }

    static JsonObject savedConfig() throws Exception {
        // Reads the file on disk, so it shows what was saved rather than what cfg holds.
        return JsonParser.parseString(Files.readString(CONFIG_FILE)).getAsJsonObject();
    }

    static void assertShown(String output, String... expected) {
        for (String line : expected) assertTrue(output.contains(line), () -> "missing " + line + " in:\n" + output);
    }

    /** Text drawn with a zero alpha byte is never seen. */
    static void assertTextVisible(String output) {
        // MULTILINE lets $ match at each line end, catching any drawn text line whose colour
        // begins with alpha 00.
        assertFalse(Pattern.compile("text .* #00\\p{XDigit}{6}$", Pattern.MULTILINE).matcher(output).find(), output);
    }
}
