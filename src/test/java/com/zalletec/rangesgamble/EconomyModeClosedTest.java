/*
 * ECONOMY mode without the economy mod installed is tested. It checks that the error is logged,
 * that using a table only posts a closed message, and that actions move no money and create no
 * table.
 */
package com.zalletec.rangesgamble;

import static org.junit.jupiter.api.Assertions.*;

import com.zalletec.rangesgamble.game.TableManager;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Mode ECONOMY without the economy mod: the casino is closed. */
class EconomyModeClosedTest {
    @Test
    void economyModeWithoutTheModClosesTheCasino(@TempDir Path dir) {
        Host h = Host.start(dir, "[currency]\nmode = \"ECONOMY\"\n");
        // LOG holds everything written to stderr since Host loaded, which is where the mod's log
        // goes.
        String log = Host.LOG.toString();
        assertTrue(log.contains("ERROR com.zalletec.rangesgamble.RangesGamble - Range's Economy could not be found/linked"), () -> log);
        ServerPlayer p = h.join("Ann", 50);
        BlockPos pos = h.openTable(p, RangesGamble.BLACKJACK.get());
        assertTrue(p.messages.get(p.messages.size() - 1).endsWith("so the casino is closed."), p.messages::toString);
        assertNull(Host.client(p).screen);
        Host.act(p, "bet", 10, "");
        h.ticks(1);
        assertEquals(50, Host.emeralds(p));
        assertFalse(EconomyBridge.take(h.server, p.getUUID(), 10));
        // The bet was ignored, the bridge refuses to take, and no table was ever created.
        assertEquals(0, TableManager.tableCount());
    }
}
