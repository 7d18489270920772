package com.zalletec.rangesgamble;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Item-as-money: the casino currency is a configured item instead of Range's Economy. The player's
 * whole inventory IS the wallet (it is what {@link EconomyBridge#wallet} returns), so "taking a
 * bet" removes items, "paying out" adds them, and there is no bank or cap.
 *
 * <p>Only ever reached through {@link EconomyBridge}, which dispatches here when
 * {@code currency.mode} resolves to ITEM.
 */
public final class ItemCurrency {
    private ItemCurrency() {}

    /**
     * This is not reset, so a bad item id is logged only once per server run.
     */
    private static boolean warned;

    /** The configured currency item; AIR (empty id / unknown id) falls back to emerald so a typo can't brick money. */
    public static Item item() {
        // Read on every call, so a config change applies to the next bet or payout.
        ResourceLocation id = ResourceLocation.tryParse(Config.CURRENCY_ITEM.get());
        Item it = id == null ? Items.AIR : BuiltInRegistries.ITEM.getOptional(id).orElse(Items.AIR);
        if (it == Items.AIR) {
            if (!warned) {
                warned = true;
                RangesGamble.LOGGER.error("currency.item '{}' is not a valid item - using minecraft:emerald", Config.CURRENCY_ITEM.get());
            }
            return Items.EMERALD;
        }
        return it;
    }

    /** Label shown in GUIs: the configured name, else the item's own name. */
    public static String label() {
        String n = Config.CURRENCY_NAME.get().trim();
        return n.isEmpty() ? item().getDescription().getString() : n;
    }

    /** Total units carried. */
    public static long count(ServerPlayer p) {
        // Counts every inventory slot into a long, so a large total cannot overflow an int.
        Item it = item();
        long n = 0;
        Inventory inv = p.getInventory();
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(it)) n += s.getCount();
        }
        return n;
    }

    public static long wallet(MinecraftServer s, UUID id) {
        ServerPlayer p = s.getPlayerList().getPlayer(id);
        return p == null ? 0 : count(p);
    }

    public static boolean take(MinecraftServer s, UUID id, long amount) {
        ServerPlayer p = s.getPlayerList().getPlayer(id);
        // The total is checked before anything is removed, so a take removes the full amount or
        // nothing. An offline player can never be charged.
        if (p == null || count(p) < amount) return false;
        Item it = item();
        long left = amount;
        Inventory inv = p.getInventory();
        for (int i = 0; i < inv.getContainerSize() && left > 0; i++) {
            ItemStack st = inv.getItem(i);
            if (st.is(it)) {
                // The cast cannot overflow, since the value is bounded by the stack's own count.
                int t = (int) Math.min(left, st.getCount());
                st.shrink(t);
                left -= t;
            }
        }
        // Pushes the shrunk slots to the client's open menu.
        p.containerMenu.broadcastChanges();
        return true;
    }

    /** Pays out as items; always returns 0. An offline winner has it queued (see {@link #deliverPending}). */
    public static long give(MinecraftServer s, UUID id, long amount) {
        if (amount <= 0) return 0;
        ServerPlayer p = s.getPlayerList().getPlayer(id);
        if (p == null) {
            // Merged into any amount already owed and persisted in GambleData.pending, so repeated
            // offline wins add up and survive a restart.
            addPending(s, id, amount);
            return 0; // delivered on reconnect
        }
        deliver(p, amount);
        return 0;
    }

    private static void deliver(ServerPlayer p, long amount) {
        Item it = item();
        // Payouts are split into full stacks. For example, 130 emeralds with a stack size of 64
        // arrive as 64, 64 and 2.
        int max = new ItemStack(it).getMaxStackSize();
        boolean dropped = false;
        long left = amount;
        while (left > 0) {
            int n = (int) Math.min(left, max);
            ItemStack st = new ItemStack(it, n);
            // add() shrinks the stack by whatever fits, so what is left afterwards is the
            // overflow.
            p.getInventory().add(st);
            if (!st.isEmpty()) {
                p.drop(st, false); // inventory overflow lands at the feet, never vanishes
                dropped = true;
            }
            left -= n;
        }
        p.containerMenu.broadcastChanges();
        if (dropped) {
            p.sendSystemMessage(Component.literal("§6[Casino] §eYour inventory was full - the rest of your winnings were dropped at your feet."));
        }
    }

    private static void addPending(MinecraftServer s, UUID id, long amount) {
        GambleData d = GambleData.get(s);
        d.pending.merge(id, amount, Long::sum);
        d.setDirty();
    }

    /** Hands over whatever was owed while the player was offline. */
    public static void deliverPending(ServerPlayer p) {
        MinecraftServer s = p.getServer();
        if (s == null) return;
        GambleData d = GambleData.get(s);
        // The debt is removed and marked dirty before delivery, so it is handed over only once.
        // Entries of zero or less are discarded without a message.
        Long owed = d.pending.remove(p.getUUID());
        if (owed == null || owed <= 0) return;
        d.setDirty();
        deliver(p, owed);
        p.sendSystemMessage(Component.literal("§6[Casino] §eYou received " + owed + " " + label() + " owed from the casino."));
    }
}
