// Stand-in for the game's net.minecraft.world.level.material.FluidState: only what the mod and the stand-in host call.
package net.minecraft.world.level.material;

/** The fluid in a block; there are no fluids here, so every state is empty. */
public final class FluidState {
    public boolean isEmpty() {
        return true;
    }
}
