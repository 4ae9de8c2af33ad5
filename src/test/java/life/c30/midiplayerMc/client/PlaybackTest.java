/*
 * Tests /midi commands and keys against playback through the sound manager: loading, refusing bad
 * paths, pause, resume, stop and restart, the natural end, channel disabling, tab completion,
 * pitch bend ranges, tempo changes, seeking, replacing a playing file and the per-frame note
 * budget. Each test marks Play's output, sends a line and waits with Play.await for a sound or
 * chat line. All tests share one game, so stop ends playback after each test and settings changed
 * in a test are put back in finally blocks.
 */
package life.c30.midiplayerMc.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import life.c30.midiplayerMc.client.config.ClientConfigs;
import standin.Game;
import standin.Play;

class PlaybackTest {
    @TempDir
    static Path dir;
    static Game game;
    // tempo 120 BPM; C4 on, E4 on by running status, C4 off by velocity 0, E4 off, then a drum note on channel 9
    static final int[] SONG = {0, 0xFF, 0x51, 3, 0x07, 0xA1, 0x20, 5, 0x90, 60, 100, 0, 64, 100, 20, 60, 0, 0, 0x80, 64, 0,
            0, 0x99, 36, 110, 20, 0x89, 36, 0};
    // a note held for 960 ticks (5 s at 120 BPM)
    static final int[] LONG = {1, 0x90, 60, 127, 0x87, 0x3F, 0x80, 60, 0};

    @BeforeAll
    static void start() throws Exception {
        game = Play.start(null);
    }

    @AfterEach
    void stop() {
        // Stopping here keeps a file that is still playing from printing sound lines into the next
        // test's output.
        MidiPlayer.stopPlayback();
    }

    @Test
    void loadPlaysTheFileThroughTheSoundManager() throws Exception {
        Path song = Play.midi(dir, "song.mid", 96, SONG);
        int mark = Play.mark();
        Play.run("/midi load " + song);
        // The drum note is the last one, so once it appears all earlier lines have been printed.
        List<String> lines = Play.await(mark, "play midiplayer_mc:drum.36");
        assertTrue(lines.containsAll(List.of("[chat] MIDIファイルを読み込みました: " + song, "[chat] 再生を開始しました",
                "[sound] play midiplayer_mc:mpp.60 pitch 1.00 volume 0.74", "[sound] play midiplayer_mc:mpp.64 pitch 1.00 volume 0.74",
                "[sound] stop midiplayer_mc:mpp.60", "[sound] stop midiplayer_mc:mpp.64")), lines.toString());
    }

    @Test
    void loadRefusesMissingAndNonMidiFilesAndReadsQuotedPaths() throws Exception {
        Path text = Files.writeString(dir.resolve("notes.mid"), "not a midi file");
        int mark = Play.mark();
        Play.run("/midi load " + text);
        // The chat error names the path given; a file with a .mid name but text content fails the
        // same way as a missing file.
        assertTrue(Play.await(mark, "error").contains("[chat] error: MIDIファイルの読み込みに失敗しました: " + text));
        mark = Play.mark();
        Play.run("/midi load " + dir.resolve("missing.mid"));
        assertTrue(Play.await(mark, "error").contains("[chat] error: MIDIファイルの読み込みに失敗しました: " + dir.resolve("missing.mid")));

        Files.createDirectories(dir.resolve("my songs"));
        Path spaced = Play.midi(dir, "my songs/a b.mid", 96, LONG);
        mark = Play.mark();
        // Quoting keeps the space in the path, and the stored path has the quotes removed.
        Play.run("/midi load \"" + spaced + "\"");
        Play.await(mark, "play midiplayer_mc:mpp.60");
        assertEquals(spaced.toString(), MidiPlayer.getCurrentMidiFilePath());
        // An empty quoted string passes the parser but is refused as a path by the command.
        assertEquals(List.of("[chat] error: 無効なファイルパスです"), Play.run("/midi load \"\""));
        // A quote without its end fails in the parser before the command runs.
        assertEquals(List.of("[chat] error: Unclosed quoted string"), Play.run("/midi load \"" + spaced));
    }

    @Test
    void pausePlayAndStopEachSayWhatTheyDid() throws Exception {
        int mark = Play.mark();
        Play.run("/midi load " + Play.midi(dir, "long.mid", 96, LONG));
        Play.await(mark, "play midiplayer_mc:mpp.60");
        assertEquals(List.of("[chat] 再生を一時停止しました"), Play.run("/midi pause"));
        // A paused file counts as not playing, so a second pause is an error.
        assertEquals(List.of("[chat] error: 再生中のMIDIファイルがありません"), Play.run("/midi pause"));
        assertEquals(List.of("[chat] 再生を再開しました"), Play.run("/midi play"));
        assertTrue(Play.run("/midi stop").contains("[chat] 再生を停止しました"));
        assertEquals(List.of("[chat] error: 再生中のMIDIファイルがありません"), Play.run("/midi stop"));
        // after a stop, play starts the loaded file again from the start
        mark = Play.mark();
        assertEquals(List.of("[chat] 再生を開始しました"), Play.run("/midi play"));
        Play.await(mark, "play midiplayer_mc:mpp.60");
    }

