// Stand-in for the game's net.minecraft.world.entity.EntityType: only what the mod and the stand-in host call.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** An entity kind that makes new entities; registered into BuiltInRegistries.ENTITY_TYPE. */
public class EntityType<T extends Entity> {
    public static final EntityType<Horse> HORSE = register("horse", new EntityType<>(Horse::new));
    public static final EntityType<Villager> VILLAGER = register("villager", new EntityType<>(Villager::new));
    /** Players are made by the server, never by this type. */
    public static final EntityType<Player> PLAYER = register("player", new EntityType<Player>((type, level) -> null));

    private final EntityFactory<T> factory;

    public EntityType(EntityFactory<T> factory) {
        this.factory = factory;
    }

    /** A new entity, not yet in the level, with its UUID already set; null when this type cannot make one. */
    public T create(Level level) {
        return factory.create(this, level);
    }

    @Override
    public String toString() {
        return "EntityType{" + BuiltInRegistries.ENTITY_TYPE.getKey(this) + "}";
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityType<T> type) {
        return BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(name), type);
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
