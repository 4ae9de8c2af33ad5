/*
 * Client settings that AutoConfig saves and loads as TOML under the name midiplayer_mc_client; the
 * fields are public so AutoConfig can read and write them.
 */
package life.c30.midiplayerMc.client.config;

import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.annotation.Config;
import me.shedaniel.autoconfig.annotation.ConfigEntry;

@Config(name = "midiplayer_mc_client")
public class ClientConfig implements ConfigData {
    public int polyphony = 255;
    /**
     * Only this field declares bounds, from 1 to 1024; the others have no declared limits.
     */
    @ConfigEntry.BoundedDiscrete(min = 1, max = 1024)
    public int max_notes_per_frame = 64;
    public boolean keyboard = true;
    public boolean pitch_bend_graph = true;
}
