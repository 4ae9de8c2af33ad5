// Stand-in for Jade's plugin config.
package snownee.jade.api.config;

public interface IPluginConfig {
}
