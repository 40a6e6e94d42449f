// Stand-in for the game's text field: a value cut to the max length and passed to the responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        // Unlike the game, a value already longer than the new limit is not cut here.
        this.maxLength = maxLength;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor ctx) {
        ctx.fill(x, y, x + width, y + height, 0xFF000000);
        ctx.text(font, value, x + 4, y + (height - 8) / 2, 0xFFE0E0E0, true);
    }
}
