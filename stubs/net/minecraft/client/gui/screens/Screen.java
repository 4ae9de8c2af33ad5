// Stand-in for Minecraft's Screen: sized by the window, holds widgets and hands them clicks, keys and typed characters.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        widgets.clear();
        init();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public void extractRenderState(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta) {
        widgets.forEach(w -> w.extractRenderState(context, mouseX, mouseY, delta));
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget widget : widgets) {
            if (widget.mouseClicked(event, doubleClick)) {
                widgets.forEach(w -> w.setFocused(w == widget));
                return true;
            }
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Always false here; Minecraft passes scrolling on to the widget under the mouse.
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        // Keys only reach the focused widget; Minecraft's Screen also closes on Escape and moves
        // focus with Tab, which this stub does not.
        return widgets.stream().anyMatch(w -> w.isFocused() && w.keyPressed(event));
    }

    public boolean charTyped(char c) {
        return widgets.stream().anyMatch(w -> w.isFocused() && w.charTyped(c));
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }
}
