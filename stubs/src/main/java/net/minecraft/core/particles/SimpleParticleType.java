// Stand-in for the game's net.minecraft.core.particles.SimpleParticleType: only what the mod and the stand-in host call.
package net.minecraft.core.particles;

public final class SimpleParticleType implements ParticleOptions {
    SimpleParticleType() {}
}
