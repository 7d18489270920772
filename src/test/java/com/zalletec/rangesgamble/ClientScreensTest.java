/*
 * Client screens are checked against the table. A state packet must update the open screen instead
 * of replacing it, a click on the screen must reach the server as an Action, and closing must
 * leave the table. Malformed or unknown state must open nothing.
 */
package com.zalletec.rangesgamble;

import static org.junit.jupiter.api.Assertions.*;

import com.zalletec.rangesgamble.client.ClientPackets;
import com.zalletec.rangesgamble.game.TableManager;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J18: state reaches the open screen in place, its buttons send Actions, closing sends leave. */
class ClientScreensTest {
    @Test
    void stateUpdatesInPlaceClicksSendActionsCloseLeaves(@TempDir Path dir) {
        Host h = Host.start(dir);
        ServerPlayer p = h.join("Alex", 100);
        BlockPos pos = h.openTable(p, RangesGamble.BLACKJACK.get());
        Minecraft mc = Host.client(p);
        Screen opened = mc.screen;

        BufferedImage img = mc.render();
        // This pixel has the felt colour only when the table background was drawn.
        assertEquals(0xFF0E6B35, img.getRGB(240, 100), "the felt is drawn");
        mc.click(85, 226);   // the 25 chip
        h.ticks(1);
        // The identical screen object shows that the new state was applied to the screen already
        // open, not to a new one.
        assertSame(opened, mc.screen, "the new state updated the open screen");
        assertEquals(25, Host.state(p).getAsJsonArray("seats").get(0).getAsJsonObject().get("bet").getAsLong());
        assertEquals(75, Host.emeralds(p));

        mc.escape();
        assertNull(TableManager.tableOf(p.getUUID()), "closing sent leave");
        // The 25 taken by the chip click comes back when the player leaves during betting.
        assertEquals(100, Host.emeralds(p), "leaving while betting refunds the chip");
    }

    @Test
    void unknownOrBrokenStateLeavesTheScreenAlone(@TempDir Path dir) {
        Host h = Host.start(dir);
        ServerPlayer p = h.join("Alex", 0);
        Minecraft.runAs(Host.client(p), () -> {
            // Neither call may open a screen or let an exception escape runAs.
            ClientPackets.onState("not json");
            ClientPackets.onState("{\"kind\":\"baccarat\"}");
        });
        assertNull(Host.client(p).screen);
    }
}
