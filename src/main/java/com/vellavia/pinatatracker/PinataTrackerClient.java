package com.vellavia.pinatatracker;

import com.vellavia.pinatatracker.mixin.BossBarHudAccessor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.BossEvent;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/**
 * Client entry point. Ties the per-tick realm and vote detection, the boss-bar party scan and the
 * backend polling together, and owns the state shared with the HUD and screens.
 */
public class PinataTrackerClient implements ClientModInitializer {
	public static PinataConfig CONFIG;
	private static PinataNetworkClient NETWORK;

	// Realm counts fetched from the backend.
	public static final Map<String, PinataNetworkClient.RealmState> GLOBAL_STATE = new ConcurrentHashMap<>();

	// Whether the backend reports maintenance mode.
	public static volatile boolean MAINTENANCE_MODE = false;

	/**
	 * Last detected realm. detectRealm falls back to this value, so once set it is never cleared
	 * by detection alone.
	 */
	private static String currentRealm = null;
	/**
	 * Valid counts are always 0..100, so -1 makes the next valid count differ and forces a report.
	 */
	private static int lastReportedCount = -1;
	private static boolean openEditScreenNextTick = false;
	private static boolean openConfigScreenNextTick = false;

	// Tracks which rule/realm pairs have already fired a notify, so the same
	// rule doesn't fire repeatedly once a realm is over the threshold.
	private static final Set<String> notifiedRealms = new HashSet<>();

	// Party state fetched from the backend. Keyed by realm.
	public static final Map<String, PinataNetworkClient.PartyInfo> GLOBAL_PARTY_STATE = new ConcurrentHashMap<>();
	// Last party state we observed *locally* on our own boss bars — we only
	// report to the backend when this changes, not every poll.
	private static boolean lastReportedPartyActive = false;
	/**
	 * These start as "no party", so a scan that finds no bars sends nothing until a party is first
	 * seen.
	 */
	private static List<Integer> lastReportedPartyHits = List.of();
	private static Double lastReportedPartyCountdown = null;
	// When non-zero, the backend's party state is "locked" (overridden by a
	// client-side test command) until this timestamp. Prevents refreshGlobalState()
	// from immediately overwriting test data by fetching the real (false) state.
	private static volatile long partyTestOverrideUntilMillis = 0;
	// Latest update info fetched from the backend — null/empty if up to date
	// or the backend couldn't be reached.
	public static volatile String updateAvailableVersion = null;
	public static volatile String updateAvailableMessage = "";
	// Whether the backend reports key management as unlocked.
	public static volatile boolean keyManagementUnlocked = false;

	/**
	 * Only counts ticks spent in a world, because onTick returns early before incrementing.
	 */
	private int tickCounter = 0;

	@Override
	public void onInitializeClient() {
		CONFIG = PinataConfig.load();
		NETWORK = new PinataNetworkClient(CONFIG);
		PinataSounds.init();

		ClientTickEvents.END_CLIENT_TICK.register(this::onTick);
		registerCommands();

		HudElementRegistry.attachElementAfter(
				VanillaHudElements.SUBTITLES,
				Identifier.fromNamespaceAndPath("pinatatracker", "hud"),
				PinataHud::render
		);

		// The report and refresh are queued with execute so they run on the client thread.
		ClientPlayConnectionEvents.JOIN.register((handler, sender, client) ->
				client.execute(() -> {
					checkAndReport(client);
					refreshGlobalState();
				})
		);

		checkForUpdate();

		System.out.println("[PinataTracker] Initialized");
	}

