// Stand-in for the game's net.minecraft.world.entity.player.Player: only what the mod and the stand-in host call.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    public AbstractContainerMenu containerMenu = new AbstractContainerMenu();

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
    }

    /** A player's id is the one of its profile, stable across logins. */
    @Override
    public UUID getUUID() { return profile.getId(); }

    public GameProfile getGameProfile() { return profile; }

    public Inventory getInventory() { return inventory; }

    /** Puts the stack into the world at the player's feet; the argument is emptied. */
    public abstract void drop(ItemStack stack, boolean randomly);

    public abstract void displayClientMessage(Component message, boolean actionBar);
}
