// Stand-in for the game's net.minecraft.core.particles.ParticleOptions: only what the mod and the stand-in host call.
package net.minecraft.core.particles;

/** Type only: what ServerLevel.sendParticles takes. */
public interface ParticleOptions {
}
