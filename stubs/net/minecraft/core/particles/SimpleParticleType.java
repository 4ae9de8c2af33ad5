// Stand-in for Minecraft's particle types.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public record SimpleParticleType(Identifier id) {
}
