// Stand-in for the game's net.minecraft.sounds.SoundEvents: only what the mod and the stand-in host call.
package net.minecraft.sounds;

public final class SoundEvents {
    private SoundEvents() {}

    public static final SoundEvent HORSE_GALLOP = new SoundEvent();
    public static final SoundEvent PLAYER_LEVELUP = new SoundEvent();
}
