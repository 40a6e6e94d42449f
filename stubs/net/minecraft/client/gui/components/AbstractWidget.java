// Stand-in for the game's widget base: bounds, the active flag and a click.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public abstract class AbstractWidget {
    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;
    public boolean active = true;

    protected AbstractWidget(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Ignores the active flag, which the game's check also requires.
     */
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    public boolean mouseClicked() {
        return false;
    }

    public abstract void extractRenderState(GuiGraphicsExtractor ctx);
}
