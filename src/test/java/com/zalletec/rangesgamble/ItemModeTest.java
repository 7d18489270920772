/*
 * Checks AUTO currency mode when the economy mod is absent: the configured item becomes casino
 * money, and its display name comes back trimmed. A blackjack stake still held when the server
 * crashes is owed back to the player at the next login.
 */
package com.zalletec.rangesgamble;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J4, mode AUTO without the economy mod: item mode with the configured item and label. */
class ItemModeTest {
    @Test
    void j4StartResolvesTheItemAndRefundsAStakeLeftByACrash(@TempDir Path dir) {
        // The padded display name " nuggets " is expected back without its spaces.
        Host h = Host.start(dir, "[currency]\nitem = \"minecraft:gold_nugget\"\ndisplayName = \" nuggets \"\n");
        String log = Host.LOG.toString();
        assertTrue(log.contains("casino money is the item minecraft:gold_nugget"), () -> log);
        ServerPlayer p = h.join("Ann", 0);
        p.getInventory().add(new ItemStack(Items.GOLD_NUGGET, 100));
        // Raised so the player may run the gamble status command.
        p.permissionLevel = 2;
        h.server.runCommand(p, "gamble status");
        assertTrue(p.messages.contains("[Ann chat] Economy linked: true (item mode: minecraft:gold_nugget), live tables: 0"), p.messages::toString);

        BlockPos pos = h.openTable(p, RangesGamble.BLACKJACK.get());
        Host.act(p, "bet", 30, "");
        h.ticks(1);
        assertEquals("nuggets", Host.state(p).get("unit").getAsString());
        // The wallet shown is the 100 nuggets carried minus the 30 staked.
        assertEquals(70, Host.state(p).get("wallet").getAsLong());

        // The crash leaves the 30 in escrow; a new server on the same directory must find it on
        // start.
        h.server.crash();
        h.server = new MinecraftServer(dir);
        h.server.start();
        p = h.server.login("Ann");
        // The refund brings the count back to the 100 held before the bet.
        assertEquals(100, p.getInventory().countItem(Items.GOLD_NUGGET));
        assertTrue(p.messages.contains("[Ann chat] [Casino] You received 30 nuggets owed from the casino."), p.messages::toString);
    }
}
