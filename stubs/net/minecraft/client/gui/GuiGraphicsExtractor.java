// Stand-in for the game's draw state: instead of rendering, it records each draw in screen
// coordinates (after the pose) so the host can print it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<String> draws = new ArrayList<>();

    public Matrix3x2fStack pose() {
        return pose;
    }

    public List<String> draws() {
        return draws;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Vector2f from = pose.transformPosition(x1, y1, new Vector2f());
        Vector2f to = pose.transformPosition(x2, y2, new Vector2f());
        draws.add(String.format("fill %.0f,%.0f %.0f,%.0f #%08X", from.x, from.y, to.x, to.y, color));
    }

    /**
     * The font and shadow flag are ignored here, where the game draws with them; only text,
     * position and colour are recorded.
     */
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        draws.add(String.format("text \"%s\" %.0f,%.0f #%08X", text, at.x, at.y, color));
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }
}
