package com.vellavia.pinatatracker;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/**
 * Manages the two kinds of notification sounds the mod can play:
 *   - Vanilla Minecraft sounds (by sound id)
 *   - Custom .wav files the user has dropped into the mod's sounds folder
 *
 * Custom sounds go through javax.sound.sampled and ONLY .wav is supported
 * by that path. Other formats like .mp3 and .ogg are skipped at refresh time.
 */
public class PinataSounds {

    /**
     * Resolves to <config dir>/pinatatracker/sounds, fixed once when the class loads.
     */
    private static final Path SOUNDS_DIR = FabricLoader.getInstance()
            .getConfigDir()
            .resolve("pinatatracker")
            .resolve("sounds");

    /** Filenames of currently-installed custom .wav sounds (no extensions stripped). */
    private static java.util.List<String> availableSounds = new java.util.ArrayList<>();

    /**
     * Order matters: the folder must exist before the README can be written and the scan can find
     * files. A creation failure is only logged, so init still continues.
     */
    public static void init() {
        try {
            Files.createDirectories(SOUNDS_DIR);
        } catch (IOException e) {
            System.err.println("[PinataTracker] Failed to create sounds folder: " + e);
        }
        writeReadmeIfMissing();
        refresh();
    }

    private static void writeReadmeIfMissing() {
        Path readme = SOUNDS_DIR.resolve("README.txt");
        // An existing README is never overwritten, so edits to it persist.
        if (Files.exists(readme)) return;
        try {
            Files.writeString(readme,
                    "Pinata Tracker custom notification sounds\n" +
                    "==========================================\n\n" +
                    "Drop .wav files in this folder to use them as notification sounds.\n\n" +
                    "ONLY .wav FORMAT IS SUPPORTED. Other formats like .mp3 or .ogg will NOT work.\n" +
                    "If you have an mp3/ogg file, convert it to .wav first (plenty of free\n" +
                    "online converters do this).\n\n" +
                    "After adding or removing files, run /pinatatracker refresh in-game to\n" +
                    "pick up the changes, then pick your sound in /pinatatracker config.\n"
            );
        } catch (IOException e) {
            System.err.println("[PinataTracker] Failed to write sounds README: " + e);
        }
    }

    /**
     * Opens the custom sounds folder in the OS file manager, picking the
     * command by OS name. Logs the folder path if that fails.
     */
    public static void openSoundsFolder() {
        String path = SOUNDS_DIR.toAbsolutePath().toString();
        // If os.name is unset, the empty default matches neither check and falls through to
        // xdg-open.
        String os = System.getProperty("os.name", "").toLowerCase();

        try {
            ProcessBuilder pb;
            if (os.contains("win")) {
                pb = new ProcessBuilder("explorer.exe", path);
            } else if (os.contains("mac")) {
                pb = new ProcessBuilder("open", path);
            } else {
                // Linux, BSD, anything else POSIX-y
                pb = new ProcessBuilder("xdg-open", path);
            }
            // The launched process is not waited on and its exit status is ignored; only a failure
            // to start it is logged.
            pb.start();
        } catch (Exception e) {
            System.err.println("[PinataTracker] Failed to open sounds folder via OS command: " + e);
            System.err.println("[PinataTracker] Sounds folder is at: " + path);
        }
    }

    /** Rescan the sounds folder and return the list of .wav filenames found. */
    public static java.util.List<String> refresh() {
        java.util.List<String> found = new java.util.ArrayList<>();
        if (Files.isDirectory(SOUNDS_DIR)) {
            try (java.util.stream.Stream<Path> files = Files.list(SOUNDS_DIR)) {
                // The extension check ignores case, so .WAV is accepted. Full filenames are kept,
                // in the order Files.list returns them.
                files.filter(p -> p.toString().toLowerCase().endsWith(".wav"))
                     .forEach(p -> found.add(p.getFileName().toString()));
            } catch (IOException e) {
                System.err.println("[PinataTracker] Failed to scan sounds folder: " + e);
            }
        }
        // Assigned once after the scan finishes. A failed or missing folder leaves an empty list
        // rather than the previous one.
        availableSounds = found;
        System.out.println("[PinataTracker] Sound refresh found " + found.size() + " file(s): " + found);
        return availableSounds;
    }

    public static java.util.List<String> getAvailableSounds() {
        return availableSounds;
    }

    public static Path getSoundsDir() {
        return SOUNDS_DIR;
    }

    // ── Curated vanilla sound list for the picker screen ──────────────────────

    /** Common vanilla notification sounds for the picker UI. */
    public static final String[][] VANILLA_SOUNDS = new String[][] {
            { "minecraft:entity.experience_orb.pickup",         "Experience Orb" },
            { "minecraft:entity.player.levelup",                "Level Up" },
            { "minecraft:block.note_block.bell",                "Note Block Bell" },
            { "minecraft:block.note_block.chime",               "Note Block Chime" },
            { "minecraft:ui.button.click",                      "Button Click" },
            { "minecraft:entity.villager.yes",                  "Villager Yes" },
            { "minecraft:block.anvil.land",                     "Anvil Land" },
            { "minecraft:entity.firework_rocket.blast",         "Firework Blast" },
            { "minecraft:block.amethyst_block.chime",           "Amethyst Chime" },
            { "minecraft:entity.arrow.hit_player",              "Arrow Hit" }
    };

    /** Play a vanilla sound directly on the player. */
    public static void playVanillaSound(String soundId) {
        Minecraft client = Minecraft.getInstance();
        // Does nothing when no player is in a world, since the sound is played on the player.
        if (client.player == null || soundId == null || soundId.isBlank()) return;
        try {
            Identifier id = Identifier.parse(soundId);
            // An unknown but well-formed id is logged rather than thrown. A malformed id makes
            // Identifier.parse throw, which the catch below handles.
            SoundEvent event = BuiltInRegistries.SOUND_EVENT.get(id)
                    .map(net.minecraft.core.Holder.Reference::value)
                    .orElse(null);
            if (event != null) {
                client.player.playSound(event, 1.0f, 1.0f);
            } else {
                System.err.println("[PinataTracker] Unknown vanilla sound id: " + soundId);
            }
        } catch (Exception e) {
            System.err.println("[PinataTracker] Failed to play vanilla sound '" + soundId + "': " + e);
        }
    }

    /** Play a custom .wav from the sounds folder. Returns true if started successfully. */
    public static boolean playCustom(String filename) {
        if (filename == null || filename.isBlank()) return false;
        // The filename is taken relative to the sounds folder.
        Path path = SOUNDS_DIR.resolve(filename);
        if (!Files.exists(path)) {
            System.err.println("[PinataTracker] Custom sound file not found: " + path);
            return false;
        }
        try {
            // A Clip loads the whole file into memory; the clip and stream are closed by the
            // listener below, or the stream at once when no clip can be opened.
            AudioInputStream stream = AudioSystem.getAudioInputStream(path.toFile());
            Clip clip;
            try {
                clip = AudioSystem.getClip();
                clip.open(stream);
            } catch (Exception e) {
                stream.close();
                throw e;
            }
            // Registered after open and before start, so the STOP event at the end of playback is
            // not missed.
            clip.addLineListener(event -> {
                if (event.getType() == LineEvent.Type.STOP) {
                    clip.close();
                    try { stream.close(); } catch (IOException ignored) {}
                }
            });
            clip.start();
            // True means playback started, not that it finished; the sound plays in the
            // background.
            return true;
        } catch (Exception e) {
            System.err.println("[PinataTracker] Failed to play custom sound '" + filename + "': " + e);
            return false;
        }
    }
}
