// Stand-in for the game's net.minecraft.core.particles.ParticleTypes: only what the mod and the stand-in host call.
package net.minecraft.core.particles;

public final class ParticleTypes {
    private ParticleTypes() {}

    public static final SimpleParticleType CLOUD = new SimpleParticleType();
    public static final SimpleParticleType FIREWORK = new SimpleParticleType();
}
