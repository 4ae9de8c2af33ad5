// Stand-in for Minecraft's KeyMapping: the game clicks the mappings bound to a key; the mod consumes the clicks.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final int key;
    private int clickCount;

    /**
     * Ignores the name, type and category, all of which Minecraft's key mapping keeps.
     */
    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.key = key;
        ALL.add(this);
    }

    public static void click(int key) {
        ALL.stream().filter(m -> m.key == key).forEach(m -> m.clickCount++);
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
