/*
 * Mod entry point. On initialization it logs a message, then triggers registration of the note
 * block, its block entity type, the items and the creative tabs, and logs again when done.
 */
package life.c30.midiplayerMc;

import life.c30.midiplayerMc.blocks.ExtendedNoteBlockEntities;
import life.c30.midiplayerMc.blocks.ExtendedNoteBlocks;
import life.c30.midiplayerMc.items.ExtendedNoteItems;
import life.c30.midiplayerMc.tabs.ItemTabGroups;

import net.fabricmc.api.ModInitializer;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MidiplayerMc implements ModInitializer {
	public static final String MOD_ID = "midiplayer_mc";

	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	public static final IntegerProperty NOTE_PROPERTY = IntegerProperty.create("note", 0, 127);

    @Override
    public void onInitialize() {
        LOGGER.info("MidiplayerMc is initializing!");
        // This init has an empty body. The call only loads the class, and the static field in that
        // class registers the block and its item.
        ExtendedNoteBlocks.init();
		ExtendedNoteBlockEntities.init();
        ExtendedNoteItems.init();
        ItemTabGroups.init();
		LOGGER.info("MidiplayerMc initialized successfully!");
	}
}