	private void onTick(Minecraft client) {
		// Open the HUD edit screen on the next tick so any GUI
		// transition from the command-manager context has fully settled.
		if (openEditScreenNextTick && client.screen == null) {
			openEditScreenNextTick = false;
			client.setScreen(new PinataHudEditScreen(List.of(PinataHud.INSTANCE)));
		}

		// Config screen is opened from a command typed in chat. Execution is
		// deferred to the next tick so the chat / GUI transition has fully
		// settled before we call setScreen.
		if (openConfigScreenNextTick && client.screen == null) {
			openConfigScreenNextTick = false;
			client.setScreen(new PinataConfigScreen(null));
		}

		if (client.player == null || client.level == null) return;

		tickCounter++;

		// Detect the current realm every tick
		String detected = detectRealm(client);

		// If you get transferred to a different realm, update instantly!
		if (detected != null && !detected.equals(currentRealm)) {
			currentRealm = detected;
			lastReportedCount = -1; // Force a fresh report for the new realm
			checkAndReport(client);
			refreshGlobalState(); // Get live counts for the new server!
		}

		// reportIntervalTicks and pollIntervalTicks must be non-zero, or the modulo throws
		// ArithmeticException.
		if (tickCounter % CONFIG.reportIntervalTicks == 0) {
			checkAndReport(client);
			checkBossBars(client);
		}

		if (tickCounter % CONFIG.pollIntervalTicks == 0) {
			refreshGlobalState();
		}
	}

	private static long lastReportTimeMillis = 0;

	private void checkAndReport(Minecraft client) {
		String realm = detectRealm(client);
		Integer voteCount = readVoteCountFromScoreboard(client);
		// currentRealm is updated even when the vote count is missing and no report is sent.
		currentRealm = realm;

		if (realm == null || voteCount == null) return;

		boolean changed = voteCount != lastReportedCount;
		// Ticks are converted at 50 ms each (20 per second), e.g. 1200 ticks is 60000 ms.
		// lastReportTimeMillis starts at 0, so the first check is always due.
		boolean heartbeatDue = (System.currentTimeMillis() - lastReportTimeMillis) >= (CONFIG.heartbeatIntervalTicks * 50L);

		if (!changed && !heartbeatDue) return;

		// The baseline moves before the send, so a failed send is not retried until the count
		// changes or the next heartbeat.
		lastReportedCount = voteCount;
		lastReportTimeMillis = System.currentTimeMillis();
		NETWORK.report(realm, voteCount, client.player.getName().getString());
	}

	private void checkBossBars(Minecraft client) {
		// Don't override client-side test data with real (false) backend state.
		if (System.currentTimeMillis() < partyTestOverrideUntilMillis) return;
		if (currentRealm == null) return;

		Object bossBarHudRaw = client.gui.getBossOverlay();
		if (!(bossBarHudRaw instanceof BossBarHudAccessor accessor)) return;
		Map<UUID, ? extends BossEvent> bossBars = accessor.pinataTracker$getBossBars();

		// Both regexes must define capture group 1. A match without it throws
		// IndexOutOfBoundsException, which is not caught here.
		Pattern hitsPattern = Pattern.compile(CONFIG.partyHitsBossBarRegex, Pattern.CASE_INSENSITIVE);
		Pattern countdownPattern = Pattern.compile(CONFIG.partyCountdownBossBarRegex, Pattern.CASE_INSENSITIVE);

		List<Integer> hitsFound = new ArrayList<>();
		Double countdownFound = null;

		for (BossEvent bar : bossBars.values()) {
			String title = normalizeSmallCaps(stripLegacyFormatting(bar.getName().getString()));
			Matcher hitsMatcher = hitsPattern.matcher(title);
			if (hitsMatcher.find()) {
				try {
					hitsFound.add(Integer.parseInt(hitsMatcher.group(1)));
				} catch (NumberFormatException e) { /* ignore */ }
				// A bar that matches the hits regex is never also tested as a countdown.
				continue;
			}
			Matcher countdownMatcher = countdownPattern.matcher(title);
			if (countdownMatcher.find()) {
				try {
					// If several countdown bars match, the last one visited wins.
					countdownFound = Double.parseDouble(countdownMatcher.group(1));
				} catch (NumberFormatException e) { /* ignore */ }
			}
		}

		// A hits bar (active party/playtime) and a countdown bar (waiting
		// for a party to start) can both be present at once. Prefer the
		// active-party state in that case — showing a "starts in Xs" popup
		// over a party that's already in progress would be misleading.
		boolean active = !hitsFound.isEmpty() || countdownFound != null;
		// Example: hits [39, 57] plus a countdown of 5.9 gives active=true and no countdown. Only
		// a countdown of 5.9 gives active=true with 5.9.
		Double finalCountdown = hitsFound.isEmpty() ? countdownFound : null;

		// List.equals is order-sensitive, so the same hits seen in a different map order count as
		// a change.
		boolean changed = active != lastReportedPartyActive
			|| !hitsFound.equals(lastReportedPartyHits)
			|| !java.util.Objects.equals(finalCountdown, lastReportedPartyCountdown);

		// Only send a backend report when party state actually changes —
		// polling the backend every few seconds is enough otherwise.
		if (changed) {
			lastReportedPartyActive = active;
			// hitsFound is a new list on every call, so keeping the reference does not alias later
			// scans.
			lastReportedPartyHits = hitsFound;
			lastReportedPartyCountdown = finalCountdown;
			NETWORK.reportParty(currentRealm, active, hitsFound, finalCountdown, client.player.getName().getString());
		}
	}

