/*
 * Tests the rules a horse race rests on. The first test calls the private RaceTrack.applyOdds by
 * reflection to set win and top-two chances, then checks the odds and star ratings shown. It also
 * checks that each bet pays at the odds stored when it was placed. The other tests cover stake
 * limits, cancelling and shutdown refunds, and how tagged racers are protected. A table-manager
 * shutdown after each test keeps a failure from leaving a live table behind for the next.
 */
package com.zalletec.rangesgamble;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalletec.rangesgamble.game.TableManager;
import com.zalletec.rangesgamble.horse.RaceTrack;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.horse.Horse;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules a race rests on: odds, settlement, limits, refunds, racer protection. */
class RaceRulesTest {
    /**
     * Bets may be at most 100 and betting lasts 5 seconds, so the race opens well within 200
     * ticks.
     */
    static final String CONFIG = "[horse_racing]\nmaxBetPerBet = 100\nbetSeconds = 5\n";

    @AfterEach
    void dropTables() { // a failed test leaves no table behind for the next one
        TableManager.shutdownAll();
    }

    /**
     * Places one bet, lets a tick process it and returns the toast text the player was sent.
     */
    static String bet(Host h, ServerPlayer p, long amount, String arg) {
        Host.act(p, "bet", amount, arg);
        h.ticks(1);
        return Host.state(p).get("toast").getAsString();
    }

    static void finish(Host h, ServerPlayer p) {
        // Gives up after 600 ticks if the race has not finished.
        for (int i = 0; i < 600 && !RaceTest.phase(p).equals("FINISHED"); i++) h.ticks(1);
    }

    @Test
    void oddsCarryTheEdgeWithinClampsAndBetsPayAtTheirStoredOdds(@TempDir Path dir) throws Exception {
        Host h = Host.start(dir, CONFIG);
        // 1000 emeralds, 4 lanes, 25-block track.
        ServerPlayer p = RaceTest.track(h, 1000, 4, 25);
        Host.act(p, "start", 0, "");
        h.ticks(1);
        // applyOdds takes two arrays: each lane's chance to win, then its chance to finish in the
        // top two.
        Method odds = RaceTrack.class.getDeclaredMethod("applyOdds", double[][].class);
        odds.setAccessible(true);
        RaceTrack t = (RaceTrack) TableManager.tableOf(p.getUUID());
        // win and top-two chances per lane: certain, never, and two in between
        odds.invoke(t, (Object) new double[][]{{1, 0, .25, .5}, {1, 0, .5, .3}});
        h.ticks(20);
        double[] win = {1.1, 60, 3.4, 1.7}, place = {1.01, 30, 1.72, 2.84};
        int[] stars = {5, 1, 3, 4};
        JsonArray hs = Host.state(p).getAsJsonArray("horses");
        for (int i = 0; i < 4; i++) {
            JsonObject o = hs.get(i).getAsJsonObject();
            assertEquals(win[i], o.get("win").getAsDouble());
            assertEquals(place[i], o.get("place").getAsDouble());
            assertEquals(stars[i], o.get("stars").getAsInt());
        }
        // odds x9.2 4.6 2.3 2.3 to win, x1.16 1.14 2.28 4.02 to place: what 50 on each pays
        odds.invoke(t, (Object) new double[][]{{.09, .18, .36, .37}, {.75, .76, .375, .211}});
        // Each pay is 50 times the odds, floored: 50 x 9.2 = 460, and 50 x 1.16 = 58.
        long[] winPays = {460, 230, 115, 115}, placePays = {58, 57, 114, 201};
        // Eight bets of 50, one win and one place bet on each lane.
        for (String b : List.of("W1", "W2", "W3", "W4", "P1", "P2", "P3", "P4")) bet(h, p, 50, b);
        // 1000 - 8 x 50.
        assertEquals(600, Host.emeralds(p));
        // new odds after betting leave the bets at theirs
        odds.invoke(t, (Object) new double[][]{{.25, .25, .25, .25}, {.5, .5, .5, .5}});
        finish(h, p);
        int first = 0, second = 0;
        hs = Host.state(p).getAsJsonArray("horses");
        for (int i = 0; i < 4; i++) {
            int f = hs.get(i).getAsJsonObject().get("finish").getAsInt();
            if (f == 1) first = i;
            if (f == 2) second = i;
        }
        // Only the winner's win bet and the top two's place bets pay.
        long paid = winPays[first] + placePays[first] + placePays[second];
        assertEquals(600 + paid, Host.emeralds(p));
        // Stopping the server after settlement must not refund the bets again.
        h.server.stop(); // settled bets are not refunded again
        assertEquals(600 + paid, Host.emeralds(p));
    }

