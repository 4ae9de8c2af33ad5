// Stand-in for Fabric API's data generator: makes the mod's (empty) pack.
package net.fabricmc.fabric.api.datagen.v1;

import standin.Game;

public class FabricDataGenerator {
    /**
     * Returns nothing; Fabric API's version returns a Pack for providers.
     */
    public void createPack() {
        Game.print("[datagen] pack created");
    }
}
