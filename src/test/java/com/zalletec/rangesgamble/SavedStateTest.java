/*
 * Checks that jackpots, stakes held in escrow and payouts owed to absent players are saved and
 * come back after a restart or a crash. It also drives the Wallets escrow operations (stake,
 * refund, settle and recover) directly. The last test edits the saved data file and checks that
 * the reload drops bad entries and entries that are zero.
 */
package com.zalletec.rangesgamble;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J17: jackpots, escrow and pending payouts survive a restart or a crash. */
class SavedStateTest {
    /**
     * A player who never joins, used for money owed to someone offline.
     */
    static final UUID GONE = UUID.randomUUID();

    /**
     * The last message the player received.
     */
    static String last(ServerPlayer p) { return p.messages.get(p.messages.size() - 1); }

    @Test
    void j17JackpotPendingAndCrashedEscrowSurvive(@TempDir Path dir) {
        Host h = Host.start(dir);
        ServerPlayer p = h.join("Alex", 500);
        // Slots, roulette and blackjack tables, each at its own position around the spawn.
        BlockPos slots = new BlockPos(2, 64, 0), rl = new BlockPos(0, 64, 3), bj = new BlockPos(0, 64, -3);
        h.place(p, RangesGamble.SLOTS.get(), slots, Direction.EAST);
        h.place(p, RangesGamble.ROULETTE.get(), rl, Direction.SOUTH);
        h.place(p, RangesGamble.BLACKJACK.get(), bj, Direction.NORTH);
        Host.useFromSpawn(p, slots);
        // A 100 spin feeds the slots jackpot, which is read back after the restart.
        Host.act(p, "spin", 100, "");
        h.ticks(1);
        long jackpot = Host.state(p).get("jackpot").getAsLong();

        // chips on red, black and zero always win something; the winner is offline at the settle
        Host.useFromSpawn(p, rl);
        Host.act(p, "bet", 10, "RED");
        Host.act(p, "bet", 10, "BLACK");
        // Zero pays on the 5-chip and either colour pays on its 10, so every spin pays something.
        Host.act(p, "bet", 5, "N0");
        Host.act(p, "spin", 0, "");
        h.ticks(1);
        // Logging out before the 200 ticks in which the spin settles sends the payout to pending.
        h.server.logout(p);
        h.ticks(200);
        long owed = GambleData.get(h.server).pending.get(p.getUUID());
        // The owed amount must survive the restart and be paid when Alex joins again.
        h.restart();
        p = h.join("Alex", 0);
        assertEquals("[Alex chat] [Casino] You received " + owed + " Emerald owed from the casino.", last(p));
        long had = Host.emeralds(p);
        Host.useFromSpawn(p, slots);
        assertEquals(jackpot, Host.state(p).get("jackpot").getAsLong());
        // The jackpot is stored under the dimension and block position of the slot machine.
        assertEquals(jackpot, GambleData.get(h.server).jackpots.get("minecraft:overworld|2,64,0"));

        Host.useFromSpawn(p, bj);
        // The 50 stake is still in escrow when the server crashes.
        Host.act(p, "bet", 50, "");
        h.server.crash();
        h.server = new MinecraftServer(dir);
        h.server.start();
        p = h.join("Alex", 0);
        assertEquals("[Alex chat] [Casino] You received 50 Emerald owed from the casino.", last(p));
        // The refund restores exactly the count held before the bet.
        assertEquals(had, Host.emeralds(p));
        assertTrue(GambleData.get(h.server).escrow.isEmpty());
    }

    @Test
    void walletsEscrowBookkeeping(@TempDir Path dir) {
        Host h = Host.start(dir);
        MinecraftServer s = h.server;
        ServerPlayer p = h.join("Alex", 100);
        UUID id = p.getUUID();
        Map<UUID, Long> escrow = GambleData.get(s).escrow;
        // Staking zero, more than is carried, or for a player who is not online is refused, and
        // nothing enters escrow.
        assertFalse(Wallets.stake(s, id, 0));
        assertFalse(Wallets.stake(s, id, 101));
        assertFalse(Wallets.stake(s, GONE, 5));
        assertTrue(escrow.isEmpty());
        // Stakes add up in escrow: 50 + 30 = 80, leaving 20 carried.
        assertTrue(Wallets.stake(s, id, 50) && Wallets.stake(s, id, 30));
        assertEquals(80L, escrow.get(id));
        // Refund returns 30 to the player: escrow 50, 50 carried.
        Wallets.refund(s, id, 30);
        // settle takes 20 out of escrow and pays 0: escrow 30, still 50 carried.
        Wallets.settle(s, id, 20, 0);
        assertEquals(30L, escrow.get(id));
        assertEquals(50, Host.emeralds(p));
        // Settling 100 against the 30 left removes the entry rather than leaving it negative; the
        // 70 payout brings Alex to 120.
        Wallets.settle(s, id, 100, 70);
        assertFalse(escrow.containsKey(id));
        assertEquals(120, Host.emeralds(p));

        // recovery pays every stake left in escrow: online into the inventory, offline into pending
        Wallets.stake(s, id, 40);
        // An escrow entry for someone who is not online.
        escrow.put(GONE, 25L);
        // Alex's 40 goes back into the inventory and GONE's 25 goes to pending.
        Wallets.recover(s);
        assertTrue(escrow.isEmpty());
        assertEquals(120, Host.emeralds(p));
        assertEquals(25L, GambleData.get(s).pending.get(GONE));
    }

    @Test
    void gambleDataRoundTripThroughRestart(@TempDir Path dir) throws Exception {
        Host h = Host.start(dir);
        UUID a = UUID.randomUUID(), b = UUID.randomUUID();
        GambleData d = GambleData.get(h.server);
        d.jackpots.putAll(Map.of("m1", 0L, "m2", 1234L));
        // b has zero entries in both maps, which the reload should drop.
        d.escrow.putAll(Map.of(a, 40L, b, 0L));
        d.pending.putAll(Map.of(a, 7L, b, 0L, GONE, 9L));
        // Marked dirty so the stop writes the data file.
        d.setDirty();
        h.server.stop();
        Path f = dir.resolve("world/data/rangesgamble_data.json");
        CompoundTag tag = CompoundTag.fromJson(Files.readString(f));
        // A pending entry whose player is not a valid UUID, which loading must skip.
        CompoundTag bad = new CompoundTag();
        bad.putString("player", "not-a-uuid");
        bad.putLong("amount", 5);
        tag.getList("pending", 10).add(bad);
        Files.writeString(f, tag.toJson());

        // A fresh server on the same directory reloads the edited file.
        h.server = new MinecraftServer(dir);
        h.server.start();
        d = GambleData.get(h.server);
        // Jackpots come back as saved, zero included.
        assertEquals(Map.of("m1", 0L, "m2", 1234L), d.jackpots);
        // the escrow left behind is refunded at the start: a is offline, so it is owed
        assertEquals(Map.of(), d.escrow);
        // a's 40 left in escrow is added to its 7 pending: 47; b's zero entries and the bad entry
        // are gone.
        assertEquals(Map.of(a, 47L, GONE, 9L), d.pending);
    }
}
