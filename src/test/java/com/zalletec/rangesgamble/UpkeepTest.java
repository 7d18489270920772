/*
 * Checks that casino seats are lost when the player walks away, logs out or breaks the table
 * block, or when the server restarts, and that stakes come back in each case. Stakes already in a
 * dealt round or a spinning wheel stay in the escrow map until that round settles. Refunds cover
 * only what is still unsettled. Each test builds the same blackjack and roulette tables through
 * casino. It then drives players with the Host helpers and reads table state from the JSON the
 * client last received.
 */
package com.zalletec.rangesgamble;

import static org.junit.jupiter.api.Assertions.*;

import com.zalletec.rangesgamble.game.TableManager;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J16: seats are lost out of reach, on logout and when the block breaks; stakes at risk come back. */
class UpkeepTest {
    static final BlockPos BJ = new BlockPos(2, 64, 0), RL = new BlockPos(0, 64, 3);

    /**
     * Ann places both tables and then logs out, so only the players each test joins are online.
     */
    static Host casino(Path dir) {
        Host h = Host.start(dir);
        ServerPlayer a = h.join("Ann", 0);
        h.place(a, RangesGamble.BLACKJACK.get(), BJ, Direction.EAST);
        h.place(a, RangesGamble.ROULETTE.get(), RL, Direction.SOUTH);
        h.server.logout(a);
        return h;
    }

    /**
     * The escrow map holds each player's stake that is still at risk, keyed by player id.
     */
    static Map<UUID, Long> escrow(Host h) { return GambleData.get(h.server).escrow; }

    @Test
    void j16ReachBreakLogoutAndStopRefund(@TempDir Path dir) {
        Host h = casino(dir);
        ServerPlayer p = h.join("Alex", 300);
        Host.useFromSpawn(p, BJ);
        Host.act(p, "bet", 50, "");
        // x = 20 is out of reach of the table at BJ, so within 20 ticks the seat is dropped and
        // the 50 bet, not yet dealt, is refunded to 300.
        p.moveTo(20, 64, 0, 0, 0);
        h.ticks(20);
        assertEquals(300, Host.emeralds(p));
        assertNull(TableManager.tableOf(p.getUUID()));

        Host.useFromSpawn(p, RL);
        Host.act(p, "bet", 40, "RED");
        // Breaking the roulette block removes that table and returns the 40 chips; tableCount
        // shows no table is left.
        p.breakBlock(RL);
        h.ticks(20);
        assertEquals(300, Host.emeralds(p));
        assertEquals(0, TableManager.tableCount());

        Host.useFromSpawn(p, BJ);
        Host.act(p, "bet", 60, "");
        // A logout refunds the 60 at once instead of holding it in escrow; Alex rejoins with 0
        // added and still has 300.
        h.server.logout(p);
        assertTrue(escrow(h).isEmpty());
        p = h.join("Alex", 0);
        assertEquals(300, Host.emeralds(p));
        Host.useFromSpawn(p, BJ);
        Host.act(p, "bet", 70, "");
        // A restart with 70 on the table also refunds it.
        h.restart();
        assertEquals(300, Host.emeralds(h.join("Alex", 0)));
        assertTrue(escrow(h).isEmpty());
    }

    static String phase(ServerPlayer p) { return Host.state(p).get("phase").getAsString(); }

    /**
     * Ticks one at a time until the phase matches, giving up silently after 999 ticks.
     */
    static void until(Host h, ServerPlayer p, String phase) {
        for (int i = 0; i < 999 && !phase(p).equals(phase); i++) h.ticks(1);
    }

    /** Bets 20 and deals until the round is being played. */
    static void deal(Host h, ServerPlayer p) {
        // Each pass waits for BETTING, bets 20 and deals. A round that has not reached PLAYING
        // after that tick is tried again, up to 50 times.
        for (int i = 0; i < 50 && !phase(p).equals("PLAYING"); i++) {
            until(h, p, "BETTING");
            Host.act(p, "bet", 20, "");
            Host.act(p, "deal", 0, "");
            h.ticks(1);
        }
    }

