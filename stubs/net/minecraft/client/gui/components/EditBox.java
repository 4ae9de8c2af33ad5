// Stand-in for Minecraft's EditBox: focus on click, typed characters, Backspace, a responder told of each change.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder = v -> { };

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        responder.accept(value);
    }

    @Override
    protected void onClick() {
        setFocused(true);
    }

    @Override
    public boolean charTyped(char c) {
        // Typed characters are appended and Backspace removes the last one: this stub has no
        // cursor, selection or character filter, unlike Minecraft's edit box.
        setValue(value + c);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_BACKSPACE && !value.isEmpty()) {
            setValue(value.substring(0, value.length() - 1));
            return true;
        }
        return false;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        context.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        context.fill(x, y, x + width, y + height, 0xFF000000);
        int shown = Math.max(0, value.length() - (width - 8) / 6);
        context.text(font, value.substring(shown), x + 4, y + (height - 8) / 2, 0xFFE0E0E0, true);
    }
}
