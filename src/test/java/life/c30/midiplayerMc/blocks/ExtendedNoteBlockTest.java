/*
 * Checks the extended note block in one shared game: registration, playing by right-click and by
 * redstone, pitch bend held in its block entity, drum sounds and the Jade tooltip. Each test sends
 * typed lines through Play.run and compares the world, sound, particle and tooltip lines that come
 * back. Play.start builds the game only once and later calls return it, so the world outlives each
 * test. For that reason every test uses block positions that no other test touches.
 */
package life.c30.midiplayerMc.blocks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.BlockItem;
import standin.Play;

class ExtendedNoteBlockTest {
    static final String BLOCK = "midiplayer_mc:extended_note_block";

    @BeforeAll
    static void start() throws Exception {
        Play.start(null);
    }

    /**
     * Expected block-state line at pos; velocity stays 127 because no test here changes it.
     */
    static String state(String pos, int note, boolean powered, boolean drum) {
        return "[world] block " + pos + " " + BLOCK + "[note=" + note + ",velocity=127,powered=" + powered + ",is_drum=" + drum + "]";
    }

    static String sound(String pos, String sound, String pitch) {
        return "[world] sound midiplayer_mc:" + sound + " at " + pos + " volume 1.00 pitch " + pitch;
    }

    @Test
    void startRegistersTheBlockItsItemAndItsBlockEntityType() {
        Identifier id = Identifier.fromNamespaceAndPath("midiplayer_mc", "extended_note_block");
        assertSame(ExtendedNoteBlocks.EXTENDED_NOTE_BLOCK, BuiltInRegistries.BLOCK.getValue(id));
        // The item under the same id must be a BlockItem and the same object the block returns
        // from asItem.
        assertSame(ExtendedNoteBlocks.EXTENDED_NOTE_BLOCK.asItem(), assertInstanceOf(BlockItem.class, BuiltInRegistries.ITEM.getValue(id)));
        assertSame(ExtendedNoteBlockEntities.EXTENDED_NOTE_BLOCK_ENTITY, BuiltInRegistries.BLOCK_ENTITY_TYPE.getValue(
                Identifier.fromNamespaceAndPath("midiplayer_mc", "extended_note_block_entity")));
    }

    @Test
    void useRaisesTheNoteWrapsAt127AndAStickOnlyPlaysIt() {
        assertEquals(List.of(state("0 64 0", 0, false, false)), Play.run("place 0 64 0"));
        assertInstanceOf(ExtendedNoteBlockEntity.class, Minecraft.getInstance().level.getBlockEntity(new BlockPos(0, 64, 0)));
        assertEquals(List.of(state("0 64 0", 1, false, false), sound("0 64 0", "mpp.1", "1.00"),
                "[world] particle minecraft:note at 0.50 65.20 0.50 count 1 speed 0.042"), Play.run("use 0 64 0"));
        // Placement gives note 0 and the use above made it 1; i = 2 to 127 adds 126 uses, reaching
        // 127, so the next use wraps to 0.
        for (int i = 2; i < 128; i++) {
            Play.run("use 0 64 0");
        }
        assertEquals(state("0 64 0", 0, false, false), Play.run("use 0 64 0").get(0));
        // A stick plays note 0 without raising it, so no block-state line is printed.
        assertEquals(List.of(sound("0 64 0", "mpp.0", "1.00"), "[world] particle minecraft:note at 0.50 65.20 0.50 count 1 speed 0.000"),
                Play.run("use 0 64 0 stick"));
    }

    @Test
    void redstonePlaysOnARisingEdgeOnly() {
        Play.run("place 10 64 0");
        // 11 64 0 is the neighbour of the block at 10 64 0; only the first and third printed lines
        // are checked, and the sound comes before the powered state.
        List<String> rising = Play.run("power 11 64 0 on");
        assertEquals(List.of(sound("10 64 0", "mpp.0", "1.00"), state("10 64 0", 0, true, false)), List.of(rising.get(0), rising.get(2)));
        // The block is already powered, so there is no rising edge and nothing prints.
        assertEquals(List.of(), Play.run("power 11 64 0 on"));
        // Losing power only clears powered and plays nothing.
        assertEquals(List.of(state("10 64 0", 0, false, false)), Play.run("power 11 64 0 off"));
        assertEquals(sound("10 64 0", "mpp.0", "1.00"), Play.run("power 11 64 0 on").get(0));
        // placed beside a source that is already on: plays once and is powered
        Play.run("power 21 64 0 on");
        List<String> placed = Play.run("place 20 64 0");
        assertEquals(List.of(state("20 64 0", 0, false, false), sound("20 64 0", "mpp.0", "1.00"), state("20 64 0", 0, true, false)),
                List.of(placed.get(0), placed.get(1), placed.get(3)));
    }

    @Test
    void blockEntityPitchBendsTheSoundAndIsSavedAndLoaded() {
        Play.run("place 0 70 0");
        Play.run("data 0 70 0 pitch 0.5");
        assertEquals(List.of("[world] data 0 70 0 {pitch:0.5f,pitchRange:12.0f}"), Play.run("data 0 70 0 pitchRange 12"));
        // A bend of 0.5 over a 12-semitone range is 6 semitones, and 2 to the power 6/12 is about
        // 1.41.
        assertEquals(sound("0 70 0", "mpp.0", "1.41"), Play.run("use 0 70 0 stick").get(0));

        ExtendedNoteBlockEntity be = (ExtendedNoteBlockEntity) Minecraft.getInstance().level.getBlockEntity(new BlockPos(0, 70, 0));
        CompoundTag tag = new CompoundTag();
        be.saveWithoutMetadata(tag);
        // A fresh entity at another position shows that the values come from the tag alone.
        ExtendedNoteBlockEntity fresh = new ExtendedNoteBlockEntity(new BlockPos(1, 70, 0), ExtendedNoteBlocks.EXTENDED_NOTE_BLOCK.defaultBlockState());
        fresh.loadWithComponents(tag);
        assertEquals(0.5f, fresh.getPitch());
        assertEquals(12f, fresh.getPitchRange());
    }

    @Test
    void drumBlocksPlayTheDrumSound() {
        Play.run("place 0 80 0 is_drum=true note=36");
        assertEquals(sound("0 80 0", "drum.36", "1.00"), Play.run("use 0 80 0 stick").get(0));
    }

    @Test
    void jadeTooltipShowsNoteVelocityAndTheOptionalDrumAndPitchBendLines() {
        Play.run("place 0 90 0 note=60");
        // The names fit 60 / 12 - 1 = octave 4 with remainder 0, C; likewise 35 gives octave 1
        // with remainder 11, B1.
        assertEquals(List.of("[jade] Extended Note Block", "[jade] Note: 60 (C4)", "[jade] Velocity: 127"), Play.run("look 0 90 0"));
        Play.run("place 0 91 0 is_drum=true note=35");
        Play.run("data 0 91 0 pitch -0.25");
        // The Drum and Pitch Bend lines appear only when set; with no range set the range shows as
        // 2.
        assertEquals(List.of("[jade] Extended Note Block", "[jade] Note: 35 (B1)", "[jade] Velocity: 127", "[jade] Drum",
                "[jade] Pitch Bend: -0.25 (range 2)"), Play.run("look 0 91 0"));
    }
}
