// Stand-in for the game's net.minecraft.core.HolderLookup: only what the mod and the stand-in host call.
package net.minecraft.core;

public interface HolderLookup {
    /** Type only: passed to SavedData (the stand-in host passes null). */
    interface Provider {
    }
}
