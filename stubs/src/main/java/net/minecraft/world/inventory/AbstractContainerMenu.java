// Stand-in for the game's net.minecraft.world.inventory.AbstractContainerMenu: only what the mod and the stand-in host call.
package net.minecraft.world.inventory;

/** A player's open menu; there is no client to sync here. */
public class AbstractContainerMenu {
    public void broadcastChanges() {
    }
}
