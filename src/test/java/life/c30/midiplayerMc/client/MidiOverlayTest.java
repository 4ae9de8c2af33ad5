package life.c30.midiplayerMc.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Game;
import standin.Play;

class MidiOverlayTest {
    @TempDir
    Path dir;

    @Test
    void overlayShowsThePlayingFileKeyboardAndPitchBendAndKeyIHidesIt() throws Exception {
        Game game = Play.start(null);
        // With nothing playing, the HUD draws nothing.
        assertEquals(List.of(), Play.frame());
        // channel 3 bends up and holds C4 for 5 s
        Path file = Play.midi(dir, "long.mid", 96, new int[] {0, 0xE3, 0, 0x60, 1, 0x93, 60, 127, 0x87, 0x3F, 0x83, 60, 0});
        int mark = Play.mark();
        Play.run("/midi load " + file);
        Play.await(mark, "play midiplayer_mc:mpp.60");
        // Lets the note sound for a while so the bend history has points to draw.
        game.runFor(300);
        List<String> frame = Play.frame();
        assertTrue(frame.containsAll(List.of("text 10 10 FFFFFFFF §l§6MIDI Player", "text 10 22 FFFFFFFF §r§fFile: §elong.mid",
                "text 10 46 FFFFFFFF §fTempo: §e120.0 §fBPM", "text 10 58 FFFFFFFF §fStatus: §a▶ Playing",
                "fill 10 89 610 116 FF333333", "fill 290 89 298 114 FFFF5555", "text 15 131 FFFFFFFF §lPitch Bend History")));
        // The current tick depends on timing, so only the total of 960 is fixed.
        assertTrue(frame.stream().anyMatch(l -> l.matches("text 10 34 FFFFFFFF §fPosition: §e\\d+§f/§e960 .*")));
        // the bend graph draws channel 3's line above the centre line
        assertTrue(frame.stream().anyMatch(l -> l.matches("fill \\d+ 1[5-6]\\d \\d+ \\d+ FFFF5555")));

        Play.run("/midi pause");
        assertTrue(Play.frame().contains("text 10 58 FFFFFFFF §fStatus: §c■ Paused"));

        mark = Play.mark();
        Play.run("key I");
        Play.await(mark, "[chat] オーバーレイを非表示にしました");
        assertEquals(List.of(), Play.frame());
        Play.run("key I");
        // Reuses the first mark; the show message differs from the hide message, so the earlier
        // line cannot satisfy this wait.
        Play.await(mark, "[chat] オーバーレイを表示しました");
        assertTrue(Play.frame().contains("text 10 10 FFFFFFFF §l§6MIDI Player"));
    }
}
