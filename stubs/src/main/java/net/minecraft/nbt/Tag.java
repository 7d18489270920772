// Stand-in for the game's net.minecraft.nbt.Tag: only what the mod and the stand-in host call.
package net.minecraft.nbt;

public interface Tag {
    int TAG_COMPOUND = 10;
}
