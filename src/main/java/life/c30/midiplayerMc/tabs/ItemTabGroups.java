/*
 * Creates the mod's creative inventory tab, registers it under a namespaced key, and fills it with
 * the extended note block item. The key and tab are built when the class loads, but the tab is not
 * registered and gets no items until init runs.
 */
package life.c30.midiplayerMc.tabs;

import life.c30.midiplayerMc.blocks.ExtendedNoteBlocks;

import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public class ItemTabGroups {
    public static final ResourceKey<CreativeModeTab> CUSTOM_ITEM_GROUP_KEY = ResourceKey.create(BuiltInRegistries.CREATIVE_MODE_TAB.key(), Identifier.fromNamespaceAndPath("midiplayer_mc", "item_group"));
    /**
     * The icon is given as a supplier, so the note block's item stack is only created when the
     * icon is requested.
     */
    public static final CreativeModeTab CUSTOM_ITEM_GROUP = FabricCreativeModeTab.builder()
            .icon(() -> new ItemStack(ExtendedNoteBlocks.EXTENDED_NOTE_BLOCK))
            .title(Component.translatable("itemGroup.midiplayer_tab"))
            .build();

    public static void init() {
        // Register Tab Group
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, CUSTOM_ITEM_GROUP_KEY, CUSTOM_ITEM_GROUP);

        // Add Custom Items to Tab Group
        CreativeModeTabEvents.modifyOutputEvent(CUSTOM_ITEM_GROUP_KEY).register(output -> {
            // Runs each time this tab's contents are built.
            output.accept(ExtendedNoteBlocks.EXTENDED_NOTE_BLOCK.asItem());
        });
    }
}
