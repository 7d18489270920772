// Stand-in for the game's net.minecraft.world.level.block.SoundType: only what the mod and the stand-in host call.
package net.minecraft.world.level.block;

/** The sounds a block makes; sounds do nothing here. */
public final class SoundType {
    public static final SoundType WOOD = new SoundType();
    public static final SoundType METAL = new SoundType();
    public static final SoundType WOOL = new SoundType();

    private SoundType() {
    }
}
