// Stand-in for Minecraft's GuiGraphicsExtractor: records each fill and text with its position and colour.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    private record Draw(int x1, int y1, int x2, int y2, int color, String text) {
        @Override
        public String toString() {
            return text == null
                    ? String.format(Locale.ROOT, "fill %d %d %d %d %08X", x1, y1, x2, y2, color)
                    : String.format(Locale.ROOT, "text %d %d %08X %s", x1, y1, color, text);
        }
    }

    private final List<Draw> draws = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int color) {
        draws.add(new Draw(x1, y1, x2, y2, color, null));
    }

    public void outline(int x, int y, int width, int height, int color) {
        fill(x, y, x + width, y + 1, color);
        fill(x, y + height - 1, x + width, y + height, color);
        fill(x, y + 1, x + 1, y + height - 1, color);
        fill(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        // Records the text without drawing it; the font and shadow flag, which Minecraft uses for
        // glyphs and the drop shadow, are ignored.
        draws.add(new Draw(x, y, 0, 0, color, text));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        int styled = text.getColor() == null ? color : (color & 0xFF000000) | text.getColor().getColor();
        text(font, text.getString(), x, y, styled, shadow);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public List<String> lines() {
        return draws.stream().map(Draw::toString).toList();
    }
}
