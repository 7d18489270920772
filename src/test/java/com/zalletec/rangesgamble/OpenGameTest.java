/*
 * Checks that using each game block opens the matching client screen with state naming its game
 * kind, and that a blackjack table turns away a sixth player. The first test places six tables
 * side by side at y 64 and expects the table manager to track all six.
 */
package com.zalletec.rangesgamble;

import static org.junit.jupiter.api.Assertions.*;

import com.zalletec.rangesgamble.client.BlackjackScreen;
import com.zalletec.rangesgamble.client.PokerScreen;
import com.zalletec.rangesgamble.client.RaceBoardScreen;
import com.zalletec.rangesgamble.client.RouletteScreen;
import com.zalletec.rangesgamble.client.SlotsScreen;
import com.zalletec.rangesgamble.game.TableManager;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredBlock;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J7: right-clicking a casino block opens its game on the client; a full table says so. */
class OpenGameTest {
    @Test
    void eachGameBlockOpensItsScreenWithItsState(@TempDir Path dir) {
        Host h = Host.start(dir);
        ServerPlayer p = h.join("Alex", 0);
        // Each block maps to the kind string in its state and the screen class expected on the
        // client.
        Map<DeferredBlock<Block>, List<Object>> games = Map.of(
                RangesGamble.BLACKJACK, List.of("blackjack", BlackjackScreen.class),
                RangesGamble.SLOTS, List.of("slots", SlotsScreen.class),
                RangesGamble.ROULETTE, List.of("roulette", RouletteScreen.class),
                RangesGamble.TEXAS_HOLDEM, List.of("holdem", PokerScreen.class),
                RangesGamble.FIVE_CARD_POKER, List.of("draw", PokerScreen.class),
                RangesGamble.RACE_BOARD, List.of("horses", RaceBoardScreen.class));
        // Map.of gives no fixed order, so each entry gets its own x, whatever the order.
        int x = 2;
        for (var e : games.entrySet()) {
            BlockPos pos = new BlockPos(x++, 64, 2);
            h.place(p, e.getKey().get(), pos, Direction.SOUTH);
            p.useBlock(pos);
            // The state last sent to the player names the game that was opened.
            assertEquals(e.getValue().get(0), Host.state(p).get("kind").getAsString());
            assertEquals(e.getValue().get(1), Host.client(p).screen.getClass());
        }
        // One table per block used.
        assertEquals(6, TableManager.tableCount());
    }

    @Test
    void aSixthPlayerAtBlackjackIsToldItIsFull(@TempDir Path dir) {
        Host h = Host.start(dir);
        BlockPos pos = new BlockPos(2, 64, 0);
        ServerPlayer first = h.join("P0", 0);
        h.place(first, RangesGamble.BLACKJACK.get(), pos, Direction.EAST);
        first.useBlock(pos);
        // P1 to P4 join the table P0 opened, so five seats are taken.
        for (int i = 1; i < 5; i++) h.join("P" + i, 0).useBlock(pos);
        ServerPlayer sixth = h.join("P5", 0);
        sixth.useBlock(pos);
        // The refusal arrives as the player's last action-bar message.
        assertEquals("[P5 action bar] This table is full.", sixth.messages.get(sixth.messages.size() - 1));
        assertNull(Host.client(sixth).screen);
        // Refused: no screen opens and the player is at no table.
        assertNull(TableManager.tableOf(sixth.getUUID()));
    }
}
