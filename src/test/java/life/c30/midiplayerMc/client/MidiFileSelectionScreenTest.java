/*
 * Drives the MIDI file selection screen, opened with the L key, through clicks, a double click,
 * the wheel and typed paths. Each test checks the drawn frame lines and the chat line that reports
 * a load. All tests share one game and one temporary home folder filled once in start; user.home
 * points there, so the screen lists that folder. close runs after each test, so the next one
 * begins with no screen open and nothing playing.
 */
package life.c30.midiplayerMc.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import standin.Game;
import standin.Play;

class MidiFileSelectionScreenTest {
    // list rows start at y 94, 16 pixels each (.., Alpha, many, songs, beta, zeta); the Load button is at (20, 300), Cancel at (230, 300), Return at (405, 68)
    static final int[] NOTE = {1, 0x90, 60, 127, 0x87, 0x3F, 0x80, 60, 0};
    @TempDir
    static Path home;
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        game = Play.start(null);
        System.setProperty("user.home", home.toString());
        Files.createDirectories(home.resolve("songs"));
        Files.createDirectories(home.resolve("Alpha"));
        Play.midi(home, "zeta.mid", 96, NOTE);
        Play.midi(home, "beta.midi", 480, NOTE);
        Files.writeString(home.resolve("readme.txt"), "not listed");
        Files.writeString(home.resolve("fake.mid"), "not midi");
        Play.midi(home.resolve("songs"), "tune.mid", 96, NOTE);
        Path many = Files.createDirectories(home.resolve("many"));
        for (int i = 10; i < 30; i++) {
            Play.midi(many, "n" + i + ".mid", 96, NOTE);
        }
    }

    @AfterEach
    void close() {
        Minecraft.getInstance().gui.setScreen(null);
        MidiPlayer.stopPlayback();
    }

    static List<String> frameWhen(String text) {
        // The one-element array keeps the last frame because the lambda cannot assign a local;
        // IOException is rethrown unchecked because the condition cannot throw a checked
        // exception.
        List<String>[] frame = new List[1];
        assertTrue(game.runUntil(() -> {
            try {
                frame[0] = Play.frame();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return frame[0].stream().anyMatch(l -> l.contains(text));
        }, 3000), "no '" + text + "' drawn");
        return frame[0];
    }

    static void open() {
        Play.run("key L");
        // ".." heads every listing, so its row means the screen is open.
        frameWhen("📁 ..");
    }

    @Test
    void keyLOpensTheListWhereAClickSelectsOpensAndADoubleClickPlays() throws Exception {
        open();
        List<String> frame = frameWhen("📁 ..");
        // Folders come first in their own colour, then files without their extension; fake.mid is
        // absent even though its name ends in .mid.
        assertEquals(List.of("text 25 98 FFAAAAFF 📁 ..", "text 25 114 FFFFFF88 📁 Alpha", "text 25 130 FFFFFF88 📁 many",
                "text 25 146 FFFFFF88 📁 songs", "text 25 162 FFFFFFFF 🎵 beta", "text 25 178 FFFFFFFF 🎵 zeta"),
                frame.stream().filter(l -> l.startsWith("text 25 ")).toList());
        assertTrue(frame.containsAll(List.of("text 272 15 FFFFFFFF Select MIDI File", "text 34 48 FFFFFFFF /",
                "text 24 74 FFE0E0E0 " + home, "text 108 306 FFA0A0A0 Load")));

        // (166 - 94) / 16 = 4, and with .. as row 0, row 4 is beta.
        Play.run("click 30 166");
        frame = frameWhen("File: beta");
        // 35 B is the 14-byte header, the 8-byte chunk header, 9 event bytes and the 4-byte end
        // that Play.midi writes; Load turns white once a file is selected.
        assertTrue(frame.containsAll(List.of("text 420 106 FFFFFFFF Format: Format 1 (Multi Track)", "text 420 118 FFFFFFFF Tracks: 1",
                "text 420 130 FFFFFFFF Division: 480", "text 420 142 FFFFFFFF Size: 35 B", "text 108 306 FFFFFFFF Load")));

        // Row 3 is songs; a single click on a folder opens it.
        Play.run("click 30 150");
        frameWhen("🎵 tune");
        Play.run("click 430 75");
        frameWhen("📁 songs");

        Play.run("click 30 150");
        frameWhen("🎵 tune");
        int mark = Play.mark();
        // In songs, row 1 is tune; a double click loads it and closes the screen.
        Play.run("click 30 118 double");
        Play.await(mark, "[chat] MIDIファイルを読み込みました: tune.mid");
        assertNull(Minecraft.getInstance().gui.screen());
        assertTrue(MidiPlayer.isPlaying());
    }

    @Test
    void loadPlaysTheSelectedFileCancelClosesAndTheWheelScrolls() throws Exception {
        open();
        // Row 5 is zeta; the click at 30 305 then hits Load.
        Play.run("click 30 182");
        frameWhen("File: zeta");
        int mark = Play.mark();
        Play.run("click 30 305");
        Play.await(mark, "[chat] MIDIファイルを読み込みました: zeta.mid");
        assertNull(Minecraft.getInstance().gui.screen());

        open();
        Play.run("click 30 134");
        frameWhen("🎵 n10");
        // One notch down moves three rows, so .., n10 and n11 leave and n12 comes first.
        Play.run("scroll 100 150 -1");
        assertTrue(Play.frame().contains("text 25 98 FFFFFFFF 🎵 n12"));
        Play.run("click 260 305");
        assertNull(Minecraft.getInstance().gui.screen());
    }

    @Test
    void typedPathsOpenFoldersPlayFilesAndNameWrongOnes() throws Exception {
        open();
        // Focuses the path field, which holds the current folder, so typed text is appended to it.
        Play.run("click 100 75");
        Play.run("type /songs");
        Play.run("key ENTER");
        frameWhen("🎵 tune");

        Play.run("type /tune.mid");
        frameWhen("text 108 306 FFFFFFFF Load");
        int mark = Play.mark();
        Play.run("key ENTER");
        Play.await(mark, "[chat] MIDIファイルを読み込みました: tune.mid");
        assertNull(Minecraft.getInstance().gui.screen());

        open();
        Play.run("click 100 75");
        Play.run("type /readme.txt");
        Play.run("key ENTER");
        // An existing file without a .mid or .midi name is refused with a red line under the list.
        assertTrue(Play.frame().contains("text 20 326 FFFF5555 MIDIファイル(.mid/.midi)ではありません: readme.txt"));
        // Dropping the final t names a path that does not exist.
        Play.run("key BACKSPACE");
        Play.run("key ENTER");
        assertTrue(Play.frame().contains("text 20 326 FFFF5555 パスが見つかりません: " + home + "/readme.tx"));
        // Nine backspaces remove readme.tx, leaving the folder path and its slash.
        for (int i = 0; i < 9; i++) {
            Play.run("key BACKSPACE");
        }
        Play.run("type fake.mid");
        mark = Play.mark();
        // fake.mid passes the name check but not the read, so the failure shows in chat.
        Play.run("key ENTER");
        Play.await(mark, "[chat] error: MIDIファイルの読み込みに失敗しました");
    }
}