	// Tracks the most recent count we've seen per realm, used to detect a
	// gain between polls and trigger the "+N" popup near the HUD. Only
	// populated from backend state changes so it reflects the global count,
	// not just our own reports.
	private static final Map<String, Integer> lastKnownCountForPopup = new ConcurrentHashMap<>();

	private void checkForUpdate() {
		String currentVersion = net.fabricmc.loader.api.FabricLoader.getInstance()
			.getModContainer("pinatatracker")
			.map(c -> c.getMetadata().getVersion().getFriendlyString())
			.orElse("unknown");

		NETWORK.fetchLatestVersion().thenAccept(result -> {
			// result[0] is the latest version and result[1] the message. Any string that differs
			// from the installed one, even an older version or "unknown", is flagged as an update.
			if (result == null || result[0] == null) return;
			String latest = result[0];
			if (!latest.equals(currentVersion)) {
				updateAvailableVersion = latest;
				updateAvailableMessage = result[1] != null ? result[1] : "";
				System.out.println("[PinataTracker] Update available: " + latest + " (currently on " + currentVersion + ")");
			}
		});
	}

	private void refreshGlobalState() {
		NETWORK.fetchCounts().thenAccept(result -> {
			if (result == null) return;
			// putAll only adds and replaces, so realms missing from a later response keep their
			// old entry.
			GLOBAL_STATE.putAll(result);
			// Hand off to the main thread — onGlobalStateUpdated may touch
			// Minecraft.getInstance().gui, which isn't safe off the render thread.
			Minecraft.getInstance().execute(this::onGlobalStateUpdated);
		});

		// These callbacks may run off the client thread, which is why the fields they write are
		// volatile.
		NETWORK.fetchMaintenanceStatus().thenAccept(enabled -> {
			MAINTENANCE_MODE = enabled;
		});

		NETWORK.fetchUnlockStatus().thenAccept(unlocked -> {
			keyManagementUnlocked = unlocked;
		});

		// Skip if a test command is actively overriding the party state.
		if (System.currentTimeMillis() >= partyTestOverrideUntilMillis) {
			NETWORK.fetchPartyStatus().thenAccept(result -> {
				if (result == null) return;
				GLOBAL_PARTY_STATE.putAll(result);
			});
		}
	}

	private void onGlobalStateUpdated() {
		// Thresholds are checked before gains. Both read the GLOBAL_STATE just merged.
		checkNotifyThresholds();
		checkForGains();
	}

