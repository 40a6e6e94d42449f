/*
 * Shows the config's bar color ranges as editable rows of min, max and hex fields, each row with a
 * remove button, followed by buttons to add a range and to return to the parent. Each field writes
 * straight into its BarColorRange object and saves on valid input. Adding or removing changes the
 * list, so those buttons save and then replace this screen with a fresh instance on the same
 * parent, whose init lays all rows out again. Rows appear in list order, and the hint line tells
 * the user that this order is the matching order.
 */
package com.vellavia.pinatatracker;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class PinataBarColorsScreen extends Screen {

    private final Screen parent;

    public PinataBarColorsScreen(Screen parent) {
        super(Component.literal("Pinata Tracker Bar Colors"));
        this.parent = parent;
    }

    /**
     * Building a new instance throws away every old widget together with its captured row index.
     * Passing the same parent keeps Done returning to the screen that opened this one.
     */
    private void reopen() {
        Minecraft.getInstance().setScreen(new PinataBarColorsScreen(parent));
    }

    @Override
    protected void init() {
        PinataConfig cfg = PinataTrackerClient.CONFIG;
        // The list can be null after loading from JSON, so it is replaced with an empty list
        // before the loop and the Add button use it.
        if (cfg.hudBarColorRanges == null) cfg.hudBarColorRanges = new ArrayList<>();

        int centerX = this.width / 2;
        int y = 30;
        int rowH = 24;
        int minW = 40;
        int maxW = 40;
        int hexW = 70;
        int removeW = 20;
        int gap = 4;
        // Rows are centered. The total width is 40 + 40 + 70 + 20 + 3 * 4 = 162, so each row
        // starts 81 pixels left of center.
        int rowStartX = centerX - (minW + maxW + hexW + removeW + gap * 3) / 2;

        for (int i = 0; i < cfg.hudBarColorRanges.size(); i++) {
            PinataConfig.BarColorRange range = cfg.hudBarColorRanges.get(i);
            // idx is a final copy of i for the remove lambda. It stays correct only because every
            // removal reopens the screen and renumbers the rows.
            final int idx = i;
            int x = rowStartX;

            EditBox minField = new EditBox(this.font, x, y, minW, 20, Component.literal("Min"));
            minField.setMaxLength(3);
            minField.setValue(String.valueOf(range.min));
            // Each bound is checked against 0–100 on its own, and the same check applies to the
            // max field below.
            PinataEditBoxUtil.bindFiltered(minField,
                    s -> s.isEmpty() || s.matches("\\d{1,3}"),
                    text -> {
                        if (text.matches("\\d{1,3}")) {
                            int val = Integer.parseInt(text);
                            if (val >= 0 && val <= 100) {
                                // range is the object held in the config list, so changing it here
                                // changes the config directly before save.
                                range.min = val;
                                cfg.save();
                            }
                        }
                    });
            this.addRenderableWidget(minField);
            x += minW + gap;

            EditBox maxField = new EditBox(this.font, x, y, maxW, 20, Component.literal("Max"));
            maxField.setMaxLength(3);
            maxField.setValue(String.valueOf(range.max));
            PinataEditBoxUtil.bindFiltered(maxField,
                    s -> s.isEmpty() || s.matches("\\d{1,3}"),
                    text -> {
                        if (text.matches("\\d{1,3}")) {
                            int val = Integer.parseInt(text);
                            if (val >= 0 && val <= 100) {
                                range.max = val;
                                cfg.save();
                            }
                        }
                    });
            this.addRenderableWidget(maxField);
            x += maxW + gap;

            EditBox hexField = new EditBox(this.font, x, y, hexW, 20, Component.literal("Color"));
            hexField.setMaxLength(6);
            hexField.setValue(range.colorHex);
            PinataEditBoxUtil.bindFiltered(hexField,
                    s -> s.isEmpty() || s.matches("[0-9a-fA-F]{0,6}"),
                    text -> {
                        if (text.matches("[0-9a-fA-F]{6}")) {
                            range.colorHex = text;
                            cfg.save();
                        }
                    });
            this.addRenderableWidget(hexField);
            x += hexW + gap;

            // The button removes its row by index, saves, and reopens the screen so the remaining
            // rows are rebuilt with new indices.
            Button removeBtn = Button.builder(Component.literal("§cX"), btn -> {
                cfg.hudBarColorRanges.remove(idx);
                cfg.save();
                reopen();
            }).bounds(x, y, removeW, 20).build();
            this.addRenderableWidget(removeBtn);

            y += rowH;
        }

        Button addBtn = Button.builder(Component.literal("+ Add Range"), btn -> {
            // A new range is appended after the existing rows with bounds 0 to 100 and the same
            // hex as the Green appearance preset.
            cfg.hudBarColorRanges.add(new PinataConfig.BarColorRange(0, 100, "57F287"));
            cfg.save();
            reopen();
        }).bounds(centerX - 60, y, 120, 20).build();
        this.addRenderableWidget(addBtn);
        // With n ranges, the Add button sits at y = 30 + 24n and Done sits 26 pixels below it.
        y += 26;

        this.addRenderableWidget(Button.builder(Component.literal("Done"), btn -> this.onClose())
                .bounds(centerX - 40, y, 80, 20).build());
    }

    // Fill background and draw labels first, then super draws the widgets on top
    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        ctx.fill(0, 0, this.width, this.height, 0x88101014);
        ctx.centeredText(this.font, this.title, this.width / 2, 10, 0xFFFFFFFF);
        // The title at 10 and this hint at 20 sit above the first row, which init places at y =
        // 30.
        ctx.centeredText(this.font, "§7Checked top to bottom — first matching range wins", this.width / 2, 20, 0xFFFFFFFF);
        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void onClose() {
        // Navigation back to parent happens only when a client instance is attached.
        if (this.minecraft != null) {
            this.minecraft.setScreen(parent);
        }
    }
}
