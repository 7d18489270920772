package com.zalletec.rangesgamble;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class Wallets {
    private Wallets() {}

    public static long wallet(MinecraftServer s, UUID id) {
        return EconomyBridge.wallet(s, id);
    }

    /**
     * Take a stake from the player's wallet and record it in escrow, so it
     * can be refunded if the game never settles.
     */
    public static boolean stake(MinecraftServer s, UUID id, long amount) {
        // Zero or negative stakes are refused, so escrow only grows by positive amounts.
        if (amount <= 0) return false;
        // Money is taken first. If the take fails, nothing is recorded in escrow.
        if (!EconomyBridge.take(s, id, amount)) return false;
        GambleData d = GambleData.get(s);
        // Stakes from several hands add up: staking 50 and then 30 leaves 80 in escrow.
        d.escrow.merge(id, amount, Long::sum);
        d.setDirty();
        return true;
    }

    private static void release(MinecraftServer s, UUID id, long amount) {
        if (amount <= 0) return;
        GambleData d = GambleData.get(s);
        // Escrow never goes negative. Releasing 50 from 80 leaves 30, but releasing 100 from 80
        // removes the entry.
        long left = d.escrow.getOrDefault(id, 0L) - amount;
        if (left > 0) d.escrow.put(id, left);
        else d.escrow.remove(id);
        d.setDirty();
    }

    /** Return a still-staked amount to the player. */
    public static void refund(MinecraftServer s, UUID id, long amount) {
        if (amount <= 0) return;
        release(s, id, amount);
        EconomyBridge.give(s, id, amount);
    }

    /**
     * Finish a hand: drop {@code stake} from escrow and, if there is a
     * {@code payout}, deliver it. Whatever went to the bank instead of the
     * wallet is reported to the player.
     */
    public static void settle(MinecraftServer s, UUID id, long stake, long payout) {
        // The stake leaves escrow even when payout is 0, which is how a lost hand ends.
        release(s, id, stake);
        if (payout > 0) {
            long toBank = EconomyBridge.give(s, id, payout);
            if (toBank > 0) {
                // Offline players receive no message.
                ServerPlayer p = s.getPlayerList().getPlayer(id);
                if (p != null) p.sendSystemMessage(Component.literal(
                        "§6[Casino] §eYour wallet was full, so $" + toBank + " of your winnings went to your bank."));
            }
        }
    }

    /** Crash recovery: refund any stake that was still in escrow when the server stopped. */
    public static void recover(MinecraftServer s) {
        GambleData d = GambleData.get(s);
        if (d.escrow.isEmpty()) return;
        // The loop iterates over a copy of the entries. Each entry is refunded once, and then
        // escrow is emptied.
        for (var e : new ArrayList<>(d.escrow.entrySet())) {
            RangesGamble.LOGGER.warn("Refunding ${} of unsettled casino stake to {}", e.getValue(), e.getKey());
            EconomyBridge.give(s, e.getKey(), e.getValue());
        }
        d.escrow.clear();
        d.setDirty();
    }
}
