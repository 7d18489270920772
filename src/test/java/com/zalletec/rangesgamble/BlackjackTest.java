/*
 * Blackjack is tested end to end through Host. A player places and right-clicks the table block,
 * Actions go out from their client and server ticks advance the table. Assertions read the JSON
 * state the client last received, together with the emerald count in the inventory. Because deals
 * are random, each test plays rounds in a loop until the case it needs has come up, and fails if
 * it never does. Both tests share one Host started by the first seated call in ITEM currency mode,
 * and each uses its own table position.
 */
package com.zalletec.rangesgamble;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalletec.rangesgamble.client.BlackjackScreen;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J8: blackjack at a table block; the deals are random, so rounds are played until each case came up. */
class BlackjackTest {
    @TempDir static Path dir;
    /**
     * This is created by the first seated call and then reused by both tests.
     */
    static Host h;

    /**
     * Seating a second player at the same position puts them at the same table, which gives them
     * the next seat.
     */
    static ServerPlayer seated(String name, int emeralds, BlockPos pos) {
        if (h == null) h = Host.start(dir, "[currency]\nmode = \"ITEM\"\n");
        ServerPlayer p = h.join(name, emeralds);
        h.place(p, RangesGamble.BLACKJACK.get(), pos, Direction.EAST);
        p.useBlock(pos);
        return p;
    }

    static String phase(JsonObject s) { return s.get("phase").getAsString(); }

    static JsonObject hand(JsonObject s, int seat, int hand) {
        return s.getAsJsonArray("seats").get(seat).getAsJsonObject().getAsJsonArray("hands").get(hand).getAsJsonObject();
    }

    /**
     * Ticks are run one at a time, up to 1000, and the assertion reports the phase actually
     * reached if the wanted phase never comes.
     */
    static void until(ServerPlayer p, String phase) {
        for (int i = 0; i < 1000 && !phase(Host.state(p)).equals(phase); i++) h.ticks(1);
        assertEquals(phase, phase(Host.state(p)));
    }

    @Test
    void twoPlayersShareATableAndTheTurnTimerStandsAnIdleHand() {
        BlockPos pos = new BlockPos(2, 64, 0);
        ServerPlayer a = seated("Alice", 500, pos), b = seated("Bob", 500, pos);
        assertInstanceOf(BlackjackScreen.class, Host.client(b).screen);
        Host.act(a, "bet", 25, "");
        // A bet followed by clear returns the full 25, which the balance of 500 checks.
        Host.act(a, "clear", 0, "");
        assertEquals(500, Host.emeralds(a));
        for (int round = 0; round < 200; round++) {
            // These are the expected balances once this round's stakes are placed: stakes leave
            // the inventory when bet, not when dealt.
            long ea = Host.emeralds(a) - 100, eb = Host.emeralds(b) - 50;
            // From the second round on, rebet is used and must take the same 100 and 50 again.
            Host.act(a, round == 0 ? "bet" : "rebet", 100, "");
            Host.act(b, round == 0 ? "bet" : "rebet", 50, "");
            assertEquals(ea, Host.emeralds(a));
            assertEquals(eb, Host.emeralds(b));
            Host.act(a, "deal", 0, "");
            Host.act(b, "deal", 0, "");
            h.ticks(1);
            JsonObject s = Host.state(b);
            // This looks for a round where Alice, in seat 0, has the first turn and Bob's hand is
            // still open. Alice stands, and after 399 more ticks the turn is still Bob's. On tick
            // 400 his idle hand is stood with its two cards and the dealer plays.
            if (round > 0 && phase(s).equals("PLAYING") && s.get("turnSeat").getAsInt() == 0
                    && !hand(s, 1, 0).get("done").getAsBoolean()) {
                Host.act(a, "stand", 0, "");
                h.ticks(399);
                assertEquals(1, Host.state(a).get("turnSeat").getAsInt());
                h.ticks(1);
                s = Host.state(a);
                assertEquals("DEALER", phase(s));
                assertEquals(2, hand(s, 1, 0).getAsJsonArray("cards").size());
                until(a, "PAYOUT");
                s = Host.state(a);
                assertTrue(s.getAsJsonObject("dealer").get("total").getAsInt() >= 17, s.toString());
                String[] res = {hand(s, 0, 0).get("result").getAsString(), hand(s, 1, 0).get("result").getAsString()};
                // Alice's stake is already out of ea, so a win adds 200 and a push 100. For
                // example, 500 − 100 = 400 becomes 600 on a win.
                assertEquals(ea + (res[0].equals("WIN") ? 200 : res[0].equals("PUSH") ? 100 : 0), Host.emeralds(a));
                assertEquals(eb + (res[1].equals("WIN") ? 100 : res[1].equals("PUSH") ? 50 : 0), Host.emeralds(b));
                return;
            }
            // In a round that does not match, both players stand every tick, for up to 2000 ticks,
            // until the table is back to BETTING for the next round.
            for (int i = 0; i < 2000 && !phase(Host.state(a)).equals("BETTING"); i++) {
                Host.act(a, "stand", 0, "");
                Host.act(b, "stand", 0, "");
                h.ticks(1);
            }
        }
        fail("Alice never had the first turn");
    }