    @Test
    void playbackEndsByItselfAndPlayStartsItAgain() throws Exception {
        int mark = Play.mark();
        Play.run("/midi load " + Play.midi(dir, "song.mid", 96, SONG));
        Play.await(mark, "play midiplayer_mc:drum.36");
        // SONG is short, so playback ends within the limit, after which play starts it again.
        assertTrue(game.runUntil(() -> !MidiPlayer.isPlaying(), 5000));
        mark = Play.mark();
        Play.run("/midi play");
        Play.await(mark, "play midiplayer_mc:mpp.60");
    }

    @Test
    void keysPAndOPauseResumeStartAndStop() throws Exception {
        int mark = Play.mark();
        Play.run("/midi load " + Play.midi(dir, "long.mid", 96, LONG));
        Play.await(mark, "play midiplayer_mc:mpp.60");
        // P toggles pause and resume while a file plays, O stops it, and P after a stop starts the
        // loaded file again.
        Play.run("key P");
        assertTrue(game.runUntil(MidiPlayer::isPaused, 1000));
        Play.run("key P");
        assertTrue(game.runUntil(() -> !MidiPlayer.isPaused(), 1000));
        Play.run("key O");
        assertTrue(game.runUntil(() -> !MidiPlayer.isPlaying(), 2000));
        mark = Play.mark();
        Play.run("key P");
        Play.await(mark, "play midiplayer_mc:mpp.60");
    }

    @Test
    void disabledChannelsPlayNoNotesAndChannelsStopAt15() throws Exception {
        Path two = Play.midi(dir, "two.mid", 96, new int[] {1, 0x90, 60, 127, 20, 0x80, 60, 0},
                new int[] {1, 0x91, 62, 127, 20, 0x81, 62, 0});
        // The disabled channel would outlive this test in the shared game, so the finally block
        // enables it again even when an assertion fails.
        assertEquals(List.of("[chat] MIDIチャンネル 1 を無効にしました"), Play.run("/midi channel 1 disable"));
        try {
            int mark = Play.mark();
            Play.run("/midi load " + two);
            // Waiting for the first track's note to stop gives the second track time to sound;
            // none of its mpp.62 lines may appear.
            List<String> lines = Play.await(mark, "stop midiplayer_mc:mpp.60");
            assertFalse(lines.stream().anyMatch(l -> l.contains("mpp.62")), lines.toString());
        } finally {
            Play.run("/midi channel 1 enable");
        }
        // Channels run from 0 to 15, so 16 is refused by the number argument's bound.
        assertEquals(List.of("[chat] error: Integer must not be more than 15, found 16"), Play.run("/midi channel 16 disable"));
        // Only enable and disable may follow the channel number.
        assertEquals(List.of("[chat] error: Unknown or incomplete command"), Play.run("/midi channel 3 mute"));
    }

    @Test
    void tabCompletionOffersTheMidiFilesOfTheTypedFolder() throws Exception {
        Path folder = Files.createDirectories(dir.resolve("tab"));
        Play.midi(folder, "b.midi", 96, LONG);
        Play.midi(folder, "a.mid", 96, LONG);
        Files.writeString(folder.resolve("c.txt"), "text");
        // Only .mid and .midi files are offered, in name order although b.midi was written first;
        // c.txt is left out.
        assertEquals(List.of("[suggest] " + folder.resolve("a.mid"), "[suggest] " + folder.resolve("b.midi")),
                Play.run("tab /midi load " + folder + "/"));
        // Text after the folder filters the files by prefix.
        assertEquals(List.of("[suggest] " + folder.resolve("b.midi")), Play.run("tab /midi load " + folder + "/b"));
        assertEquals(List.of("[suggest] load"), Play.run("tab /midi lo"));
    }

    @Test
    void pitchBendUsesTheRpnZeroRangeOfItsChannel() throws Exception {
        // channel 0: RPN 0 sets the range to 12 semitones; channel 1 keeps 2; both bend up by half
        Path bend = Play.midi(dir, "bend.mid", 96,
                new int[] {0, 0xB0, 101, 0, 0, 100, 0, 0, 6, 12, 0, 0xE0, 0, 0x60, 5, 0x90, 60, 127, 20, 0x80, 60, 0},
                new int[] {0, 0xE1, 0, 0x60, 5, 0x91, 62, 127, 20, 0x81, 62, 0});
        int mark = Play.mark();
        Play.run("/midi load " + bend);
        List<String> lines = Play.await(mark, "stop midiplayer_mc:mpp.62");
        // Channel 0 bends 6 of its 12 semitones, and 2 to the power 6/12 is about 1.41; channel 1
        // bends 1 of 2, and 2 to the power 1/12 is about 1.06.
        assertTrue(lines.contains("[sound] play midiplayer_mc:mpp.60 pitch 1.41 volume 1.00"), lines.toString());
        assertTrue(lines.contains("[sound] play midiplayer_mc:mpp.62 pitch 1.06 volume 1.00"), lines.toString());
    }

