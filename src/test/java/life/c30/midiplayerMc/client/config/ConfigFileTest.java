/*
 * Starts the game with a settings file and checks that its values reach ClientConfigs. It also
 * checks that polyphony 2 cuts off the oldest held note and that keyboard and pitch_bend_graph set
 * to false hide those overlay parts.
 */
package life.c30.midiplayerMc.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import life.c30.midiplayerMc.client.MidiPlayer;
import standin.Play;

class ConfigFileTest {
    @TempDir
    Path dir;

    @Test
    void settingsFileLimitsPolyphonyAndSwitchesOffOverlayParts() throws Exception {
        // Play.start writes this text only when it creates the game, so it applies only if no
        // earlier test in the JVM started one.
        Play.start("polyphony = 2\nkeyboard = false\npitch_bend_graph = false\n");
        assertEquals(2, ClientConfigs.getClientConfig().polyphony);
        // A key missing from the file keeps its default.
        assertEquals(64, ClientConfigs.getClientConfig().max_notes_per_frame);

        // a held three-note chord: the third note stops the oldest
        Path chord = Play.midi(dir, "chord.mid", 96, new int[] {1, 0x90, 60, 127, 0, 64, 127, 0, 67, 127, 0x87, 0x3F, 0x80, 60, 0});
        int mark = Play.mark();
        Play.run("/midi load " + chord);
        List<String> lines = Play.await(mark, "[sound] stop midiplayer_mc:mpp.60");
        assertTrue(MidiPlayer.isPlaying());
        assertTrue(lines.contains("[sound] play midiplayer_mc:mpp.67 pitch 1.00 volume 1.00"), lines.toString());
        assertFalse(lines.stream().anyMatch(l -> l.contains("stop midiplayer_mc:mpp.64")), lines.toString());

        List<String> frame = Play.frame();
        assertTrue(frame.contains("text 10 10 FFFFFFFF §l§6MIDI Player"));
        // This fill is the keyboard row, which is drawn only while keyboard is on.
        assertFalse(frame.contains("fill 10 89 610 116 FF333333"));
        assertFalse(frame.stream().anyMatch(l -> l.contains("Pitch Bend History")));
        MidiPlayer.stopPlayback();
    }
}
