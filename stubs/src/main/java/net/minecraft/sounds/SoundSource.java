// Stand-in for the game's net.minecraft.sounds.SoundSource: only what the mod and the stand-in host call.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, NEUTRAL, PLAYERS
}
