// Stand-in for Fabric API's HUD element registry; the game draws the elements each frame.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    public static void addLast(Identifier id, HudElement element) {
        ELEMENTS.put(id, element);
    }

    public static void render(GuiGraphicsExtractor context, DeltaTracker tickCounter) {
        ELEMENTS.values().forEach(e -> e.extractRenderState(context, tickCounter));
    }
}