    @Test
    void settlementPaysNaturalsThreeToTwoPushesPeeksSplitsAndDoubles() {
        ServerPlayer p = seated("Carol", 2000, new BlockPos(2, 64, 4));
        Set<String> seen = new HashSet<>();
        // The loop stops after 3000 rounds or once all five cases are in `seen`, whichever comes
        // first.
        for (int round = 0; round < 3000 && seen.size() < 5; round++) {
            long before = Host.emeralds(p);
            Host.act(p, "bet", 10, "");
            Host.act(p, "deal", 0, "");
            h.ticks(1);
            // Reaching PAYOUT on the first tick after the deal means the dealer's two cards ended
            // the round before any player action.
            boolean peeked = phase(Host.state(p)).equals("PAYOUT");
            for (JsonObject s; phase(s = Host.state(p)).equals("PLAYING"); h.ticks(1)) {
                JsonObject can = s.getAsJsonObject("can");
                int t = hand(s, 0, s.get("turnHand").getAsInt()).get("total").getAsInt();
                // Splitting when allowed, doubling on 10 or 11, hitting below 12 and standing
                // otherwise makes splits and doubles come up.
                Host.act(p, can.get("split").getAsBoolean() ? "split"
                        : can.get("double").getAsBoolean() && (t == 10 || t == 11) ? "double" : t < 12 ? "hit" : "stand", 0, "");
            }
            until(p, "PAYOUT");
            JsonObject s = Host.state(p), d = s.getAsJsonObject("dealer");
            int dt = d.get("total").getAsInt(), dn = d.getAsJsonArray("cards").size();
            // A dealer blackjack is counted only on exactly two cards totalling 21.
            boolean dealerBj = dn == 2 && dt == 21, live = false;
            assertEquals(dealerBj, peeked, s.toString());
            var hands = s.getAsJsonArray("seats").get(0).getAsJsonObject().getAsJsonArray("hands");
            long staked = 0, paid = 0;
            for (JsonElement e : hands) {
                JsonObject o = e.getAsJsonObject();
                int t = o.get("total").getAsInt(), n = o.getAsJsonArray("cards").size();
                long bet = o.get("bet").getAsLong();
                // A two-card 21 counts as a natural only on an unsplit hand.
                boolean natural = hands.size() == 1 && n == 2 && t == 21;
                live |= t <= 21 && !natural;
                staked += bet;
                // A bust pays nothing, and a natural returns the bet plus 3/2 of it, floored: 10 +
                // 15 = 25. Against a dealer blackjack a natural returns only its bet and any other
                // hand loses. Otherwise a dealer bust or a higher total returns 2 × bet and a tie
                // returns the bet.
                paid += t > 21 ? 0 : natural ? (dealerBj ? bet : bet + bet * 3 / 2) : dealerBj ? 0
                        : dt > 21 || t > dt ? 2 * bet : t == dt ? bet : 0;
                if (natural && !dealerBj) seen.add("natural");
                if (t == dt && t <= 21 && (natural == dealerBj)) seen.add("push");
                // A doubled 10 shows as a bet of 20 on exactly three cards.
                if (bet == 20 && n == 3) seen.add("double");
                if (peeked) assertEquals(2, n);
            }
            if (hands.size() == 2) seen.add("split");
            if (peeked) seen.add("peek");
            // The dealer draws to at least 17 only when a live hand is left. Otherwise it keeps
            // its two cards.
            if (live && !dealerBj) assertTrue(dt >= 17, s.toString());
            else assertEquals(2, dn, s.toString());
            // The balance was read before the bet, so its change must equal the net of all hands.
            assertEquals(paid - staked, Host.emeralds(p) - before, s.toString());
            until(p, "BETTING");
        }
        assertEquals(Set.of("natural", "push", "peek", "split", "double"), seen);
    }
}
