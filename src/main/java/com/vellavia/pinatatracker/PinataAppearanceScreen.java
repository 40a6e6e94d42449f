/*
 * Builds a settings screen that edits the HUD appearance fields of the shared
 * PinataTrackerClient.CONFIG and saves after every accepted change. init lays the widgets out top
 * to bottom with a running y cursor. It also records each section header's y and label in two
 * parallel lists, which extractRenderState draws before the widgets. Each color has a hex field
 * and a preset button bound to each other: cycling the preset writes the config and overwrites the
 * field's text. One button opens PinataBarColorsScreen with this screen as its parent, and closing
 * this screen returns to whatever screen opened it.
 */
package com.vellavia.pinatatracker;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class PinataAppearanceScreen extends Screen {

    /**
     * PRESET_NAMES and PRESET_HEX are parallel arrays read with the same index, so they must keep
     * the same length and order. The cycling code wraps on PRESET_HEX.length alone.
     */
    private static final String[] PRESET_NAMES = {"Blurple", "Green", "Yellow", "Red", "White", "Black", "Dark Grey", "Purple", "Orange", "Cyan"};
    private static final String[] PRESET_HEX = {"5865F2", "57F287", "FEE75C", "ED4245", "FFFFFF", "000000", "2B2D31", "9B59B6", "E67E22", "00B0F4"};
    private static final String[] REALMS = {"Elysium", "Arcane", "Cosmic"};

    private final Screen parent;

    // Record section header positions so we can draw them in extractRenderState()
    private final List<int[]> headerYs = new ArrayList<>();
    /**
     * Kept index-aligned with headerYs because addHeader always appends to both lists together.
     */
    private final List<String> headerLabels = new ArrayList<>();

    /**
     * Position of each color in the preset cycle, set in init from the saved hex through
     * presetIndexFor. A custom hex that matches no preset starts at index 0, so the first click
     * moves to index 1.
     */
    private int borderPresetIndex = 0;
    private int backgroundPresetIndex = 0;
    private int textColorPresetIndex = 0;

    public PinataAppearanceScreen(Screen parent) {
        super(Component.literal("Pinata Tracker Appearance"));
        this.parent = parent;
    }

    private void addHeader(int y, String label) {
        headerYs.add(new int[]{y});
        headerLabels.add(label);
    }

    @Override
    protected void init() {
        // Both lists are cleared so that running init again does not draw each header twice.
        headerYs.clear();
        headerLabels.clear();

        PinataConfig cfg = PinataTrackerClient.CONFIG;

        int centerX = this.width / 2;
        // y is a running cursor. Each header adds 14, each plain row adds rowH, and each section
        // end adds rowH + 8. For example, the Border header is at 34, its toggle at 48, the hex
        // row at 72 and the Background header at 104.
        int y = 34;
        int rowH = 24;
        int w = 220;
        int hexFieldW = 90;
        // The hex field, a 4-pixel gap and the preset button fill the row width exactly: 90 + 4 +
        // 126 = 220.
        int presetBtnW = w - hexFieldW - 4;

        // === Border section ===
        addHeader(y, "§e§lBorder");
        y += 14;

        // The toggle flips the flag, saves, then rebuilds the label from the new value so the text
        // matches what was saved.
        Button borderToggleBtn = Button.builder(borderToggleLabel(cfg), btn -> {
            cfg.hudBorderEnabled = !cfg.hudBorderEnabled;
            cfg.save();
            btn.setMessage(borderToggleLabel(cfg));
        }).bounds(centerX - w / 2, y, w, 20).build();
        this.addRenderableWidget(borderToggleBtn);
        y += rowH;

        EditBox borderHexField = new EditBox(this.font, centerX - w / 2, y, hexFieldW, 20, Component.literal("Border color"));
        borderHexField.setMaxLength(6);
        borderHexField.setValue(cfg.hudBorderColorHex);
        // The first lambda accepts empty text or up to six hex digits. The second writes to the
        // config only when the text is exactly six hex digits, so partial input such as 5865 is
        // shown but leaves the saved color unchanged.
        PinataEditBoxUtil.bindFiltered(borderHexField,
                s -> s.isEmpty() || s.matches("[0-9a-fA-F]{0,6}"),
                text -> {
                    if (text.matches("[0-9a-fA-F]{6}")) {
                        cfg.hudBorderColorHex = text;
                        cfg.save();
                    }
                });
        this.addRenderableWidget(borderHexField);

        borderPresetIndex = presetIndexFor(cfg.hudBorderColorHex);
        // Each click advances modulo the preset count, wrapping from index 9 back to 0. It then
        // saves the preset's hex and pushes it into the hex field so the field and button agree.
        Button borderPresetBtn = Button.builder(Component.literal(PRESET_NAMES[borderPresetIndex]), btn -> {
            borderPresetIndex = (borderPresetIndex + 1) % PRESET_HEX.length;
            cfg.hudBorderColorHex = PRESET_HEX[borderPresetIndex];
            cfg.save();
            borderHexField.setValue(cfg.hudBorderColorHex);
            btn.setMessage(Component.literal(PRESET_NAMES[borderPresetIndex]));
        }).bounds(centerX - w / 2 + hexFieldW + 4, y, presetBtnW, 20).build();
        this.addRenderableWidget(borderPresetBtn);
        y += rowH + 8;

        // === Background section ===
        addHeader(y, "§e§lBackground");
        y += 14;

        EditBox backgroundHexField = new EditBox(this.font, centerX - w / 2, y, hexFieldW, 20, Component.literal("Background color"));
        backgroundHexField.setMaxLength(6);
        backgroundHexField.setValue(cfg.hudBackgroundColorHex);
        PinataEditBoxUtil.bindFiltered(backgroundHexField,
                s -> s.isEmpty() || s.matches("[0-9a-fA-F]{0,6}"),
                text -> {
                    if (text.matches("[0-9a-fA-F]{6}")) {
                        cfg.hudBackgroundColorHex = text;
                        cfg.save();
                    }
                });
        this.addRenderableWidget(backgroundHexField);

        backgroundPresetIndex = presetIndexFor(cfg.hudBackgroundColorHex);
        Button backgroundPresetBtn = Button.builder(Component.literal(PRESET_NAMES[backgroundPresetIndex]), btn -> {
            backgroundPresetIndex = (backgroundPresetIndex + 1) % PRESET_HEX.length;
            cfg.hudBackgroundColorHex = PRESET_HEX[backgroundPresetIndex];
            cfg.save();
            backgroundHexField.setValue(cfg.hudBackgroundColorHex);
            btn.setMessage(Component.literal(PRESET_NAMES[backgroundPresetIndex]));
        }).bounds(centerX - w / 2 + hexFieldW + 4, y, presetBtnW, 20).build();
        this.addRenderableWidget(backgroundPresetBtn);
        y += rowH;

        // The opacity field spans the full row, and its three-character limit fits the largest
        // accepted value, 100.
        EditBox opacityField = new EditBox(this.font, centerX - w / 2, y, w, 20, Component.literal("Opacity"));
        opacityField.setMaxLength(3);
        opacityField.setValue(String.valueOf(cfg.hudBackgroundOpacity));
        PinataEditBoxUtil.bindFiltered(opacityField,
                s -> s.isEmpty() || s.matches("\\d{1,3}"),
                text -> {
                    // Text such as 150 passes the digit check but fails the 0–100 range check, so
                    // the field shows it while the config keeps the previous opacity.
                    if (text.matches("\\d{1,3}")) {
                        int val = Integer.parseInt(text);
                        if (val >= 0 && val <= 100) {
                            cfg.hudBackgroundOpacity = val;
                            cfg.save();
                        }
                    }
                });
        this.addRenderableWidget(opacityField);
        y += rowH + 8;

        // === Component Color section ===
        addHeader(y, "§e§lComponent Color");
        y += 14;

        EditBox textColorHexField = new EditBox(this.font, centerX - w / 2, y, hexFieldW, 20, Component.literal("Component color"));
        textColorHexField.setMaxLength(6);
        textColorHexField.setValue(cfg.hudTextColorHex);
        PinataEditBoxUtil.bindFiltered(textColorHexField,
                s -> s.isEmpty() || s.matches("[0-9a-fA-F]{0,6}"),
                text -> {
                    if (text.matches("[0-9a-fA-F]{6}")) {
                        cfg.hudTextColorHex = text;
                        cfg.save();
                    }
                });
        this.addRenderableWidget(textColorHexField);

        textColorPresetIndex = presetIndexFor(cfg.hudTextColorHex);
        Button textColorPresetBtn = Button.builder(Component.literal(PRESET_NAMES[textColorPresetIndex]), btn -> {
            textColorPresetIndex = (textColorPresetIndex + 1) % PRESET_HEX.length;
            cfg.hudTextColorHex = PRESET_HEX[textColorPresetIndex];
            cfg.save();
            textColorHexField.setValue(cfg.hudTextColorHex);
            btn.setMessage(Component.literal(PRESET_NAMES[textColorPresetIndex]));
        }).bounds(centerX - w / 2 + hexFieldW + 4, y, presetBtnW, 20).build();
        this.addRenderableWidget(textColorPresetBtn);
        y += rowH + 8;

        // === Realm visibility toggles ===
        addHeader(y, "§e§lRealms Shown");
        y += 14;

        // The three realm buttons share w with two 4-pixel gaps: (220 - 8) / 3 = 70 each, placed
        // 0, 74 and 148 pixels from the left edge.
        int realmBtnW = (w - 8) / 3;
        for (int i = 0; i < REALMS.length; i++) {
            // Copying into a per-iteration local lets each button's lambda capture its own realm
            // name.
            String realm = REALMS[i];
            int bx = centerX - w / 2 + i * (realmBtnW + 4);
            Button realmToggleBtn = Button.builder(realmToggleLabel(cfg, realm), btn -> {
                // A realm missing from hudVisibleRealms counts as visible, the same default
                // realmToggleLabel uses, so the first click on such a realm stores false.
                boolean current = cfg.hudVisibleRealms.getOrDefault(realm, true);
                cfg.hudVisibleRealms.put(realm, !current);
                cfg.save();
                btn.setMessage(realmToggleLabel(cfg, realm));
            }).bounds(bx, y, realmBtnW, 20).build();
            this.addRenderableWidget(realmToggleBtn);
        }
        y += rowH + 8;

        // === Bar Colors ===
        this.addRenderableWidget(Button.builder(Component.literal("Bar Colors..."), btn ->
                this.minecraft.setScreen(new PinataBarColorsScreen(this)))
                .bounds(centerX - w / 2, y, w, 20).build());
        y += rowH + 10;

        // === Done ===
        this.addRenderableWidget(Button.builder(Component.literal("Done"), btn -> this.onClose())
                .bounds(centerX - 40, y, 80, 20).build());
    }

    /**
     * Linear, case-insensitive match against PRESET_HEX. A null or unmatched hex returns 0.
     */
    private static int presetIndexFor(String hex) {
        for (int i = 0; i < PRESET_HEX.length; i++) {
            if (PRESET_HEX[i].equalsIgnoreCase(hex)) return i;
        }
        return 0;
    }

    private static Component borderToggleLabel(PinataConfig cfg) {
        return Component.literal("Border: " + (cfg.hudBorderEnabled ? "§aON" : "§cOFF"));
    }

    private static Component realmToggleLabel(PinataConfig cfg, String realm) {
        boolean visible = cfg.hudVisibleRealms.getOrDefault(realm, true);
        return Component.literal(realm + ": " + (visible ? "§aON" : "§cOFF"));
    }

    // Background, title and section headers first, then the widgets on top
    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        ctx.fill(0, 0, this.width, this.height, 0x88101014);

        ctx.centeredText(this.font, this.title, this.width / 2, 12, 0xFFFFFFFF);

        // centerX - 110 is the same left edge that init uses for every row (centerX - w / 2 with w
        // = 220), so the headers line up with the widgets. Changing w in init means changing this
        // constant too.
        int labelX = this.width / 2 - 110;
        for (int i = 0; i < headerYs.size(); i++) {
            ctx.text(this.font, headerLabels.get(i), labelX, headerYs.get(i)[0], 0xFFFFFFFF, false);
        }

        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void onClose() {
        // Navigation back to parent happens only when a client instance is attached; otherwise
        // closing does nothing.
        if (this.minecraft != null) {
            this.minecraft.setScreen(parent);
        }
    }
}
