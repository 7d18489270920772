package com.zalletec.rangesgamble.game;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalletec.rangesgamble.net.Net;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Hold'em rules at a table ticked here, with the default config (blinds 5/10, rake 3% capped at 50). */
class PokerRulesTest {
    static MinecraftServer server;
    PokerTable t = new PokerTable(server, Level.OVERWORLD, new BlockPos(0, 64, 0), false);

    @BeforeAll
    static void start(@TempDir Path dir) {
        ModLoader.load(dir, true);
        server = new MinecraftServer(dir);
        server.start();
    }

    /** Seats the players in order with these stacks; seat 0 gets the first button. */
    ServerPlayer[] sit(String names, int... stacks) {
        ServerPlayer[] p = new ServerPlayer[stacks.length];
        for (int i = 0; i < p.length; i++) {
            p[i] = server.login(names.charAt(i) + names);
            p[i].getInventory().add(new ItemStack(Items.EMERALD, stacks[i]));
            t.join(p[i]);
            t.action(p[i], "buyin", stacks[i], "");
        }
        return p;
    }

    void ticks(int n) { for (int i = 0; i < n; i++) t.doTick(); }

    JsonObject st(ServerPlayer p) {
        t.sendTo(p);
        return JsonParser.parseString(((Net.State) Minecraft.clientOf(p).lastReceived).json()).getAsJsonObject();
    }

    long chips(ServerPlayer p, int seat) {
        return st(p).getAsJsonArray("seats").get(seat).getAsJsonObject().get("chips").getAsLong();
    }

    @Test
    void sidePotsAndRakeFromTheMainPot() {
        ServerPlayer[] p = sit("DABC", 200, 200, 400, 600); // D button, A small blind, B big blind, C first
        t.rng.setSeed(5); // deals D and A a 3-7 straight, B a pair of queens, C queen-jack high
        ticks(81);
        t.action(p[3], "call", 0, "");
        t.action(p[0], "raise", 30, "");
        t.action(p[1], "raise", 200, "");
        t.action(p[2], "raise", 400, "");
        t.action(p[3], "call", 0, "");
        t.action(p[0], "fold", 0, ""); // D's 30 stays in the main pot
        ticks(120);
        assertEquals("SHOWDOWN", st(p[0]).get("phase").getAsString());
        // Pot 1030, rake floor(30.9) = 30 from the main pot (4 x 200 + 30 - 30 = 600) that only A's
        // straight can win; the 400 side pot is B's over C. The folded straight wins nothing.
        long[] want = {170, 600, 400, 200};
        for (int i = 0; i < 4; i++) assertEquals(want[i], chips(p[0], i), "seat " + i);
    }

    @Test
    void timersRakeCapAndNoRakeWhenUncontested() {
        ServerPlayer[] p = sit("AB", 2000, 2000);
        ticks(81);
        t.action(p[0], "call", 0, "");
        ticks(600); // B's 30 s run out: checks, as it is free
        assertEquals(3, st(p[0]).getAsJsonArray("community").size());
        t.action(p[1], "raise", 500, "");
        ticks(600); // A's run out facing a bet: folds
        assertEquals(2010, chips(p[0], 1)); // a pot after the flop, uncontested: no rake
        ticks(142); // next hand: B has the button
        t.action(p[1], "raise", 2010, "");
        t.action(p[0], "call", 0, "");
        ticks(120);
        // Pot 4000 at 3% would be 120: the cap keeps the rake at 50.
        assertEquals(3950, chips(p[0], 0) + chips(p[0], 1));
    }

    @Test
    void minimumRaise() {
        ServerPlayer[] p = sit("XYZ", 1000, 1000, 200); // X button acts first, Y small, Z big blind
        ticks(81);
        t.action(p[0], "raise", 19, "");
        JsonObject s = st(p[0]);
        assertEquals("Minimum raise is to $20.", s.get("toast").getAsString());
        assertTrue(s.get("canAct").getAsBoolean());
        t.action(p[0], "raise", 180, ""); // raises by 170: the new minimum increment
        t.action(p[1], "call", 0, "");
        t.action(p[2], "raise", 250, ""); // capped at the stack: all-in to 200, short of 350 but allowed
        s = st(p[0]);
        assertEquals(200, s.get("currentBet").getAsLong());
        assertEquals(370, s.get("minRaiseTo").getAsLong()); // the short all-in does not raise the increment
        t.action(p[0], "raise", 200, ""); // not above the bet: a call
        assertEquals(800, chips(p[1], 0));
        assertEquals(1, st(p[1]).get("toAct").getAsInt());
    }

    @Test
    void tieSplitsWithTheOddChipLeftOfTheButton() {
        ServerPlayer[] p = sit("PQ", 233, 233);
        t.rng.setSeed(82); // the board, sevens full of twos, plays for both
        ticks(81);
        t.action(p[0], "raise", 233, "");
        t.action(p[1], "call", 0, "");
        ticks(120);
        // 466 less a rake of 13 leaves 453: 226 to the button, 227 to the seat on its left.
        assertEquals(226, chips(p[0], 0));
        assertEquals(227, chips(p[0], 1));
    }
}
