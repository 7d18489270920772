// Stand-in for the game's net.minecraft.nbt.ListTag: only what the mod and the stand-in host call.
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class ListTag implements Tag {
    final List<Tag> tags = new ArrayList<>();

    public int size() { return tags.size(); }

    /** The compound at i, or an empty one when out of range or not a compound. */
    public CompoundTag getCompound(int i) {
        if (i >= 0 && i < tags.size() && tags.get(i) instanceof CompoundTag c) return c;
        return new CompoundTag();
    }

    public boolean add(Tag t) {
        return tags.add(t);
    }
}
