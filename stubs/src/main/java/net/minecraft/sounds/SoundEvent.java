// Stand-in for the game's net.minecraft.sounds.SoundEvent: only what the mod and the stand-in host call.
package net.minecraft.sounds;

/** Type only: sounds do nothing here. */
public final class SoundEvent {
    SoundEvent() {}
}
