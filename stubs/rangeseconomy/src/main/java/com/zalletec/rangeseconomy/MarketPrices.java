// Stand-in for the economy mod (Range's Economy): its prices, only what the casino mod calls.
package com.zalletec.rangeseconomy;

/** Economy limits. */
public final class MarketPrices {
    private MarketPrices() {}

    /** Most money a player may carry: system property rangeseconomy.walletLimit, default 10000. */
    public static long walletLimit() {
        return Long.getLong("rangeseconomy.walletLimit", 10000L);
    }
}