    @Test
    void tempoChangesChangeTheSpeed() throws Exception {
        // 960 ticks: 5 s at the default tempo, 0.6 s at 60000 µs a quarter note
        Path fast = Play.midi(dir, "fast.mid", 96, new int[] {10, 0xFF, 0x51, 3, 0x00, 0xEA, 0x60, 1, 0x90, 60, 127,
                0x87, 0x35, 0x80, 60, 0});
        int mark = Play.mark();
        Play.run("/midi load " + fast);
        Play.await(mark, "play midiplayer_mc:mpp.60");
        // The tempo is held in microseconds per quarter note.
        assertEquals(60000, MidiPlayer.getCurrentTempo());
        // 960 ticks at division 96 are 10 quarter notes: 10 × 0.5 s = 5 s at the default 120 BPM,
        // but 10 × 0.06 s = 0.6 s here, so ending within 3000 shows that the change took effect.
        assertTrue(game.runUntil(() -> !MidiPlayer.isPlaying(), 3000));
    }

    @Test
    void seekToMovesThePositionWhilePlaying() throws Exception {
        // a note held for 2097151 ticks, at some 57 ticks a millisecond
        int mark = Play.mark();
        // Division 0x7000 is 28672 ticks a quarter note, and at 120 BPM a quarter lasts 500 ms, so
        // about 57 ticks pass each millisecond.
        Play.run("/midi load " + Play.midi(dir, "fine.mid", 0x7000, new int[] {1, 0x90, 60, 127, 0xFF, 0xFF, 0x7F, 0x80, 60, 0}));
        Play.await(mark, "play midiplayer_mc:mpp.60");
        // seeks made while the playback thread runs each land where they were asked
        long end = System.currentTimeMillis() + 2000;
        for (int i = 0; System.currentTimeMillis() < end; i++) {
            // Targets alternate between 0 and 1000000; the upper bound allows 500000 ticks, some
            // 8.7 s, of movement before the read.
            long target = i % 2 * 1000000;
            MidiPlayer.seekTo(target);
            long tick = MidiPlayer.getCurrentTick();
            assertTrue(tick >= target && tick < target + 500000, "seek " + i + ": tick " + tick);
        }
        // A target past the end must be held at the total tick count.
        MidiPlayer.seekTo(5000000);
        assertTrue(MidiPlayer.getCurrentTick() <= MidiPlayer.getTotalTicks());
        game.runFor(50); // plays the notes the seeks queued, before the next test
    }

    @Test
    void loadingAnotherFileLeavesTheSongPlayingUntilTheNewOneStarts() throws Exception {
        Path first = Play.midi(dir, "long.mid", 96, LONG);
        int mark = Play.mark();
        Play.run("/midi load " + first);
        Play.await(mark, "play midiplayer_mc:mpp.60");
        mark = Play.mark();
        Play.run("/midi load " + Play.midi(dir, "song.mid", 96, SONG));
        // the file is read off the main thread; the game starts it at its next frame
        Thread.sleep(300);
        assertTrue(MidiPlayer.isPlaying());
        // The old file's path stays current until the new one starts.
        assertEquals(first.toString(), MidiPlayer.getCurrentMidiFilePath());
        Play.await(mark, "play midiplayer_mc:drum.36");
    }

    @Test
    void notesPerFrameBudgetDropsTheRestOfAFlush() throws Exception {
        Path chord = Play.midi(dir, "chord.mid", 96, new int[] {1, 0x90, 60, 127, 0, 64, 127, 0, 67, 127, 40, 0x80, 60, 0});
        // A budget of one note per frame lets only one of the chord's three notes play; the rest
        // of that flush is dropped.
        ClientConfigs.getClientConfig().max_notes_per_frame = 1;
        try {
            int mark = Play.mark();
            Play.run("/midi load " + chord);
            Play.await(mark, "[sound] play");
            game.runUntil(() -> !MidiPlayer.isPlaying(), 5000);
            assertEquals(1, Play.since(mark).stream().filter(l -> l.startsWith("[sound] play")).count(), Play.since(mark).toString());
        } finally {
            // 64 is the default, as ConfigFileTest expects when the settings file leaves it out.
            ClientConfigs.getClientConfig().max_notes_per_frame = 64;
        }
    }
}