    @Test
    void limitsCancelAndShutdownRefundTheStakes(@TempDir Path dir) {
        Host h = Host.start(dir, CONFIG);
        // Three lanes, so place bets are refused; Bea joins the board with 100.
        ServerPlayer a = RaceTest.track(h, 1000, 3, 25), b = h.join("Bea", 100);
        b.moveTo(-99.5, 64, 0.5, 0, 0);
        b.useBlock(RaceTest.BOARD);
        Host.act(a, "start", 0, "");
        h.ticks(1);
        assertEquals("Place bets need at least 4 horses.", bet(h, a, 50, "P1"));
        // Amounts outside 5 to 100 are refused, at both ends.
        assertEquals("Bets are $5 - $100.", bet(h, a, 101, "W1"));
        assertEquals("Bets are $5 - $100.", bet(h, a, 4, "W1"));
        // Four bets of 100 over lanes 1, 2, 3, 1 reach the per-race total of 400.
        for (int i = 0; i < 4; i++) bet(h, a, 100, "W" + (i % 3 + 1));
        String limit = "You've reached the betting limit for this race.";
        assertEquals(limit, bet(h, a, 5, "W1")); // 4 x the bet limit in all
        // Ten bets of 5 use up Bea's bet count for the race; amounts are far below the total.
        for (int i = 0; i < 10; i++) bet(h, b, 5, "W2");
        assertEquals(limit, bet(h, b, 5, "W2")); // 10 bets
        assertEquals(600, Host.emeralds(a));
        assertEquals(50, Host.emeralds(b));
        // Cancel returns only Alex's own stakes: 600 back to 1000, while Bea's 50 stay in the
        // race.
        Host.act(a, "cancel", 0, "");
        assertEquals(1000, Host.emeralds(a));
        assertEquals(50, Host.emeralds(b));
        bet(h, a, 100, "W3");
        // Betting and the countdown are over within 200 ticks, so the race is running.
        h.ticks(200);
        assertEquals("RACING", RaceTest.phase(a));
        // Once racing, cancel has no effect and Alex stays at 900.
        Host.act(a, "cancel", 0, ""); // betting is closed
        assertEquals(900, Host.emeralds(a));
        // Shutdown refunds every open stake, Alex's 100 and Bea's 50, and removes every racer.
        h.server.stop();
        assertEquals(1000, Host.emeralds(a));
        assertEquals(100, Host.emeralds(b));
        assertTrue(h.server.overworld().getAllEntities().isEmpty());
    }

    @Test
    void strayRacersAreRefusedAndRacersCannotBeTouched(@TempDir Path dir) {
        Host h = Host.start(dir, CONFIG);
        ServerPlayer p = h.join("Alex", 0);
        ServerLevel l = h.server.overworld();
        Horse stray = EntityType.HORSE.create(l), plain = EntityType.HORSE.create(l);
        // A horse carrying the race tag but not spawned by a race is refused by the world.
        stray.addTag(RaceTrack.TAG);
        assertFalse(l.addFreshEntity(stray));
        assertTrue(l.addFreshEntity(plain));
        assertEquals(List.of(plain), l.getAllEntities());
        // A tagged horse cannot be ridden or hit, while an untagged one behaves as normal.
        assertEquals(InteractionResult.FAIL, p.interact(stray));
        assertFalse(p.attack(stray));
        assertEquals(InteractionResult.PASS, p.interact(plain));
        assertTrue(p.attack(plain));
    }
}
