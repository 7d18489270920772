/*
 * Mode AUTO is tested with the economy mod present. Bets come out of the carried wallet, and a
 * payout fills the wallet up to its limit, with any excess going to the bank. The bridge's give,
 * take, wallet and bank are checked directly, with a lowered limit set through a system property
 * for one test. All tests share one server, started once.
 */
package com.zalletec.rangesgamble;

import static org.junit.jupiter.api.Assertions.*;

import com.zalletec.rangeseconomy.EconomyData;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J15, mode AUTO with the economy mod installed: money is its carried wallet. */
class EconomyLinkWithEconomyTest {
    @TempDir static Path dir;
    static Host h;
    static MinecraftServer s;

    @BeforeAll
    static void start() {
        h = Host.start(dir);
        s = h.server;
    }

    static UUID cash(ServerPlayer p, long amount) {
        // Money is put straight into the wallet through the economy mod's refundWallet, and the id
        // is returned for the balance checks.
        EconomyData.get(s).refundWallet(p.getUUID(), amount);
        return p.getUUID();
    }

    @Test
    void j15BetsComeFromTheWalletAndAFullWalletSendsWinningsToTheBank() {
        ServerPlayer p = h.join("Ann", 0);
        p.permissionLevel = 2;
        s.runCommand(p, "gamble status");
        assertTrue(p.messages.contains("[Ann chat] Economy linked: true, live tables: 0"), p.messages::toString);
        UUID id = cash(p, 10020); // wallet limit 10000
        BlockPos pos = h.openTable(p, RangesGamble.ROULETTE.get());
        for (String spot : new String[] {"RED", "BLACK", "N0"}) Host.act(p, "bet", 10, spot); // every number pays 20 or 360
        // The wallet holds 10020 − 30 = 9990 once the three bets are placed.
        assertTrue(p.messages.contains("[Ann economy] wallet 9990, bank 0"), p.messages::toString);
        Host.act(p, "spin", 0, "");
        h.ticks(180);
        assertEquals(10000, EconomyBridge.wallet(s, id));
        long bank = EconomyBridge.bank(s, id);
        // A colour win returns 20: 9990 + 20 = 10010, so 10 goes to the bank. Zero returns 360:
        // 9990 + 360 = 10350, so 350 goes to the bank.
        assertTrue(bank == 10 || bank == 350, "bank " + bank);
        assertTrue(p.messages.contains("[Ann chat] [Casino] Your wallet was full, so $" + bank + " of your winnings went to your bank."), p.messages::toString);

        ServerPlayer q = h.join("Bea", 0);
        cash(q, 5);
        h.ticks(110);
        q.useBlock(pos);
        Host.act(q, "bet", 10, "RED");
        h.ticks(1);
        // A wallet of 5 cannot cover a bet of 10, so the bet is refused and the wallet is left at
        // 5.
        assertEquals("Not enough carried money.", Host.state(q).get("toast").getAsString());
        assertEquals(5, EconomyBridge.wallet(s, q.getUUID()));
    }

    @Test
    void payoutFillsTheWalletUpToItsLimitAndBanksTheRest() {
        UUID id = h.join("Cy", 0).getUUID();
        // The lowered limit applies only inside the try, and the finally clears it so the other
        // tests see the default limit.
        System.setProperty("rangeseconomy.walletLimit", "1000");
        try {
            assertEquals(0, EconomyBridge.give(s, id, 400));
            // give returns the amount banked: 400 fits under 1000, while 700 fills the wallet to
            // 1000 and banks 100.
            assertEquals(100, EconomyBridge.give(s, id, 700));
            assertEquals(1000, EconomyBridge.wallet(s, id));
            // After the refund the wallet is at 1500, over the limit, so a payout of 10 goes to
            // the bank in full, making the bank 110.
            EconomyData.get(s).refundWallet(id, 500); // over the limit: a payout goes to the bank whole
            assertEquals(10, EconomyBridge.give(s, id, 10));
            assertEquals(1500, EconomyBridge.wallet(s, id));
            assertEquals(110, EconomyBridge.bank(s, id));
        } finally {
            System.clearProperty("rangeseconomy.walletLimit");
        }
    }

    @Test
    void takeRefusesANegativeOrUnaffordableAmount() {
        UUID id = cash(h.join("Dee", 0), 50);
        // A negative amount and an amount above the balance are both refused with the wallet
        // unchanged, while the exact balance can be taken.
        assertFalse(EconomyBridge.take(s, id, -5));
        assertFalse(EconomyBridge.take(s, id, 51));
        assertEquals(50, EconomyBridge.wallet(s, id));
        assertTrue(EconomyBridge.take(s, id, 50));
        assertEquals(0, EconomyBridge.wallet(s, id));
    }
}
