/*
 * Shows the ping rules held in the shared PinataTrackerClient.CONFIG as rows of widgets: a
 * threshold field for each rule and a row of buttons under it for each trigger. Every button edits
 * the config objects directly and calls cfg.save() at once. Most edits then call reopen(), which
 * replaces this screen with a freshly built one, so the layout and the list indices captured by
 * the button lambdas always match the current lists. Done and onClose hand control back to the
 * parent screen.
 */
package com.vellavia.pinatatracker;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Screen for editing the pinata ping rules.
 *
 * Each rule has a threshold plus one or more trigger conditions.
 */
public class PinataPingRulesScreen extends Screen {

    /**
     * TRIGGER_TYPES and TRIGGER_LABELS match by index, and the array order is the order the type
     * button cycles through.
     */
    private static final String[] TRIGGER_TYPES   = {"CURRENT_REALM", "NOT_CURRENT_REALM", "ALL_REALMS", "SPECIFIC_REALM"};
    private static final String[] TRIGGER_LABELS  = {"Current realm", "Not current realm", "All realms", "Specific realm"};
    private static final String[] REALMS = {"Elysium", "Arcane", "Cosmic"};

    private final Screen parent;

    public PinataPingRulesScreen(Screen parent) {
        super(Component.literal("Pinata Tracker Ping Rules"));
        this.parent = parent;
    }

    /**
     * Each rebuild makes a new instance with the same parent instead of moving widgets in place.
     * Captured indices such as idx and tIdx stay correct only because of this.
     */
    private void reopen() { Minecraft.getInstance().setScreen(new PinataPingRulesScreen(parent)); }

