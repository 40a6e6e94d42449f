/*
 * Draws the tracker overlay: a titled box with one label and a 100-px bar per realm, in the fixed
 * order of `REALM_ORDER`. Data comes from the shared `PinataTrackerClient` state maps. Colours,
 * opacity, border, scale and position come from `PinataTrackerClient.CONFIG`. Drawing happens in
 * unscaled coordinates inside a pushed matrix that is translated to the configured position and
 * then scaled. The static render path and the `DraggableHud` size, position and scale methods
 * share that config, so a drag or resize made through the interface shows up on the next frame.
 * "+N" popups are queued by `spawnGainPopup`, drawn next to their realm's label, and dropped once
 * they expire.
 */
package com.vellavia.pinatatracker;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class PinataHud implements DraggableHud {

    /**
     * Single instance. The static `render` reads its size, scale and position from it.
     */
    public static final PinataHud INSTANCE = new PinataHud();
    /**
     * While true, the border is always drawn, in orange, and the title gets an "[EDIT]" suffix.
     */
    public static boolean editMode = false;

    // ── Layout ────────────────────────────────────────────────────────────────
    private static final int   PADDING        = 6;
    private static final int   LINE_H         = 12;   // realm label row
    private static final int   BAR_W          = 100;  // progress bar width (px)
    private static final int   BAR_H          = 6;    // progress bar height
    // Colours
    private static final int   COLOR_BG         = 0xA0101014;
    private static final int   COLOR_BORDER     = 0xFF5865F2;   // config default
    private static final int   COLOR_BORDER_EDIT= 0xFFFFAA00;   // orange accent in edit mode

    private static final int   COLOR_TEXT        = 0xFFFFFFFF;
    private static final int   COLOR_STALE       = 0xFF888888;

    private static final int   COLOR_BAR_BG      = 0xFF2B2D31;   // empty track
    private static final int   COLOR_BAR_FILL    = 0xFF57F287;   // green
    private static final int   COLOR_BAR_WARN    = 0xFFFEE75C;   // yellow
    private static final int   COLOR_BAR_HOT     = 0xFFED4245;   // red

    // Gain popup
    private static final int POPUP_DURATION_MS = 1100;
    private static final int POPUP_RISE_PX     = 16;

    /**
     * Row order is fixed by this array, and `baseH` reserves height for every entry even when a
     * realm is hidden.
     */
    private static final String[] REALM_ORDER = {"Elysium", "Arcane", "Cosmic"};

    private record GainPopup(String realm, int amount, long spawnTimeMillis) {}
    /**
     * A copy-on-write list lets `spawnGainPopup` add entries while `renderGainPopups` iterates and
     * removes them. Its iterator works on a snapshot.
     */
    private static final List<GainPopup> activePopups = new CopyOnWriteArrayList<>();

    public static void spawnGainPopup(String realm, int amount) {
        activePopups.add(new GainPopup(realm, amount, System.currentTimeMillis()));
    }

    private PinataHud() {}

    // ── DraggableHud implementation ───────────────────────────────────────────

    @Override public String  id()          { return "pinatatracker"; }
    /**
     * Unscaled box size: 6·2+100 = 112 px wide and 24+3·(12+6+4) = 90 px tall. At scale 1.5,
     * `w()`/`h()` give 168×135.
     */
    @Override public int     baseW()       { return PADDING * 2 + BAR_W; }
    @Override public int     baseH()       { return 24 + REALM_ORDER.length * (LINE_H + BAR_H + 4); }
    @Override public int     w()           { return Math.round(baseW() * scale()); }
    @Override public int     h()           { return Math.round(baseH() * scale()); }
    /**
     * Screen pixels come from the stored fractions via the config, using the scaled size.
     */
    @Override public int     x()           { return PinataTrackerClient.CONFIG.pixelX(w()); }
    @Override public int     y()           { return PinataTrackerClient.CONFIG.pixelY(h()); }
    @Override public float   posX()        { return PinataTrackerClient.CONFIG.posX; }
    @Override public float   posY()        { return PinataTrackerClient.CONFIG.posY; }
    /**
     * Saves on every call, and the edit screen calls this on each drag event.
     */
    @Override public void    setPos(float nx, float ny) {
        PinataTrackerClient.CONFIG.posX = nx; PinataTrackerClient.CONFIG.posY = ny;
        PinataTrackerClient.CONFIG.save();
    }
    @Override public boolean enabled()     { return PinataTrackerClient.CONFIG.hudEnabled; }
    @Override public float   scale()       { return PinataTrackerClient.CONFIG.scale; }
    @Override public void    setScale(float s) {
        // The value is clamped to 0.5–2.5 before it is stored.
        PinataTrackerClient.CONFIG.scale = Math.max(minScale(), Math.min(maxScale(), s));
        PinataTrackerClient.CONFIG.save();
    }
    @Override public float   minScale()    { return 0.5f; }
    @Override public float   maxScale()    { return 2.5f; }

    // ── Rendering ─────────────────────────────────────────────────────────────

    public static void render(GuiGraphicsExtractor ctx, DeltaTracker tickCounter) {
        if (!PinataTrackerClient.CONFIG.hudEnabled) return;

        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return;

        // A snapshot copy, so the rows drawn this frame use one consistent view of the shared map.
        Map<String, PinataNetworkClient.RealmState> state = new LinkedHashMap<>(PinataTrackerClient.GLOBAL_STATE);

        float scale  = INSTANCE.scale();
        int   x      = INSTANCE.x();
        int   y      = INSTANCE.y();
        int   unscaledW = INSTANCE.baseW();
        int   unscaledH = INSTANCE.baseH();

        // Translating before scaling keeps the top-left corner at (x,y) in screen pixels, while
        // everything after is drawn in unscaled units. Each return after this point must call
        // `popMatrix`.
        ctx.pose().pushMatrix();
        ctx.pose().translate(x, y);
        ctx.pose().scale(scale, scale);

        // Background: hudBackgroundColorHex + hudBackgroundOpacity
        int configuredBg = PinataConfig.parseHexColor(PinataTrackerClient.CONFIG.hudBackgroundColorHex, 0x00101014) & 0x00FFFFFF;
        // The opacity percent becomes an alpha byte. For example, 50 gives round(0.5·255) = 128,
        // which is clamped to 0–255 and then placed above the masked RGB.
        int opacityByte  = Math.max(0, Math.min(255, Math.round((PinataTrackerClient.CONFIG.hudBackgroundOpacity / 100.0f) * 255.0f)));
        int bgWithOpacity = (opacityByte << 24) | configuredBg;

        // Border: hudBorderColorHex (orange in editMode, hidden unless hudBorderEnabled is true)
        int configuredBorder = 0xFF000000 | (PinataConfig.parseHexColor(PinataTrackerClient.CONFIG.hudBorderColorHex, 0x005865F2) & 0x00FFFFFF);
        int borderColor      = editMode ? COLOR_BORDER_EDIT : configuredBorder;

        // Text/label: hudTextColorHex drives the color of label text and plain bars
        int configuredText = 0xFF000000 | (PinataConfig.parseHexColor(PinataTrackerClient.CONFIG.hudTextColorHex, 0x00FFFFFF) & 0x00FFFFFF);

        // Background
        ctx.fill(0, 0, unscaledW, unscaledH, bgWithOpacity);
        // Border (shown in edit mode always; otherwise only if hudBorderEnabled)
        if (PinataTrackerClient.CONFIG.hudBorderEnabled || editMode) {
            drawBorder(ctx, 0, 0, unscaledW, unscaledH, borderColor);
        }

        int textX = PADDING;
        int curY  = PADDING;

        // Maintenance mode replaces the realm rows with a fixed notice. It pops the matrix itself
        // before returning early.
        if (PinataTrackerClient.MAINTENANCE_MODE) {
            String title = "Pinata Tracker";
            ctx.text(client.font, title, textX, curY, configuredText, true);
            curY += LINE_H + 4;
            ctx.text(client.font, "§cUnder Maintenance", textX, curY, COLOR_BAR_HOT, false);
            curY += LINE_H + 2;
            ctx.text(client.font, "§7Check back soon", textX, curY, COLOR_STALE, false);
            ctx.pose().popMatrix();
            return;
        }

        String title = editMode ? "Pinata Tracker [EDIT]" : "Pinata Tracker";
        ctx.text(client.font, title, textX, curY, configuredText, true);
        curY += LINE_H + 2;

        for (String realm : REALM_ORDER) {
            // Realms missing from `hudVisibleRealms` count as visible. Hidden ones are skipped
            // without leaving a gap.
            if (!PinataTrackerClient.CONFIG.hudVisibleRealms.getOrDefault(realm, true)) continue;
            PinataNetworkClient.RealmState rs = state.get(realm);
            Integer count   = (rs == null) ? null : rs.count();
            boolean stale   = (rs == null) || rs.stale();

            PinataNetworkClient.PartyInfo party = PinataTrackerClient.GLOBAL_PARTY_STATE.get(realm);
            boolean partyHere = party != null && party.active();

            // Party in this realm: show llama count (or the live countdown) while the event runs.
            // Otherwise show the pinata count out of 100.
            String label;
            // Label precedence: recorded llama hits first, then a countdown (for example 12.345
            // shows as "12.3"), then "count/100". A missing count shows "?".
            if (partyHere && !party.llamaHits().isEmpty()) {
                int llamaCount = party.llamaHits().size();
                label = realm + ": §d" + llamaCount + " llamas";
            } else if (partyHere && party.countdown() != null) {
                label = realm + ": §d" + String.format("%.1f", party.countdown());
            } else {
                label = realm + ": " + (count == null ? "?" : (count + "/100"));
            }
            // Stale or missing data greys the label, unless a party is active in that realm.
            int labelColor = (stale && !partyHere) ? COLOR_STALE : configuredText;
            // The measured width places the gain popups 4 px to the right of the label text.
            int labelWidth = client.font.width(label);
            ctx.text(client.font, label, textX, curY, labelColor, false);

            // "+N" gain popups float up near the label
            renderGainPopups(ctx, client, realm, textX + labelWidth + 4, curY);

            // Each realm row takes 12 px of label, 6 px of bar and 4 px of spacing, which is the
            // 22 px per realm that `baseH` adds.
            curY += LINE_H;

            // Progress bar
            int barX = textX;
            int barY = curY;
            ctx.fill(barX, barY, barX + BAR_W, barY + BAR_H, COLOR_BAR_BG);
            // An active party replaces the count bar with a full-width rainbow drawn as 100
            // one-pixel columns.
            if (partyHere) {
                // PARTY ONLY rainbow (HSV sweep along bar length)
                for (int px = 0; px < BAR_W; px++) {
                    // The hue runs from 0 to just under 1 across the bar. For example, px 50 gives
                    // hue 0.5.
                    float hue = (((float) px / BAR_W) * 360f) % 360f / 360f;
                    int rainbow = 0xFF000000 | (Color.HSBtoRGB(hue, 1.0f, 1.0f) & 0x00FFFFFF);
                    ctx.fill(barX + px, barY, barX + px + 1, barY + BAR_H, rainbow);
                }
            } else if (count != null) {
                // With BAR_W at 100, the fill width equals the count, so 37 draws 37 px. A
                // negative width is clamped to 0.
                int fillW   = Math.round(BAR_W * (count / 100.0f));
                int fillColor = colorForCount(count);
                ctx.fill(barX, barY, barX + Math.max(fillW, 0), barY + BAR_H, fillColor);
            }
            curY += BAR_H + 4;
        }

        ctx.pose().popMatrix();
    }

    /**
     * Returns the colour of the first range whose inclusive min..max contains the count. When
     * ranges overlap, list order decides which colour wins.
     */
    private static int colorForCount(int count) {
        List<PinataConfig.BarColorRange> ranges = PinataTrackerClient.CONFIG.hudBarColorRanges;
        if (ranges != null) {
            for (PinataConfig.BarColorRange range : ranges) {
                if (count >= range.min && count <= range.max) {
                    return 0xFF000000 | (PinataConfig.parseHexColor(range.colorHex, 0x0057F287) & 0x00FFFFFF);
                }
            }
        }
        // Fallback when no range matches
        return COLOR_BAR_FILL;
    }

    private static void renderGainPopups(GuiGraphicsExtractor ctx, Minecraft client,
                                          String realm, int anchorX, int anchorY) {
        long now = System.currentTimeMillis();
        for (GainPopup popup : activePopups) {
            if (!popup.realm().equals(realm)) continue;
            long elapsed = now - popup.spawnTimeMillis();
            // Expired popups are removed here, but only while their own realm's row is being
            // drawn.
            if (elapsed >= POPUP_DURATION_MS) { activePopups.remove(popup); continue; }
            // t runs from 0 to 1 over 1100 ms. At 550 ms, t=0.5, so the popup has risen 8 px and
            // its alpha is 128.
            float t       = (float) elapsed / POPUP_DURATION_MS;
            int   yOffset = -Math.round(t * POPUP_RISE_PX);
            int   alpha   = Math.round(255 * (1.0f - t));
            int   color   = (alpha << 24) | 0x57F287;
            String text   = "+" + popup.amount();
            ctx.text(client.font, text, anchorX, anchorY - 2 + yOffset, color, false);
        }
    }

    /**
     * Draws four 1-px strips inside the rectangle. The corners are painted twice.
     */
    private static void drawBorder(GuiGraphicsExtractor ctx, int x, int y, int w, int h, int color) {
        // top
        ctx.fill(x,         y,     x + w,     y + 1,     color);
        // bottom
        ctx.fill(x,         y+h-1, x + w,     y + h,     color);
        // left
        ctx.fill(x,         y,     x + 1,     y + h,     color);
        // right
        ctx.fill(x + w - 1, y,     x + w,     y + h,     color);
    }
}
