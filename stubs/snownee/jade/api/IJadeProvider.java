// Stand-in for Jade's provider base.
package snownee.jade.api;

import net.minecraft.resources.Identifier;

public interface IJadeProvider {
    Identifier getUid();
}
