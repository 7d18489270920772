// Stand-in for the game's net.minecraft.world.entity.EquipmentSlot: only what the mod and the stand-in host call.
package net.minecraft.world.entity;

/** Where an entity wears an item. */
public enum EquipmentSlot {
    HEAD, CHEST, BODY
}
