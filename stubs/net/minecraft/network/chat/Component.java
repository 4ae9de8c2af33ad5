// Stand-in for Minecraft's text components: literal or translated from the loaded language file, with a colour.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.Message;

import net.minecraft.ChatFormatting;

public class Component implements Message {
    public static final Map<String, String> LANGUAGE = new HashMap<>();

    private final String text;
    private final Object[] args;
    private final ChatFormatting color;

    private Component(String text, Object[] args, ChatFormatting color) {
        this.text = text;
        this.args = args;
        this.color = color;
    }

    public static Component literal(String text) {
        return new Component(text, null, null);
    }

    public static Component nullToEmpty(String text) {
        return literal(text == null ? "" : text);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args, null);
    }

    /**
     * Keeps only the formatting's colour; Minecraft's withStyle also applies bold, italic and the
     * other formats.
     */
    public Component withStyle(ChatFormatting formatting) {
        return new Component(text, args, formatting);
    }

    public ChatFormatting getColor() {
        return color;
    }

    @Override
    public String getString() {
        if (args == null) {
            return text;
        }
        Object[] values = Arrays.stream(args).map(a -> a instanceof Component c ? c.getString() : a).toArray();
        return String.format(LANGUAGE.getOrDefault(text, text), values);
    }

    @Override
    public String toString() {
        return getString();
    }
}
