/*
 * Holds the block entity type for the note block. The field is set only when init registers the
 * type as midiplayer_mc:extended_note_block_entity, bound to that one block.
 */
package life.c30.midiplayerMc.blocks;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class ExtendedNoteBlockEntities {

	/**
	 * Null until init runs. The entity constructor passes this field to its superclass, so init
	 * must run before any entity is created.
	 */
	public static BlockEntityType<ExtendedNoteBlockEntity> EXTENDED_NOTE_BLOCK_ENTITY;

	public static void init() {
		EXTENDED_NOTE_BLOCK_ENTITY = Registry.register(
			BuiltInRegistries.BLOCK_ENTITY_TYPE,
			Identifier.fromNamespaceAndPath("midiplayer_mc", "extended_note_block_entity"),
			FabricBlockEntityTypeBuilder.create(ExtendedNoteBlockEntity::new,
				ExtendedNoteBlocks.EXTENDED_NOTE_BLOCK).build());
	}

}