	/**
	 * Any fresh GLOBAL_STATE entry that's higher than what we last saw is
	 * treated as a gain (someone, including us, just added pinatas) and
	 * triggers the "+N" popup near the corresponding realm's HUD panel.
	 */
	private void checkForGains() {
		for (Map.Entry<String, PinataNetworkClient.RealmState> e : GLOBAL_STATE.entrySet()) {
			String realm = e.getKey();
			PinataNetworkClient.RealmState state = e.getValue();
			Integer count = state.count();
			if (count == null || state.stale()) continue;

			Integer previous = lastKnownCountForPopup.get(realm);
			// The first sighting of a realm only records a baseline, so it shows no popup. A drop
			// just lowers the baseline. Example: 40 then 43 shows +3.
			if (previous != null && count > previous) {
				PinataHud.spawnGainPopup(realm, count - previous);
			}
			lastKnownCountForPopup.put(realm, count);
		}
	}

	private void checkNotifyThresholds() {
		if (!CONFIG.notifyEnabled || CONFIG.pingRules == null || CONFIG.pingRules.isEmpty()) {
			return;
		}

		for (Map.Entry<String, PinataNetworkClient.RealmState> e : GLOBAL_STATE.entrySet()) {
			String realm = e.getKey();
			PinataNetworkClient.RealmState state = e.getValue();
			Integer count = state.count();
			if (count == null || state.stale()) continue;

			for (int i = 0; i < CONFIG.pingRules.size(); i++) {
				PinataConfig.PingRule rule = CONFIG.pingRules.get(i);
				if (!ruleMatchesRealm(rule, realm)) continue;

				// The key uses the rule's list index. Reordering or deleting rules makes existing
				// keys refer to different rules.
				String key = i + ":" + realm;
				if (count >= rule.threshold) {
					if (!notifiedRealms.contains(key)) {
						notifiedRealms.add(key);
						System.out.println("[PinataTracker] Firing ping (rule " + i + ") for " + realm + " at " + count);
						fireNotifyToast(realm, count);
					}
				} else if (count < rule.threshold - 10) {
					notifiedRealms.remove(key);
				}
			}
		}
	}

	private boolean ruleMatchesRealm(PinataConfig.PingRule rule, String realm) {
		// The first matching trigger decides. Unknown type strings match nothing, and a null type
		// throws NullPointerException in the switch.
		if (rule.triggers == null) return false;
		for (PinataConfig.PingTrigger trigger : rule.triggers) {
			switch (trigger.type) {
				case "ALL_REALMS":
					return true;
				case "SPECIFIC_REALM":
					if (realm.equals(trigger.specificRealm)) return true;
					break;
				case "CURRENT_REALM":
					// Only pings while you're actually sitting on this realm —
					// avoids spamming off-screen realms if you're not checking them.
					if (realm.equals(currentRealm)) return true;
					break;
				case "NOT_CURRENT_REALM":
					// A realm you're NOT on — the useful one for catching spills
					// over onto a server you're not paying attention to.
					if (!realm.equals(currentRealm)) return true;
					break;
			}
		}
		return false;
	}

	private void fireNotifyToast(String realm, int count) {
		Minecraft client = Minecraft.getInstance();

		// Title notification.
		try {
			client.gui.setTitle(Component.literal("§6Pinata Tracker"));
			client.gui.setSubtitle(Component.literal(
				realm + " is at " + count + "/100!"
			));
			// In seconds that is 0.5 s fade in, 3 s on screen and 1 s fade out.
			client.gui.setTimes(10, 60, 20); // fadeIn=10, stay=60, fadeOut=20 ticks
			System.out.println("[PinataTracker] Title notification fired for " + realm);
		} catch (Exception ex) {
			System.err.println("[PinataTracker] Title notification failed: " + ex);
			ex.printStackTrace();
		}

		if (CONFIG.notifySound && client.player != null) {
			// The chosen vanilla sound is played only when the custom file could not be played.
			boolean playedCustom = PinataSounds.playCustom(CONFIG.notifySoundFile);
			if (!playedCustom) {
				PinataSounds.playVanillaSound(CONFIG.notifyVanillaSoundId);
			}
		}
	}

