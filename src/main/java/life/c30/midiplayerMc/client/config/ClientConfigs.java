/*
 * Returns the live client config; AutoConfig registration must have happened at client init first.
 */
package life.c30.midiplayerMc.client.config;

import me.shedaniel.autoconfig.AutoConfig;

public class ClientConfigs {
    public static ClientConfig getClientConfig() {
        return AutoConfig.getConfigHolder(ClientConfig.class).getConfig();
    }
}