    /** Blackjack: a leaver after the deal keeps the stake in play until the round settles; a stop refunds only unsettled hands. */
    @Test
    void blackjackLeaveAfterDealAndStopMidRoundVsPayout(@TempDir Path dir) {
        Host h = casino(dir);
        ServerPlayer p = h.join("Alex", 300), bob = h.join("Bob", 0);
        Host.useFromSpawn(bob, BJ);
        Host.useFromSpawn(p, BJ);
        deal(h, p);
        long before = Host.emeralds(p);
        // Bob sat first, so Alex is seat 1. Walking away after the deal keeps his 20 in escrow and
        // marks the seat away rather than empty.
        p.moveTo(20, 64, 0, 0, 0);
        h.ticks(21);
        assertEquals(20L, escrow(h).get(p.getUUID()));
        assertTrue(Host.state(bob).getAsJsonArray("seats").get(1).getAsJsonObject().get("away").getAsBoolean());
        // Once the round settles the escrow entry and the seat are gone, and the stake comes back
        // as 0 on a loss, 20 on a push or 40 on a win.
        until(h, bob, "BETTING");
        assertNull(escrow(h).get(p.getUUID()));
        assertTrue(Host.state(bob).getAsJsonArray("seats").get(1).getAsJsonObject().has("empty"));
        assertTrue(java.util.List.of(0L, 20L, 40L).contains(Host.emeralds(p) - before));

        Host.useFromSpawn(p, BJ);
        deal(h, p);
        long held = Host.emeralds(p);
        // A restart mid-round refunds the unsettled 20 on top of what Alex held, without sending
        // him any message.
        h.restart();
        p = h.join("Alex", 0);
        assertEquals(held + 20, Host.emeralds(p));
        assertEquals(java.util.List.of(), p.messages);
        Host.useFromSpawn(p, BJ);
        deal(h, p);
        Host.act(p, "stand", 0, "");
        // At PAYOUT the hand is settled, so the restart gives nothing more back.
        until(h, p, "PAYOUT");
        held = Host.emeralds(p);
        h.restart();
        assertEquals(held, Host.emeralds(h.join("Alex", 0)));
    }

    /** Roulette: leaving while betting refunds the chips, leaving mid-spin keeps them to settle. */
    @Test
    void rouletteLeaveWhileBettingVsSpinning(@TempDir Path dir) {
        Host h = casino(dir);
        ServerPlayer p = h.join("Alex", 100);
        Host.useFromSpawn(p, RL);
        // Leaving while still betting returns the 30 chips straight away.
        Host.act(p, "bet", 30, "N5");
        Host.act(p, "leave", 0, "");
        assertEquals(100, Host.emeralds(p));

        Host.useFromSpawn(p, RL);
        Host.act(p, "bet", 10, "RED");
        Host.act(p, "bet", 10, "BLACK");
        // 25 is staked on the spin. Leaving after it starts leaves 75 carried and holds the 25 in
        // escrow.
        Host.act(p, "bet", 5, "N0");
        Host.act(p, "spin", 0, "");
        h.ticks(1);
        Host.act(p, "leave", 0, "");
        assertEquals(75, Host.emeralds(p));
        assertEquals(25L, escrow(h).get(p.getUUID()));
        h.ticks(200);
        // Off zero, RED or BLACK returns 20: 75 + 20 = 95. On zero both lose and N0 returns 5 x 36
        // = 180: 75 + 180 = 255.
        assertTrue(Host.emeralds(p) == 95 || Host.emeralds(p) == 255);
        assertTrue(escrow(h).isEmpty());
    }

    /** Hold'em: leaving between hands cashes out the stack; leaving mid-hand folds and cashes out when the hand ends. */
    @Test
    void pokerLeaveBetweenHandsVsMidHand(@TempDir Path dir) {
        Host h = casino(dir);
        ServerPlayer p = h.join("Alex", 300);
        BlockPos pk = new BlockPos(3, 64, 3);
        h.place(p, RangesGamble.TEXAS_HOLDEM.get(), pk, Direction.SOUTH);
        Host.useFromSpawn(p, pk);
        // Leaving between hands cashes out the whole 200 stack.
        Host.act(p, "buyin", 200, "");
        Host.act(p, "leave", 0, "");
        assertEquals(300, Host.emeralds(p));
        assertTrue(escrow(h).isEmpty());

        Host.useFromSpawn(p, pk);
        Host.act(p, "buyin", 200, "");
        // Ticks until Alex's own seat, found through "you", is in a hand.
        for (int i = 0; i < 999 && !Host.state(p).getAsJsonArray("seats").get(Host.state(p).get("you").getAsInt())
                .getAsJsonObject().get("inHand").getAsBoolean(); i++) h.ticks(1);
        // Leaving mid-hand folds but keeps the 200 stack in escrow; only the 100 outside the
        // buy-in is carried.
        Host.act(p, "leave", 0, "");
        assertEquals(100, Host.emeralds(p));
        assertEquals(200L, escrow(h).get(p.getUUID()));
        for (int i = 0; i < 9999 && !escrow(h).isEmpty(); i++) h.ticks(1);
        assertTrue(escrow(h).isEmpty());
        // The folded hand costs at most 10 of the 300.
        assertTrue(Host.emeralds(p) >= 290 && Host.emeralds(p) <= 300);
    }
}
