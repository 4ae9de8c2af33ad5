// Stand-in for Minecraft's ServerLevel: particles print one line each.
package net.minecraft.server.level;

import java.util.Locale;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.level.Level;

import standin.Game;

public class ServerLevel extends Level {
    public int sendParticles(SimpleParticleType type, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        Game.print(String.format(Locale.ROOT, "[world] particle %s at %.2f %.2f %.2f count %d speed %.3f",
                type.id(), x, y, z, count, speed));
        // Minecraft returns how many players received the particles, not count.
        return count;
    }
}
