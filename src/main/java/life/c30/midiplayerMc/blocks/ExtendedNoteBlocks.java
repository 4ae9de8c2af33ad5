/*
 * Registers the note block and its block item under the same midiplayer_mc identifier as soon as
 * the class loads, through the static field below. The helper creates the block key, builds and
 * registers the block, then builds the item from that block with an item key of the same path.
 * init has an empty body, and callers use it to load the class at a known point.
 */
package life.c30.midiplayerMc.blocks;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public class ExtendedNoteBlocks {

    /**
     * Hardness is 1.5, with a very large explosion resistance.
     */
    public static final Block EXTENDED_NOTE_BLOCK = register(
        "extended_note_block",
        ExtendedNoteBlock::new,
        BlockBehaviour.Properties.of()
            .mapColor(MapColor.COLOR_PURPLE)
            .strength(1.5f, 3600000.0f)
            .sound(SoundType.STONE)
    );

    private static Block register(String path, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties settings) {
        final Identifier identifier = Identifier.fromNamespaceAndPath("midiplayer_mc", path);

        final ResourceKey<Block> blockKey = ResourceKey.create(Registries.BLOCK, identifier);
        // The key is set on the properties before the factory runs, because the block reads its id
        // from them while it is being constructed.
        final Block block = Registry.register(BuiltInRegistries.BLOCK, blockKey, factory.apply(settings.setId(blockKey)));

        final ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, identifier);
        // useBlockDescriptionPrefix makes the item take its name from the block's translation key.
        BlockItem blockItem = new BlockItem(block, new Item.Properties().setId(itemKey).useBlockDescriptionPrefix());
        Registry.register(BuiltInRegistries.ITEM, itemKey, blockItem);

        return block;
    }

    public static void init(){}

}