	// -----------------------------------------------------------------
	//  Realm detection
	// -----------------------------------------------------------------
	private String detectRealm(Minecraft client) {
		ServerData serverInfo = client.getCurrentServer();
		// The server address is checked before the scoreboard. Within each map the first entry
		// whose pattern is a substring wins, so map iteration order breaks ties.
		if (serverInfo != null && serverInfo.ip != null) {
			String address = serverInfo.ip.toLowerCase();
			for (Map.Entry<String, String> e : CONFIG.realmServerAddressPatterns.entrySet()) {
				if (address.contains(e.getValue().toLowerCase())) {
					return e.getKey();
				}
			}
		}

		for (String line : sidebarLinesAsPlainText(client)) {
			String lineLower = line.toLowerCase();
			for (Map.Entry<String, String> e : CONFIG.realmScoreboardPatterns.entrySet()) {
				if (lineLower.contains(e.getValue().toLowerCase())) {
					return e.getKey();
				}
			}
		}

		// Fall back to whatever we last detected (e.g. a lobby that doesn't
		// have a sidebar/server IP). This prevents unknown/null states
		// during transfers.
		return currentRealm;
	}

	private Integer readVoteCountFromScoreboard(Minecraft client) {
		// Returns the first line whose group 1 parses to 0..100. Out-of-range or unparsable
		// matches are skipped and the next line is tried.
		Pattern pattern = Pattern.compile(CONFIG.voteLineRegex, Pattern.CASE_INSENSITIVE);

		for (String line : sidebarLinesAsPlainText(client)) {
			Matcher m = pattern.matcher(line);
			if (m.find()) {
				try {
					int value = Integer.parseInt(m.group(1));
					if (value >= 0 && value <= 100) return value;
				} catch (NumberFormatException ignored) {}
			}
		}
		return null;
	}

	private List<String> sidebarLinesAsPlainText(Minecraft client) {
		List<String> lines = new ArrayList<>();
		if (client.level == null) return lines;
		Scoreboard scoreboard = client.level.getScoreboard();

		// With a configured objective, only that objective is read. If it is absent the result is
		// empty, with no fallback to all objectives.
		if (CONFIG.voteScoreboardObjectiveName != null && !CONFIG.voteScoreboardObjectiveName.isBlank()) {
			Objective objective = scoreboard.getObjective(CONFIG.voteScoreboardObjectiveName);
			if (objective == null) return lines;
			addEntryLines(scoreboard, objective, lines);
			return lines;
		}

		// Without one, every objective on the scoreboard is read, not only the sidebar.
		for (Objective objective : scoreboard.getObjectives()) {
			addEntryLines(scoreboard, objective, lines);
		}
		return lines;
	}

	private void addEntryLines(Scoreboard scoreboard, Objective objective, List<String> out) {
		for (PlayerScoreEntry entry : scoreboard.listPlayerScores(objective)) {
			String ownerKey = entry.owner();
			String base = ownerKey;
			if (entry.display() != null) {
				base = entry.display().getString();
			}
			// Lines are often built as team prefix + entry name + suffix, so the team parts are
			// joined to rebuild the visible text.
			PlayerTeam team = scoreboard.getPlayersTeam(ownerKey);
			String composed = base;
			if (team != null) {
				String prefix = team.getPlayerPrefix() != null ? team.getPlayerPrefix().getString() : "";
				String suffix = team.getPlayerSuffix() != null ? team.getPlayerSuffix().getString() : "";
				composed = prefix + base + suffix;
			}

			// Normalize mixed decorated fonts into a single common alphabet
			// so the vote-count regex/party regex don't silently miss text
			// styled with e.g. small-caps glyphs (ᴠᴏᴛᴇꜱ) instead of plain "voted".
			out.add(normalizeSmallCaps(stripLegacyFormatting(composed)));
		}
	}

