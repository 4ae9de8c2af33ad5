package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class GameStartTest {
    @Test
    void startRunsTheMainAndClientEntrypoints() throws Exception {
        // Starts the game unless another test in this JVM already did.
        Play.start(null);
        // main: the block and its creative tab are registered
        assertEquals(List.of("[creative] MidiPlayer MC", "[creative]   midiplayer_mc:extended_note_block"), Play.run("creative"));
        // client: the /midi command is registered; nothing is loaded yet
        assertEquals(List.of("[chat] error: 再生中のMIDIファイルがありません"), Play.run("/midi stop"));
        assertEquals(List.of("[chat] error: 再生中のMIDIファイルがありません"), Play.run("/midi pause"));
        // Play with nothing loaded has its own message, unlike stop and pause.
        assertEquals(List.of("[chat] error: 再生可能なMIDIファイルがありません"), Play.run("/midi play"));
    }
}
