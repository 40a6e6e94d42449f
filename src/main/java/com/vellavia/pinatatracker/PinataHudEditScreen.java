/*
 * Provides a full-screen editor for moving and resizing a list of `DraggableHud` panels with the
 * left mouse button. A click selects the topmost panel under the cursor and records a grab offset.
 * Dragging then either moves the panel or resizes it from its corner handle. Moves are written
 * back as position fractions through `setPos`, and resizes as a clamped scale through `setScale`.
 * Closing clears `PinataHud.editMode`, saves the config and leaves to the game instead of a parent
 * screen.
 */
package com.vellavia.pinatatracker;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class PinataHudEditScreen extends Screen {

    private final List<DraggableHud> panels;
    /**
     * `active` is the panel picked by the last left click. `dragging` and `resizing` mark which
     * gesture is in progress, and release clears both.
     */
    private DraggableHud active = null;
    private boolean dragging = false, resizing = false;
    private int grabOffX, grabOffY;
    private float resizeGrabOffX, resizeGrabOffY;

    /**
     * The handle is a square this size, inset 2 px from a panel's bottom-right corner.
     */
    private static final int RESIZE_HANDLE = 10;

    public PinataHudEditScreen(List<DraggableHud> panels) {
        super(Component.literal("Pinata Tracker HUD Editor"));
        this.panels = panels;
    }

    @Override public boolean isPauseScreen() { return false; }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
            .bounds(width / 2 - 40, height - 24, 80, 18).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx, int mouseX, int mouseY, float delta) {
        ctx.fill(0, 0, width, height, 0x88101014);  // dim background

        // Outlines are drawn first, and `PinataHud.render` then paints the HUD content over them.
        for (DraggableHud p : panels) {
            if (!p.enabled()) continue;
            int x = p.x(), y = p.y(), w = p.w(), h = p.h();

            // Draw border manually
            int borderCol = (p == active) ? 0xFFFFAA00 : 0xFF888888;
            ctx.fill(x,       y,       x + w,   y + 1,   borderCol);
            ctx.fill(x,       y + h-1, x + w,   y + h,   borderCol);
            ctx.fill(x,       y,       x + 1,   y + h,   borderCol);
            ctx.fill(x + w-1, y,       x + w,   y + h,   borderCol);

            // Draw resize handle (only if panel supports resize and is resizable)
            if (p.resizable()) {
                // For a panel with x=100 and w=168, the handle spans x 256–266. `overResizeHandle`
                // uses the same geometry.
                int hx = x + w - RESIZE_HANDLE - 2;
                int hy = y + h - RESIZE_HANDLE - 2;
                int handleColor = (p == active && resizing) ? 0xCCFFAA00 : 0xCC00AAFF;
                ctx.fill(hx, hy, hx + RESIZE_HANDLE, hy + RESIZE_HANDLE, handleColor);
            }

            // Scale label in corner
            String scaleLabel = String.format("%.1fx", p.scale());
            ctx.text(font, scaleLabel, x + w - font.width(scaleLabel) - 3, y + 3, 0xFFAAAAAA, false);
        }

        // Render actual HUD content inside panels (uses the pose scale)
        PinataHud.render(ctx, null);

        // The hint and widgets are drawn after the HUD content, so they appear above it.
        ctx.centeredText(font, "§eDrag to move  •  Corner handle to resize", width / 2, 8, 0xFFFFFFFF);
        super.extractRenderState(ctx, mouseX, mouseY, delta);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent mouseButtonEvent, boolean doubleClick) {
        double mouseX = mouseButtonEvent.x();
        double mouseY = mouseButtonEvent.y();
        int button = mouseButtonEvent.button();
        // Only the left button starts a move or resize; other buttons go to the default handling.
        if (button != 0) return super.mouseClicked(mouseButtonEvent, doubleClick);
        // The search runs from the end of the list, so a later panel wins where panels overlap.
        // Bounds are inclusive on all edges.
        for (int i = panels.size() - 1; i >= 0; i--) {
            DraggableHud p = panels.get(i);
            if (!p.enabled()) continue;
            int x = p.x(), y = p.y(), w = p.w(), h = p.h();
            if (mouseX < x || mouseX > x + w || mouseY < y || mouseY > y + h) continue;

            active = p;
            // The handle is tested before the move case, because it lies inside the panel's
            // bounds.
            if (p.resizable() && overResizeHandle(p, mouseX, mouseY)) {
                resizing = true; dragging = false;
                // Grab offset: distance from panel bottom-right to mouse at grab time
                resizeGrabOffX = (float) mouseX - (x + w);
                resizeGrabOffY = (float) mouseY - (y + h);
                return true;
            }
            dragging = true; resizing = false;
            grabOffX = (int) mouseX - x;
            grabOffY = (int) mouseY - y;
            return true;
        }
        active = null; dragging = false; resizing = false;
        return super.mouseClicked(mouseButtonEvent, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent mouseButtonEvent, double dx, double dy) {
        double mouseX = mouseButtonEvent.x();
        double mouseY = mouseButtonEvent.y();
        int button = mouseButtonEvent.button();
        if (button != 0 || active == null) return super.mouseDragged(mouseButtonEvent, dx, dy);

        if (resizing && active.resizable()) {
            // The scale comes from the larger of the two axis ratios. For example, base 112×90
            // with a desired 224×135 gives max(2.0, 1.5) = 2.0. `Math.max(1, …)` prevents division
            // by zero.
            float desiredW = Math.max(active.minPixelWidth(),
                (float) mouseX - resizeGrabOffX - active.x());
            float desiredH = Math.max(active.minPixelHeight(),
                (float) mouseY - resizeGrabOffY - active.y());
            // Pick scale from whichever axis demands the bigger jump so both keep ratio
            float newScale = Math.max(desiredW / Math.max(1, active.baseW()),
                                      desiredH / Math.max(1, active.baseH()));
            newScale = Math.max(active.minScale(), Math.min(active.maxScale(), newScale));
            active.setScale(newScale);
            return true;
        }

        if (dragging) {
            int w = active.w(), h = active.h();
            // The top-left is clamped inside the screen, then stored as a fraction of the free
            // travel. For example, width 480 and w 168 give maxX 312, so newX 156 becomes 0.5.
            int newX = Math.max(0, Math.min((int) mouseX - grabOffX, width  - w));
            int newY = Math.max(0, Math.min((int) mouseY - grabOffY, height - h));
            // Clamping to at least 1 avoids dividing by zero when a panel is as wide or tall as
            // the screen.
            int maxX = Math.max(1, width  - w);
            int maxY = Math.max(1, height - h);
            active.setPos((float) newX / maxX, (float) newY / maxY);
            return true;
        }
        return super.mouseDragged(mouseButtonEvent, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent mouseButtonEvent) {
        // Release ends both gestures but keeps `active`, so the last picked panel stays
        // highlighted.
        dragging = false; resizing = false;
        return super.mouseReleased(mouseButtonEvent);
    }

    @Override
    public void onClose() {
        // Edit mode is cleared before the screen closes, so the in-game HUD goes back to its
        // normal border and title.
        PinataHud.editMode = false;
        PinataTrackerClient.CONFIG.save();
        if (minecraft != null) minecraft.setScreen(null);
    }

    private boolean overResizeHandle(DraggableHud p, double mx, double my) {
        int hx = p.x() + p.w() - RESIZE_HANDLE - 2;
        int hy = p.y() + p.h() - RESIZE_HANDLE - 2;
        return mx >= hx && mx <= hx + RESIZE_HANDLE && my >= hy && my <= hy + RESIZE_HANDLE;
    }
}
