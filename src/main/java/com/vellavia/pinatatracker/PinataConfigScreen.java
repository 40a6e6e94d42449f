/*
 * Builds the main settings menu as a centred column of 220-px buttons. Each toggle flips a field
 * on the shared `PinataTrackerClient.CONFIG`, saves at once and relabels itself. The navigation
 * buttons open the ping-rules, appearance and sounds sub-screens with this screen as their parent.
 * The copy/change key pair is gated by `PinataTrackerClient.keyManagementUnlocked`, which is
 * re-read on every frame and on every click. Replacing the key takes two clicks within five
 * seconds.
 */
package com.vellavia.pinatatracker;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Main settings screen for Pinata Tracker. Provides:
 * - Quick toggles (notifications on/off)
 * - Buttons that open sub-screens (rules, appearance, sounds)
 * - Shared key copy/change
 * - HUD visibility toggle
 */
public class PinataConfigScreen extends Screen {

    /**
     * Screen restored by `onClose`. Sub-screens receive `this` as their parent, so closing them
     * returns here.
     */
    private final Screen parent;

    private Button notifyToggleBtn;
    private Button soundToggleBtn;
    private Button soundFileBtn;
    private Button openFolderBtn;
    private Button hudToggleBtn;

    private Button copyKeyBtn;
    private Button changeKeyBtn;

    /**
     * Two-click confirmation state for "Change Key". The first click arms it and sets a deadline.
     * A second click before that deadline generates the new key.
     */
    private boolean changeKeyArmed = false;
    private long changeKeyArmedUntilMillis = 0L;