    @Override
    protected void init() {
        PinataConfig cfg = PinataTrackerClient.CONFIG;
        // A null list becomes an empty one, so the loop and the Add Rule button work. The change
        // is saved only with the next edit.
        if (cfg.pingRules == null) cfg.pingRules = new ArrayList<>();

        // Widgets sit in a 260-wide column centred on the screen. Example: starting at y=30, a
        // rule with two triggers puts its header at 30 and its triggers at 52 and 72, and the next
        // rule starts at 98 (92 plus the 6 gap).
        int centerX = this.width / 2;
        int y = 30;
        int rowH = 22;
        int w = 260;

        for (int ruleIndex = 0; ruleIndex < cfg.pingRules.size(); ruleIndex++) {
            PinataConfig.PingRule rule = cfg.pingRules.get(ruleIndex);
            final int idx = ruleIndex;

            // Threshold field + remove rule button + add trigger button
            EditBox thresholdField = new EditBox(this.font, centerX - w / 2, y, 50, 20,
                    Component.literal("Threshold"));
            thresholdField.setMaxLength(3);
            thresholdField.setValue(String.valueOf(rule.threshold));
            // The first lambda allows only empty text or one to three digits. The second stores a
            // value only when it parses to 0–100, so "150" stays in the box but is not saved, and
            // clearing the box keeps the old threshold.
            PinataEditBoxUtil.bindFiltered(thresholdField,
                    s -> s.isEmpty() || s.matches("\\d{1,3}"),
                    text -> {
                        if (text.matches("\\d{1,3}")) {
                            int val = Integer.parseInt(text);
                            if (val >= 0 && val <= 100) {
                                rule.threshold = val;
                                cfg.save();
                            }
                        }
                    });
            this.addRenderableWidget(thresholdField);

            Button removeRuleBtn = Button.builder(Component.literal("§cX"),
                    btn -> { cfg.pingRules.remove(idx); cfg.save(); reopen(); })
                    .bounds(centerX - w / 2 + w - 20, y, 20, 20).build();
            this.addRenderableWidget(removeRuleBtn);

            // Adds a default PingTrigger to this rule and rebuilds, so the new trigger row appears
            // below the existing ones.
            Button addSecondaryBtn = Button.builder(Component.literal("+trigger"),
                    btn -> {
                        rule.triggers.add(new PinataConfig.PingTrigger());
                        cfg.save();
                        reopen();
                    })
                    .bounds(centerX - w / 2 + w - 90, y, 66, 20).build();
            this.addRenderableWidget(addSecondaryBtn);

            y += rowH;

            // Each trigger in the rule
            for (int triggerIndex = 0; triggerIndex < rule.triggers.size(); triggerIndex++) {
                PinataConfig.PingTrigger trigger = rule.triggers.get(triggerIndex);
                final int tIdx = triggerIndex;
                // The first trigger of a rule never gets a remove button.
                boolean isPrimary = (triggerIndex == 0);

                // Type cycle button
                int typeBtnW = trigger.type.equals("SPECIFIC_REALM") ? 130 : 200;
                Button typeBtn = Button.builder(Component.literal(labelFor(trigger.type)),
                        btn -> {
                            // Wraps around: SPECIFIC_REALM (3) goes to (3+1)%4 = 0, CURRENT_REALM.
                            // An unrecognised type is treated as index 0, so it moves on to
                            // NOT_CURRENT_REALM.
                            int cur = indexOf(TRIGGER_TYPES, trigger.type);
                            trigger.type = TRIGGER_TYPES[(cur + 1) % TRIGGER_TYPES.length];
                            cfg.save();
                            reopen();
                        })
                        .bounds(centerX - w / 2 + 16, y, typeBtnW, 18).build();
                this.addRenderableWidget(typeBtn);

                // Realm cycle button (only if type is SPECIFIC_REALM)
                if (trigger.type.equals("SPECIFIC_REALM")) {
                    // Cycling the realm leaves the layout as it is, so this button only updates
                    // its own label instead of reopening the screen.
                    Button realmBtn = Button.builder(Component.literal(trigger.specificRealm),
                            btn -> {
                                int cur = indexOf(REALMS, trigger.specificRealm);
                                trigger.specificRealm = REALMS[(cur + 1) % REALMS.length];
                                cfg.save();
                                btn.setMessage(Component.literal(trigger.specificRealm));
                            })
                            .bounds(centerX - w / 2 + 16 + typeBtnW + 4, y, 70, 18).build();
                    this.addRenderableWidget(realmBtn);
                }

                // Remove trigger button (not for the primary/first trigger)
                if (!isPrimary) {
                    Button removeTriggerBtn = Button.builder(Component.literal("§c-"),
                            btn -> { rule.triggers.remove(tIdx); cfg.save(); reopen(); })
                            .bounds(centerX - w / 2 + w - 20, y, 20, 18).build();
                    this.addRenderableWidget(removeTriggerBtn);
                }

                y += 20;
            }
            y += 6;
        }

        // Add rule button
        Button addRuleBtn = Button.builder(Component.literal("+ Add Rule"),
                btn -> {
                    cfg.pingRules.add(new PinataConfig.PingRule());
                    cfg.save();
                    reopen();
                })
                .bounds(centerX - 60, y, 120, 20).build();
        this.addRenderableWidget(addRuleBtn);

        // The Done button sits 26 below the Add Rule button, which is placed right after the last
        // rule.
        y += 26;
        this.addRenderableWidget(Button.builder(Component.literal("Done"),
                btn -> this.onClose())
                .bounds(centerX - 40, y, 80, 20).build());
    }

    private static String labelFor(String type) {
        int i = indexOf(TRIGGER_TYPES, type);
        return i >= 0 ? TRIGGER_LABELS[i] : type;
    }

    /**
     * Returns 0 rather than -1 when the value is absent, so callers can always index the arrays
     * with the result.
     */
    private static int indexOf(String[] arr, String value) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].equals(value)) return i;
        }
        return 0;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        // A translucent dark fill (alpha 0x88) is drawn first. Because super is called last, the
        // widgets are drawn over it and the title.
        ctx.fill(0, 0, this.width, this.height, 0x88101014);
        ctx.centeredText(this.font, this.title, this.width / 2, 10, 0xFFFFFFFF);
        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    /**
     * The game keeps running while this screen is open.
     */
    @Override public boolean isPauseScreen() { return false; }

    @Override
    public void onClose() {
        // Closing returns to the parent screen instead of going straight back to the game.
        if (minecraft != null) minecraft.setScreen(parent);
    }
}
