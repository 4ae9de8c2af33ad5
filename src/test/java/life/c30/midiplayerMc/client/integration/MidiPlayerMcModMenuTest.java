/*
 * Drives the settings screen: edits three fields, saves, and checks both ClientConfigs and the
 * written TOML file; a second test runs the datagen command.
 */
package life.c30.midiplayerMc.client.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import life.c30.midiplayerMc.client.config.ClientConfigs;
import net.minecraft.client.Minecraft;
import standin.Play;

class MidiPlayerMcModMenuTest {
    @Test
    void settingsScreenSavesTheTypedValuesAndKeepsThoseThatDoNotParse() throws Exception {
        Play.start(null);
        Play.run("config");
        assertTrue(Play.frame().containsAll(List.of("text 160 46 FFFFFFFF polyphony", "text 324 46 FFE0E0E0 255",
                "text 160 70 FFFFFFFF max_notes_per_frame", "text 324 70 FFE0E0E0 64", "text 324 94 FFE0E0E0 true")));
        Play.run("click 330 45");
        for (int i = 0; i < 3; i++) {
            // Three backspaces clear 255.
            Play.run("key BACKSPACE");
        }
        Play.run("type 16");
        Play.run("click 330 69");
        // abc is typed into the field holding 64 without clearing it, so the text no longer parses
        // as a number and the saved value stays 64.
        Play.run("type abc");
        Play.run("click 330 93");
        for (int i = 0; i < 4; i++) {
            // Four backspaces clear true.
            Play.run("key BACKSPACE");
        }
        Play.run("type false");
        // This click saves the values and closes the screen.
        Play.run("click 320 340");

        assertNull(Minecraft.getInstance().gui.screen());
        assertEquals(16, ClientConfigs.getClientConfig().polyphony);
        assertEquals(64, ClientConfigs.getClientConfig().max_notes_per_frame);
        assertEquals(false, ClientConfigs.getClientConfig().keyboard);
        String file = Files.readString(Path.of("config", "midiplayer_mc_client.toml"));
        assertTrue(file.contains("polyphony = 16") && file.contains("max_notes_per_frame = 64") && file.contains("keyboard = false"), file);
    }

    @Test
    void datagenCreatesThePack() throws Exception {
        Play.start(null);
        assertEquals(List.of("[datagen] pack created"), Play.run("datagen"));
    }
}
