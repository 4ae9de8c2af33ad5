// Stand-in for Minecraft's AbstractWidget: bounds, active flag, focus, clicks.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected final int x;
    protected final int y;
    protected final int width;
    protected final int height;
    protected final Component message;
    public boolean active = true;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /**
     * Minecraft also requires the widget to be visible and plays a click sound on a hit; this stub
     * checks only active, the left button and bounds.
     */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        boolean hit = active && event.button() == 0 && event.x() >= x && event.x() < x + width
                && event.y() >= y && event.y() < y + height;
        if (hit) {
            onClick();
        }
        return hit;
    }

    protected void onClick() {
    }

    public boolean keyPressed(KeyEvent event) {
        return false;
    }

    public boolean charTyped(char c) {
        return false;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public abstract void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta);
}
