/*
 * Checks that a currency.item naming no real item falls back to emeralds as the money, with the
 * error logged just once. It also checks that a take larger than what is carried is refused and
 * removes nothing.
 */
package com.zalletec.rangesgamble;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** currency.item naming no item: emerald is the money, and the error is logged once. */
class UnknownItemTest {
    @Test
    void unknownItemFallsBackToEmeraldWithOneErrorAndTakeRefusesWhatIsNotCarried(@TempDir Path dir) {
        Host h = Host.start(dir, "[currency]\nitem = \"minecraft:no_such_item\"\n");
        ServerPlayer p = h.join("Ann", 50);
        UUID id = p.getUUID();
        assertTrue(EconomyBridge.take(h.server, id, 20));
        // Ann starts with 50. Taking 20 leaves 30, so asking for 31 fails and the next take of 30
        // empties her.
        assertFalse(EconomyBridge.take(h.server, id, 31));
        assertTrue(EconomyBridge.take(h.server, id, 30));
        assertEquals(0, Host.emeralds(p));
        assertEquals(Items.EMERALD.getDescription().getString(), ItemCurrency.label());
        String log = Host.LOG.toString();
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of times the message appears, even when it ends the log.
        assertEquals(1, log.split("currency.item 'minecraft:no_such_item' is not a valid item - using minecraft:emerald", -1).length - 1, () -> log);
        assertTrue(log.contains("casino money is the item minecraft:emerald"));
    }
}
