/*
 * A config file is checked, with one bad value of each kind, against both the game and the config
 * screen. Host writes this text only when it loads the mod, which it does once per JVM, so the
 * file must be in place before that first load. The tests check the fallbacks, a minimum bet read
 * from the file, and the screen the mod list opens.
 */
package com.zalletec.rangesgamble;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J2, J3: the config file the loader reads, and the config screen the mod list opens. */
class ConfigFileTest {
    @TempDir static Path dir;
    static Host h;

    @BeforeAll
    static void start() {
        // The item id fails validation, 99 decks is out of range, and minBet 50 is valid, while
        // mode is left out of the file.
        h = Host.start(dir, "[currency]\nitem = \"Not An Id!\"\n[blackjack]\nminBet = 50\ndecks = 99\n");
    }

    @Test
    void j3BlackjackRefusesADealBelowTheFilesMinimum() {
        ServerPlayer p = h.join("Ann", 100);
        BlockPos pos = h.openTable(p, RangesGamble.BLACKJACK.get());
        Host.act(p, "bet", 25, "");
        // A single bet of 25 is below the minimum of 50, so the deal is refused and the stake
        // stays on the table.
        Host.act(p, "deal", 0, "");
        h.ticks(1);
        assertEquals("Minimum bet is $50.", Host.state(p).get("toast").getAsString());
        assertEquals("BETTING", Host.state(p).get("phase").getAsString());
        Host.act(p, "bet", 25, "");
        // The two bets of 25 add up to 50, so this deal goes through, leaving 100 − 50 = 50
        // emeralds.
        Host.act(p, "deal", 0, "");
        h.ticks(1);
        assertNotEquals("BETTING", Host.state(p).get("phase").getAsString());
        assertEquals(50, Host.emeralds(p));
    }

    @Test
    void valueOutOfRangeOrFailingItsValidatorFallsBackToItsDefault() {
        assertEquals(6, Config.BJ_DECKS.get());
        assertEquals("minecraft:emerald", Config.CURRENCY_ITEM.get());
        assertEquals(50L, Config.BJ_MIN.get());
    }

    @Test
    void j2ModListOpensTheConfigScreenWithTheFilesValues() {
        Minecraft c = Host.client(h.join("Bo", 0));
        var screen = Host.mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(Host.mod, null);
        Minecraft.runAs(c, () -> c.setScreen(screen));
        assertSame(screen, c.screen);
        var lines = ((ConfigurationScreen) screen).lines();
        // The mode, absent from the file, shows as its default of AUTO.
        assertTrue(lines.contains("blackjack.minBet = 50") && lines.contains("currency.mode = AUTO"), lines::toString);
    }
}
