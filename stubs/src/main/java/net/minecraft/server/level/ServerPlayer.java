// Stand-in for the game's net.minecraft.server.level.ServerPlayer: a player on the stand-in server. What it
// receives is printed, one line each, as "[NAME channel] text", and kept in messages.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    public final List<String> messages = new ArrayList<>();
    public int permissionLevel;

    public ServerPlayer(ServerLevel level, GameProfile profile) {
        super(level, profile);
    }

    public String name() { return getGameProfile().getName(); }

    /** Prints what the player receives, without the § formatting codes, and keeps it. */
    public void show(String channel, String text) {
        String line = "[" + name() + " " + channel + "] " + text.replaceAll("§.", "");
        messages.add(line);
        MinecraftServer.out.println(line);
    }

    public void sendSystemMessage(Component message) { show("chat", message.getString()); }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        show(actionBar ? "action bar" : "chat", message.getString());
    }

    @Override
    public void drop(ItemStack stack, boolean randomly) {
        ((ServerLevel) level()).drops.add(new ServerLevel.Dropped(getX(), getY(), getZ(), new ItemStack(stack.getItem(), stack.getCount())));
        show("drop", stack.getCount() + " " + BuiltInRegistries.ITEM.getKey(stack.getItem()) + " at " + (int) Math.floor(getX())
                + ", " + (int) Math.floor(getY()) + ", " + (int) Math.floor(getZ()));
        stack.setCount(0);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(name(), permissionLevel, c -> show("chat", c.getString()));
    }

    /** Places the block as the player would: the block picks its state from the direction the player looks. */
    public boolean placeBlock(Block block, BlockPos pos) {
        BlockPlaceContext ctx = new BlockPlaceContext(this, pos, Direction.fromYRot(getYRot()));
        BlockState state = block.getStateForPlacement(ctx);
        return state != null && ((ServerLevel) level()).setBlock(pos, state, 3);
    }

    public boolean breakBlock(BlockPos pos) {
        return ((ServerLevel) level()).removeBlock(pos, false);
    }

    /** A right-click on the block with an empty hand. */
    public InteractionResult useBlock(BlockPos pos) {
        // useWithoutItem is called directly, and no PlayerInteractEvent.RightClickBlock is posted
        // first, as the game does.
        BlockState state = level().getBlockState(pos);
        return state.useWithoutItem(level(), this, new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5), Direction.UP, pos, false));
    }

    /** A right-click on an entity; returns the result, FAIL or the cancellation result when a listener cancelled it. */
    public InteractionResult interact(Entity target) {
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, target);
        NeoForge.EVENT_BUS.post(event);
        // When not cancelled, this gives PASS without calling the target's own interact, which the
        // game calls next.
        return event.isCanceled() ? event.getCancellationResult() : InteractionResult.PASS;
    }

    /** An attack on an entity; false when a listener cancelled it, so no damage is done. */
    public boolean attack(Entity target) {
        AttackEntityEvent event = new AttackEntityEvent(this, target);
        // Only the event is posted. The game goes on to hurt and knock back the target when the
        // event is not cancelled.
        NeoForge.EVENT_BUS.post(event);
        return !event.isCanceled();
    }

    public CompoundTag savePlayer() {
        CompoundTag tag = new CompoundTag();
        ListTag items = new ListTag();
        Inventory inv = getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            CompoundTag c = new CompoundTag();
            c.putString("id", s.isEmpty() ? "" : String.valueOf(BuiltInRegistries.ITEM.getKey(s.getItem())));
            c.putInt("count", s.isEmpty() ? 0 : s.getCount());
            items.add(c);
        }
        tag.put("Inventory", items);
        // Position and yaw share one string and pitch is dropped. The game stores Pos and Rotation
        // as number lists.
        tag.putString("Pos", getX() + " " + getY() + " " + getZ() + " " + getYRot());
        return tag;
    }

    public void loadPlayer(CompoundTag tag) {
        ListTag items = tag.getList("Inventory", Tag.TAG_COMPOUND);
        for (int i = 0; i < items.size() && i < getInventory().getContainerSize(); i++) {
            CompoundTag c = items.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(c.getString("id"));
            Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
            getInventory().setItem(i, item == null || c.getInt("count") <= 0 ? ItemStack.EMPTY : new ItemStack(item, c.getInt("count")));
        }
        String[] p = tag.getString("Pos").split(" ");
        if (p.length == 4) moveTo(Double.parseDouble(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]), Float.parseFloat(p[3]), 0);
    }
}
