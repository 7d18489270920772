/*
 * Tests emerald item mode, where casino money is emeralds carried in a player's inventory. Both
 * tests share one server, started lazily with ITEM mode and a roulette minimum bet of 1. Winnings
 * that do not fit in a full inventory are dropped at the player's feet. Money owed to a logged-out
 * or unknown player is added to GambleData.pending and paid at the next login.
 */
package com.zalletec.rangesgamble;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J14: emeralds as casino money (roulette chips from 1, so 1 on zero and 18 on each colour always return 36). */
class ItemCurrencyTest {
    /**
     * Static, so the one server started by host() keeps this directory for every test in the
     * class.
     */
    @TempDir static Path dir;
    static Host h;

    static Host host() {
        // Started only on the first call, so both tests share players, drops and pending entries.
        if (h == null) h = Host.start(dir, "[currency]\nmode = \"ITEM\"\n[roulette]\nminBet = 1\n");
        return h;
    }

    static long dropped() {
        long n = 0;
        // Sums the stack counts of everything dropped in the overworld; it reads the static h, so
        // host() must have run first.
        for (ServerLevel.Dropped d : h.server.overworld().drops) n += d.stack().getCount();
        return n;
    }

    @Test
    void refusedBetOverflowAtTheFeetAndWinningsQueuedForALoggedOutPlayer() {
        Host h = host();
        ServerPlayer a = h.join("Alice", 40), b = h.join("Bob", 100);
        BlockPos pos = h.openTable(a, RangesGamble.ROULETTE.get());
        b.useBlock(pos);
        // 41 is one more than Alice's 40 emeralds, so the bet is refused and nothing is taken.
        Host.act(a, "bet", 41, "RED");
        h.ticks(1);
        assertEquals("Not enough carried money.", Host.state(a).get("toast").getAsString());
        assertEquals(40, Host.emeralds(a));
        // 35 stacks of stone plus her emerald slot leave no free slot.
        a.getInventory().add(new ItemStack(Items.STONE, 35 * 64));
        // Each player stakes 37: 1 on zero and 18 on each colour, leaving Alice 3 and Bob 63.
        for (ServerPlayer p : new ServerPlayer[] {a, b}) {
            Host.act(p, "bet", 1, "N0");
            Host.act(p, "bet", 18, "RED");
            Host.act(p, "bet", 18, "BLACK");
            Host.act(p, "spin", 0, "");
        }
        // Topping Alice up to one full stack of 64 leaves no room for any winnings.
        a.getInventory().add(new ItemStack(Items.EMERALD, 61));
        assertEquals(64, Host.emeralds(a));
        h.ticks(1);
        long before = dropped();
        // Bob leaves before the spin settles, so his payout has to be queued.
        h.server.logout(b);
        h.ticks(170);
        assertEquals(64, Host.emeralds(a));
        // Zero pays 36 on the 1-chip and either colour pays 36 on its 18, so all 36 of Alice's
        // return falls to the ground.
        assertEquals(36, dropped() - before);
        assertTrue(a.messages.contains("[Alice chat] [Casino] Your inventory was full - the rest of your winnings were dropped at your feet."));
        assertEquals(36, GambleData.get(h.server).pending.get(b.getUUID()));
        b = h.server.login("Bob");
        // Bob's 63 left after staking, plus the 36 paid at login.
        assertEquals(63 + 36, Host.emeralds(b));
        assertTrue(b.messages.contains("[Bob chat] [Casino] You received 36 Emerald owed from the casino."), b.messages.toString());
        assertNull(GambleData.get(h.server).pending.get(b.getUUID()));
    }

    @Test
    void takeAndGiveAreAllOrNothing() {
        Host h = host();
        ServerPlayer p = h.join("Carol", 64);
        // With 33 stone stacks, the 64 emeralds already held plus these 74 make 138.
        p.getInventory().add(new ItemStack(Items.STONE, 33 * 64));
        p.getInventory().add(new ItemStack(Items.EMERALD, 74));
        // 139 is more than is held; the false result comes with nothing removed.
        assertFalse(ItemCurrency.take(h.server, p.getUUID(), 139));
        assertEquals(138, Host.emeralds(p));
        assertTrue(ItemCurrency.take(h.server, p.getUUID(), 130));
        assertEquals(8, Host.emeralds(p));
        UUID gone = UUID.randomUUID();
        // No player has this UUID, so it cannot be charged.
        assertFalse(ItemCurrency.take(h.server, gone, 1));
        long before = dropped();
        // Of 208 emeralds, only three full stacks (192) fit; the other 16 are dropped.
        ItemCurrency.give(h.server, p.getUUID(), 200);
        assertEquals(208, Host.emeralds(p) + dropped() - before);
        assertEquals(192, Host.emeralds(p));
        // Each give to an absent player adds to its pending entry: 5 + 7 = 12.
        ItemCurrency.give(h.server, gone, 5);
        ItemCurrency.give(h.server, gone, 7);
        assertEquals(12, GambleData.get(h.server).pending.get(gone));
    }
}
