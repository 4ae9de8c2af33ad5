// Stand-in for Minecraft's ParticleTypes.
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public final class ParticleTypes {
    public static final SimpleParticleType NOTE = new SimpleParticleType(Identifier.withDefaultNamespace("note"));
}
