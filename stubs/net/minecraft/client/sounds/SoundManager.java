// Stand-in for Minecraft's client sound manager: plays and stops print one line each; an event missing from its sounds.json is refused with a warning.
package net.minecraft.client.sounds;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.Identifier;

import standin.Game;

public class SoundManager {
    private final Map<String, Set<String>> events = new HashMap<>();

    /**
     * Nothing is heard here: a known event only prints a line, where Minecraft's sound manager
     * plays it through its sound engine.
     */
    public void play(SimpleSoundInstance sound) {
        Identifier id = sound.sound().location();
        if (!events.computeIfAbsent(id.namespace(), SoundManager::load).contains(id.path())) {
            Game.print("[sound] WARN Unable to play unknown soundEvent: " + id);
            return;
        }
        Game.print(String.format(Locale.ROOT, "[sound] play %s pitch %.2f volume %.2f", id, sound.pitch(), sound.volume()));
    }

    public void stop(SimpleSoundInstance sound) {
        Game.print("[sound] stop " + sound.sound().location());
    }

    private static Set<String> load(String namespace) {
        try (InputStream in = SoundManager.class.getResourceAsStream("/assets/" + namespace + "/sounds.json")) {
            if (in == null) {
                return Set.of();
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return json.keySet();
        } catch (Exception e) {
            return Set.of();
        }
    }
}