	private static String stripLegacyFormatting(String input) {
		// Removes § followed by one of 0-9, a-f, k-o or r, in either case. Any other character
		// after § is left in place.
		return input.replaceAll("(?i)§[0-9A-FK-OR]", "");
	}

	/**
	 * Maps common decorated-font characters (small caps, full-width forms)
	 * back to their plain ASCII equivalents so regex matching works
	 * regardless of which "style" a server uses for its scoreboard text.
	 */
	private static String normalizeSmallCaps(String input) {
		// Every input char maps to exactly one output char, so the length is kept.
		StringBuilder sb = new StringBuilder(input.length());
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			switch (c) {
				case 'ᴀ': sb.append('a'); break;
				case 'ʙ': sb.append('b'); break;
				case 'ᴄ': sb.append('c'); break;
				case 'ᴅ': sb.append('d'); break;
				case 'ᴇ': sb.append('e'); break;
				case 'ɢ': sb.append('g'); break;
				case 'ʜ': sb.append('h'); break;
				case 'ɪ': sb.append('i'); break;
				case 'ᴊ': sb.append('j'); break;
				case 'ᴋ': sb.append('k'); break;
				case 'ʟ': sb.append('l'); break;
				case 'ᴍ': sb.append('m'); break;
				case 'ɴ': sb.append('n'); break;
				case 'ᴏ': sb.append('o'); break;
				case 'ᴘ': sb.append('p'); break;
				case 'ʀ': sb.append('r'); break;
				case 'ꜱ': sb.append('s'); break;
				case 'ᴛ': sb.append('t'); break;
				case 'ᴜ': sb.append('u'); break;
				case 'ᴠ': sb.append('v'); break;
				case 'ᴡ': sb.append('w'); break;
				case 'ʏ': sb.append('y'); break;
				case 'ᴢ': sb.append('z'); break;
				case '：': sb.append(':'); break;
				case '／': sb.append('/'); break;
				default:
					// Any Unicode decimal digit (e.g. full-width) -> '0'..'9'
					int digitValue = Character.digit(c, 10);
					if (digitValue >= 0 && digitValue <= 9) {
						sb.append((char) ('0' + digitValue));
					} else {
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}

	private void registerCommands() {
		ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
			dispatcher.register(ClientCommands.literal("pinatatracker")
				.then(ClientCommands.literal("editmode")
					.executes(ctx -> {
						PinataHud.editMode = true;
						// Edit mode is set now, but the screen only opens on a later tick when no
						// other screen is showing.
						openEditScreenNextTick = true;
						ctx.getSource().sendFeedback(Component.literal(
							"§a[PinataTracker] Edit mode — drag to move, corner to resize, ESC/Done to finish"
						));
						return 1;
					})
				)
				.then(ClientCommands.literal("toggle")
					.executes(ctx -> {
						CONFIG.hudEnabled = !CONFIG.hudEnabled;
						CONFIG.save();
						ctx.getSource().sendFeedback(Component.literal(
							"[PinataTracker] HUD " + (CONFIG.hudEnabled ? "shown" : "hidden")
						));
						return 1;
					})
				)
				.then(ClientCommands.literal("config")
					.executes(ctx -> {
						// Defer to next tick — opening a screen directly from
						// inside a command callback can hit GUI context issues.
						openConfigScreenNextTick = true;
						ctx.getSource().sendFeedback(Component.literal("§a[PinataTracker] Opening settings..."));
						return 1;
					})
				)
				.then(ClientCommands.literal("refresh")
					.executes(ctx -> {
						var sounds = PinataSounds.refresh();
						ctx.getSource().sendFeedback(Component.literal(
							"§a[PinataTracker] Found " + sounds.size() + " sound file(s) in " + PinataSounds.getSoundsDir()
						));
						for (String s : sounds) {
							ctx.getSource().sendFeedback(Component.literal("  §7- " + s));
						}
						return 1;
					})
				)
				.then(ClientCommands.literal("test")
					.then(ClientCommands.literal("popup")
						.executes(ctx -> {
							// "Elysium" is used when no realm has been detected yet.
							String realm = currentRealm != null ? currentRealm : "Elysium";
							PinataHud.spawnGainPopup(realm, 1);
							ctx.getSource().sendFeedback(Component.literal(
								"[PinataTracker] Spawned a test +1 popup for " + realm
							));
							return 1;
						})
					)
					.then(ClientCommands.literal("toast")
						.executes(ctx -> {
							fireNotifyToast(currentRealm != null ? currentRealm : "Elysium", 99);
							ctx.getSource().sendFeedback(Component.literal(
								"[PinataTracker] Fired a test toast — check chat/console for [PinataTracker] log lines too"
							));
							return 1;
						})
					)
					.then(ClientCommands.literal("party")
						.executes(ctx -> {
							String realm = currentRealm != null ? currentRealm : "Elysium";
							// Lock test data for 8 s so checkBossBars() doesn't
							// immediately overwrite it with false (real) state.
							partyTestOverrideUntilMillis = System.currentTimeMillis() + 8000;
							GLOBAL_PARTY_STATE.put(realm,
								new PinataNetworkClient.PartyInfo(true, List.of(39, 57, 79), null));
							ctx.getSource().sendFeedback(Component.literal(
								"§a[PinataTracker] Simulating a party on " + realm + " for 8s — check the HUD"
							));
							return 1;
						})
					)
					.then(ClientCommands.literal("countdown")
						.executes(ctx -> {
							String realm = currentRealm != null ? currentRealm : "Elysium";
							// Same 8 s lock. Empty hits with a countdown is the shape
							// checkBossBars reports for a countdown-only bar.
							partyTestOverrideUntilMillis = System.currentTimeMillis() + 8000;
							GLOBAL_PARTY_STATE.put(realm,
								new PinataNetworkClient.PartyInfo(true, List.of(), 5.9));
							ctx.getSource().sendFeedback(Component.literal(
								"§a[PinataTracker] Simulating a party countdown on " + realm + " for 8s — check the HUD"
							));
							return 1;
						})
					)
					.then(ClientCommands.literal("debug")
						.executes(ctx -> {
							Minecraft client = Minecraft.getInstance();
							String realm = detectRealm(client);
							Integer count = readVoteCountFromScoreboard(client);
							List<String> lines = sidebarLinesAsPlainText(client);

							ctx.getSource().sendFeedback(Component.literal("§6[PinataTracker debug]"));
							ctx.getSource().sendFeedback(Component.literal("Detected realm: " + realm));
							ctx.getSource().sendFeedback(Component.literal("Detected vote count: " + count));
							ctx.getSource().sendFeedback(Component.literal("Global party state (synced from backend):"));
							for (Map.Entry<String, PinataNetworkClient.PartyInfo> e : GLOBAL_PARTY_STATE.entrySet()) {
								ctx.getSource().sendFeedback(Component.literal("  " + e.getKey() + ": " + e.getValue()));
							}
							ctx.getSource().sendFeedback(Component.literal("Scoreboard lines seen (" + lines.size() + "):"));
							for (String line : lines) {
								ctx.getSource().sendFeedback(Component.literal("  §7\"" + line + "\""));
								StringBuilder codes = new StringBuilder();
								for (int i = 0; i < line.length(); i++) {
									// These are UTF-16 code units, so a character outside the BMP
									// prints as two values.
									codes.append(String.format("U+%04X ", (int) line.charAt(i)));
								}
								ctx.getSource().sendFeedback(Component.literal("    §c" + codes));
							}
							return 1;
						})
					)
				)
			);
		});
	}
}
