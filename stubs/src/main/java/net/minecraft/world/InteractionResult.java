// Stand-in for the game's net.minecraft.world.InteractionResult: only what the mod and the stand-in host call.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL
}
