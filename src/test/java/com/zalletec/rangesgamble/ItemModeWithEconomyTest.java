/*
 * Checks that ITEM mode takes bets in emeralds even when the economy mod is installed.
 */
package com.zalletec.rangesgamble;

import static org.junit.jupiter.api.Assertions.*;

import com.zalletec.rangeseconomy.EconomyData;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Mode ITEM with the economy mod installed: bets still take the item, not the wallet. */
class ItemModeWithEconomyTest {
    @Test
    void itemModeIgnoresTheInstalledEconomy(@TempDir Path dir) {
        Host h = Host.start(dir, "[currency]\nmode = \"ITEM\"\n");
        ServerPlayer p = h.join("Ann", 100);
        // Puts 500 in the economy wallet so the test can check that no bet touches it.
        EconomyData.get(h.server).refundWallet(p.getUUID(), 500);
        BlockPos pos = h.openTable(p, RangesGamble.BLACKJACK.get());
        Host.act(p, "bet", 30, "");
        h.ticks(1);
        // 100 carried minus the 30 staked.
        assertEquals(70, Host.emeralds(p));
        assertEquals(70, Host.state(p).get("wallet").getAsLong());
        // The economy wallet and bank are left as they were.
        assertEquals(500, EconomyData.get(h.server).wallet(p.getUUID()));
        assertEquals(0, EconomyBridge.bank(h.server, p.getUUID()));
    }
}
