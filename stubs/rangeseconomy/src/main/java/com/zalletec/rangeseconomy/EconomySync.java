// Stand-in for the economy mod (Range's Economy): its HUD refresh, only what the casino mod calls.
package com.zalletec.rangeseconomy;

import net.minecraft.server.level.ServerPlayer;

/** Shows a player their current money. */
public final class EconomySync {
    private EconomySync() {}

    public static void sync(ServerPlayer p) {
        EconomyData d = EconomyData.get(p.getServer());
        long w = d.wallet(p.getUUID());
        long b = d.balance(p.getUUID());
        p.show("economy", "wallet " + w + ", bank " + b);
    }
}
