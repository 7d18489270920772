// Stand-in for the game's net.minecraft.world.entity.npc.Villager: only what the mod and the stand-in host call.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** A villager: the default jockey. */
public class Villager extends Mob {
    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }
}
