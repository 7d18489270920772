package com.zalletec.rangesgamble;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import java.nio.file.Path;
import java.util.stream.StreamSupport;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J11: hold'em at its block, stakes in emeralds. */
class HoldemTest {
    static long bots(JsonObject st) {
        return StreamSupport.stream(st.getAsJsonArray("seats").spliterator(), false)
                .filter(s -> s.getAsJsonObject().has("bot") && s.getAsJsonObject().get("bot").getAsBoolean()).count();
    }

    @Test
    void buyInBotsBettingAndCashOut(@TempDir Path dir) {
        Host h = Host.start(dir);
        ServerPlayer a = h.join("Alice", 1000), b = h.join("Bob", 500);
        BlockPos pos = h.openTable(a, RangesGamble.TEXAS_HOLDEM.get());
        Host.act(a, "buyin", 199, "");
        Host.act(a, "buyin", 2001, "");
        h.ticks(1);
        assertEquals("Stack must be $200 - $2,000.", Host.state(a).get("toast").getAsString());
        assertEquals(1000, Host.emeralds(a));
        Host.act(a, "buyin", 300, "");
        h.ticks(1);
        assertEquals(700, Host.emeralds(a));
        assertEquals(3, bots(Host.state(a)));

        b.useBlock(pos);
        Host.act(b, "buyin", 400, "");
        h.ticks(1);
        assertEquals(0, bots(Host.state(a)));
        h.ticks(80);
        Host.act(a, "cashout", 0, ""); // refused while the hand is played
        assertEquals(700, Host.emeralds(a));
        // Heads-up: Alice has the button, posts the small blind and acts first.
        Host.act(a, "call", 0, "");
        Host.act(b, "check", 0, "");
        Host.act(b, "check", 0, "");
        Host.act(a, "raise", 40, "");
        Host.act(b, "raise", 120, "");
        h.ticks(1);
        JsonObject st = Host.state(a);
        assertEquals(3, st.getAsJsonArray("community").size());
        assertEquals(200, st.get("minRaiseTo").getAsLong());
        Host.act(a, "fold", 0, "");
        h.ticks(61);
        Host.act(a, "buyin", 100, ""); // less than the minimum, but the stack it makes is within the limits
        assertEquals(600, Host.emeralds(a));
        Host.act(a, "cashout", 0, "");
        Host.act(b, "cashout", 0, "");
        // Bob took the 180 pot whole: no rake when nobody calls.
        assertEquals(950, Host.emeralds(a));
        assertEquals(550, Host.emeralds(b));
    }
}
