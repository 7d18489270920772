// Stand-in for the game's net.minecraft.world.entity.animal.horse.Horse: only what the mod and the stand-in host call.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** A horse; its coat "Variant" int goes through save/load. */
public class Horse extends Mob {
    private int variant;

    public Horse(EntityType<? extends Horse> type, Level level) {
        super(type, level);
    }

    @Override
    public CompoundTag saveWithoutId(CompoundTag tag) {
        super.saveWithoutId(tag);
        tag.putInt("Variant", variant);
        return tag;
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        if (tag.contains("Variant")) variant = tag.getInt("Variant");
    }
}