    public PinataConfigScreen(Screen parent) {
        super(Component.literal("Pinata Tracker Settings"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Every handler below writes to this shared config object and calls `save()` right away,
        // so there is no separate apply or cancel step.
        PinataConfig cfg = PinataTrackerClient.CONFIG;

        int centerX = this.width / 2;
        // Rows are 24 px apart, starting 120 px above the centre. The six single rows end at y =
        // height/2. An extra 10 px gap puts the key row at height/2+34 and "Done" at height/2+68.
        int y = this.height / 2 - 120;
        int rowH = 24;
        int w = 220;

        notifyToggleBtn = Button.builder(notifyToggleLabel(cfg), btn -> {
            cfg.notifyEnabled = !cfg.notifyEnabled;
            cfg.save();
            btn.setMessage(notifyToggleLabel(cfg));
        }).bounds(centerX - w / 2, y, w, 20).build();
        addRenderableWidget(notifyToggleBtn);
        y += rowH;

        // The rule count is read once when the button is built, and a null list shows as 0.
        addRenderableWidget(Button.builder(
                Component.literal("Ping Rules (" + (cfg.pingRules == null ? 0 : cfg.pingRules.size()) + ")"),
                btn -> this.minecraft.setScreen(new PinataPingRulesScreen(this))
        ).bounds(centerX - w / 2, y, w, 20).build());
        y += rowH;

        addRenderableWidget(Button.builder(Component.literal("Appearance"),
                btn -> this.minecraft.setScreen(new PinataAppearanceScreen(this))
        ).bounds(centerX - w / 2, y, w, 20).build());
        y += rowH;

        soundToggleBtn = Button.builder(soundToggleLabel(cfg), btn -> {
            cfg.notifySound = !cfg.notifySound;
            cfg.save();
            btn.setMessage(soundToggleLabel(cfg));
        }).bounds(centerX - w / 2, y, w, 20).build();
        addRenderableWidget(soundToggleBtn);
        y += rowH;

        addRenderableWidget(Button.builder(Component.literal("Notification Sounds..."),
                btn -> this.minecraft.setScreen(new PinataSoundsScreen(this))
        ).bounds(centerX - w / 2, y, w, 20).build());
        y += rowH;

        hudToggleBtn = Button.builder(hudToggleLabel(cfg), btn -> {
            cfg.hudEnabled = !cfg.hudEnabled;
            cfg.save();
            btn.setMessage(hudToggleLabel(cfg));
        }).bounds(centerX - w / 2, y, w, 20).build();
        addRenderableWidget(hudToggleBtn);
        y += rowH + 10;

        boolean unlocked = PinataTrackerClient.keyManagementUnlocked;
        int gap = 4;
        // For w=220 and gap=4, each key button is 108 px wide, and the second one starts at
        // centerX+2.
        int keyBtnW = (w - gap) / 2;

        copyKeyBtn = Button.builder(
                Component.literal(unlocked ? "Copy Key" : "\u00A78Copy Key (locked)"),
                btn -> {
                    // The lock is checked again here because it can change after `init` built this
                    // button.
                    if (!PinataTrackerClient.keyManagementUnlocked) return;
                    this.minecraft.keyboardHandler.setClipboard(cfg.apiKey);
                    btn.setMessage(Component.literal("\u00A7aCopied!"));
                }
        ).bounds(centerX - w / 2, y, keyBtnW, 20).build();
        copyKeyBtn.active = unlocked;
        addRenderableWidget(copyKeyBtn);

        changeKeyBtn = Button.builder(
                Component.literal(unlocked ? "Change Key" : "\u00A78Change Key (locked)"),
                btn -> {
                    if (!PinataTrackerClient.keyManagementUnlocked) return;
                    long now = System.currentTimeMillis();
                    // For example, a first click at t=0 arms until t=5000. A second click at
                    // t=3000 sets the new key and disarms. A second click at t=6000 only re-arms
                    // until t=11000.
                    if (changeKeyArmed && now < changeKeyArmedUntilMillis) {
                        cfg.apiKey = PinataConfig.generateApiKey();
                        cfg.save();
                        changeKeyArmed = false;
                        btn.setMessage(Component.literal("\u00A7aNew key set!"));
                    } else {
                        changeKeyArmed = true;
                        changeKeyArmedUntilMillis = now + 5000;
                        btn.setMessage(Component.literal("\u00A7eClick again to confirm"));
                    }
                }
        ).bounds(centerX - w / 2 + keyBtnW + gap, y, keyBtnW, 20).build();
        // This only sets the starting state. `extractRenderState` re-syncs it every frame, while
        // the "(locked)" label text stays as built in `init`.
        changeKeyBtn.active = unlocked;
        addRenderableWidget(changeKeyBtn);
        y += rowH + 10;

        addRenderableWidget(Button.builder(Component.literal("Done"), btn -> onClose())
                .bounds(centerX - 40, y, 80, 20).build());
    }

    // ── Labels ────────────────────────────────────────────────────────────────

    private static Component notifyToggleLabel(PinataConfig cfg) {
        // The label helpers use section-sign formatting codes to colour only the ON/OFF word.
        return Component.literal("Notifications: " + (cfg.notifyEnabled ? "\u00A7aON" : "\u00A7cOFF"));
    }

    private static Component soundToggleLabel(PinataConfig cfg) {
        return Component.literal("Notification sound: " + (cfg.notifySound ? "\u00A7aON" : "\u00A7cOFF"));
    }

    private static Component soundFileLabel(PinataConfig cfg) {
        String current = (cfg.notifySoundFile == null || cfg.notifySoundFile.isBlank())
                ? "vanilla" : cfg.notifySoundFile;
        return Component.literal("Sound file: \u00A7e" + current + " \u00A77(click to cycle)");
    }

    private static String nextSoundFile(String current) {
        List<String> options = new ArrayList<>();
        options.add(""); // vanilla fallback
        options.addAll(PinataSounds.getAvailableSounds());

        int idx = options.indexOf(current == null ? "" : current);
        int next = (idx + 1) % options.size();
        return options.get(next);
    }

    private static Component hudToggleLabel(PinataConfig cfg) {
        return Component.literal("HUD visible: " + (cfg.hudEnabled ? "\u00A7aON" : "\u00A7cOFF"));
    }

    // ── Render ────────────────────────────────────────────────────────────────

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // Refreshing on each frame lets an unlock or lock that happens while the screen is open
        // enable or disable both key buttons. The null checks cover frames drawn before `init` has
        // run.
        boolean unlocked = PinataTrackerClient.keyManagementUnlocked;
        if (copyKeyBtn  != null) copyKeyBtn.active  = unlocked;
        if (changeKeyBtn != null) changeKeyBtn.active = unlocked;

        // The dim fill and text are drawn before `super`, so the widgets render on top of them.
        ctx.fill(0, 0, this.width, this.height, 0x88101014);
        ctx.centeredText(this.font, this.title, this.width / 2, this.height / 2 - 134, 0xFFFFFFFF);

        if (PinataTrackerClient.updateAvailableVersion != null) {
            String note = "\u00A7e\u26A0 Update available: v" + PinataTrackerClient.updateAvailableVersion;
            ctx.centeredText(this.font, note, this.width / 2, this.height / 2 - 122, 0xFFFFFFFF);
        }

        // The lock notice sits at height/2+100, below the "Done" row at height/2+68.
        if (!PinataTrackerClient.keyManagementUnlocked) {
            ctx.centeredText(this.font,
                    "\u00A77Key management is locked \u2014 ask an admin to unlock it",
                    this.width / 2, this.height / 2 + 100, 0xFFFFFFFF);
        }

        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    @Override public boolean isPauseScreen() { return false; }

    @Override
    public void onClose() {
        // `minecraft` is set by the screen system when the screen opens, so the guard skips the
        // screen change if `onClose` runs before that.
        if (this.minecraft != null) this.minecraft.setScreen(parent);
    }
}
