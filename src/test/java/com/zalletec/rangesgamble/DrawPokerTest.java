/*
 * Five-card draw is tested with one draw between two betting rounds. The first test checks that
 * only the chosen cards are replaced and that a player who never chooses keeps his hand at the
 * deadline. It also checks the raked pot at cash-out. The second has six players replace every
 * card, so the deck must reuse discards without handing out a duplicate.
 */
package com.zalletec.rangesgamble;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J12: 5-card draw, one draw between two betting rounds. */
class DrawPokerTest {
    static String cards(ServerPlayer p) {
        JsonObject st = Host.state(p);
        // The player's own seat is found through "you", and the cards come back as JSON array text
        // in table order.
        return st.getAsJsonArray("seats").get(st.get("you").getAsInt()).getAsJsonObject().get("cards").toString();
    }

    @Test
    void drawChosenCardsThenSecondRound(@TempDir Path dir) {
        Host h = Host.start(dir);
        ServerPlayer a = h.join("Alice", 500), b = h.join("Bob", 500);
        BlockPos pos = h.openTable(a, RangesGamble.FIVE_CARD_POKER.get());
        b.useBlock(pos);
        Host.act(a, "buyin", 300, "");
        Host.act(b, "buyin", 300, "");
        // After the buy-ins, 81 ticks pass before the first betting actions.
        h.ticks(81);
        Host.act(a, "raise", 100, "");
        Host.act(b, "call", 0, "");
        h.ticks(1);
        assertTrue(Host.state(a).get("needDraw").getAsBoolean());
        String mine = cards(a), his = cards(b);
        // Each 1 marks a card to replace, so "01101" keeps cards 0 and 3, which the loop below
        // checks.
        Host.act(a, "draw", 0, "01101");
        h.ticks(1);
        assertEquals("DRAWING", Host.state(a).get("phase").getAsString());
        assertFalse(Host.state(a).get("needDraw").getAsBoolean());
        h.ticks(400); // Bob never chooses: he stands pat at the deadline
        assertEquals(2, Host.state(b).get("street").getAsInt());
        assertEquals(his, cards(b));
        String[] was = mine.split(","), now = cards(a).split(",");
        // Only positions 0 and 3 may be unchanged. Splitting the array text on commas keeps
        // positions aligned even though the brackets stay on the ends.
        for (int k = 0; k < 5; k++) assertEquals(k == 0 || k == 3, was[k].equals(now[k]), "card " + k);

        Host.act(b, "check", 0, "");
        Host.act(a, "check", 0, "");
        h.ticks(1);
        assertEquals("SHOWDOWN", Host.state(a).get("phase").getAsString());
        h.ticks(180);
        Host.act(a, "cashout", 0, "");
        Host.act(b, "cashout", 0, "");
        // The pot of 200 saw the draw: 3% rake, floored, stays with the house.
        assertEquals(994, Host.emeralds(a) + Host.emeralds(b));
    }

    @Test
    void sixPlayersReplacingEveryCardDrawFromTheShuffledDiscards(@TempDir Path dir) {
        Host h = Host.start(dir);
        ServerPlayer[] p = new ServerPlayer[6];
        for (int i = 0; i < 6; i++) p[i] = h.join("P" + i, 300);
        BlockPos pos = new BlockPos(2, 64, 4); // a table of its own: tables outlast a test's server
        h.place(p[0], RangesGamble.FIVE_CARD_POKER.get(), pos, Direction.EAST);
        for (int i = 0; i < 6; i++) {
            p[i].useBlock(pos);
            Host.act(p[i], "buyin", 300, "");
        }
        h.ticks(81);
        // The calls go in the order p3, p4, p5, p0, p1, p2.
        for (int i = 3; i < 9; i++) Host.act(p[i % 6], "call", 0, "");
        h.ticks(1);
        // 30 cards are out and 22 left: the 30 replacements need the earlier discards too.
        for (ServerPlayer x : p) Host.act(x, "draw", 0, "11111");
        h.ticks(1);
        assertEquals(2, Host.state(p[0]).get("street").getAsInt());
        java.util.Set<String> held = new java.util.HashSet<>();
        // HashSet.add returns false on a repeat, so all 30 cards held after the draw must be
        // distinct.
        for (ServerPlayer x : p) for (String c : cards(x).split(",")) assertTrue(held.add(c), c);
    }
}
