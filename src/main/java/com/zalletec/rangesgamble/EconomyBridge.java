package com.zalletec.rangesgamble;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

/**
 * Thin, reflective bridge to Range's Economy — and the currency switch. Casino money is this
 * economy's <em>carried</em> money: {@code payWallet} on a bet, {@code credit}/{@code refundWallet}
 * on a payout.
 *
 * <p>When the configured currency is the <em>item</em> ({@code currency.mode} ITEM, or AUTO with
 * Range's Economy absent) the same methods delegate to {@link ItemCurrency} instead, so every game
 * is currency-agnostic — it only ever asks this class for a wallet, a debit/credit, or a cap.
 *
 * <p>Reflection results are cached after the first resolve.
 */
public final class EconomyBridge {
    private EconomyBridge() {}

    private static final String PKG = "com.zalletec.rangeseconomy.";
    /**
     * resolved is set once and never reset, so the mode choice and the API lookup hold for the
     * server's lifetime.
     */
    private static boolean resolved, ok, itemMode;
    private static String problem = "";
    private static MethodHandle get, wallet, payWallet, refundWallet, balance, credit, limit, sync;

    /**
     * Synchronized so that concurrent first callers resolve only once. resolved is set before any
     * work, so a failed lookup is never retried: available() stays false and problem() keeps the
     * reason.
     */
    private static synchronized void resolve() {
        if (resolved) return;
        resolved = true;
        Config.CurrencyMode mode = Config.CURRENCY_MODE.get();
        itemMode = mode == Config.CurrencyMode.ITEM
                || (mode == Config.CurrencyMode.AUTO && !ModList.get().isLoaded("rangeseconomy"));
        // In item mode the handles stay null. ok here means the item currency is usable, not that
        // Range's Economy resolved.
        if (itemMode) {
            ok = true;
            return;
        }
        try {
            ClassLoader cl = EconomyBridge.class.getClassLoader();
            Class<?> data = Class.forName(PKG + "EconomyData", true, cl);
            Class<?> prices = Class.forName(PKG + "MarketPrices", true, cl);
            Class<?> syncC = Class.forName(PKG + "EconomySync", true, cl);
            // A public lookup resolves only public members of the economy classes.
            MethodHandles.Lookup l = MethodHandles.publicLookup();
            get = l.findStatic(data, "get", MethodType.methodType(data, MinecraftServer.class));
            wallet = l.findVirtual(data, "wallet", MethodType.methodType(long.class, UUID.class));
            payWallet = l.findVirtual(data, "payWallet", MethodType.methodType(boolean.class, UUID.class, long.class));
            refundWallet = l.findVirtual(data, "refundWallet", MethodType.methodType(void.class, UUID.class, long.class));
            balance = l.findVirtual(data, "balance", MethodType.methodType(long.class, UUID.class));
            credit = l.findVirtual(data, "credit", MethodType.methodType(void.class, UUID.class, long.class));
            limit = l.findStatic(prices, "walletLimit", MethodType.methodType(long.class));
            // sync is optional. Missing it only skips HUD refreshes, while any other missing
            // handle disables the casino.
            try {
                sync = l.findStatic(syncC, "sync", MethodType.methodType(void.class, ServerPlayer.class));
            } catch (ReflectiveOperationException ignored) {
                sync = null; // HUD refresh is cosmetic
            }
            ok = true;
        } catch (ReflectiveOperationException | LinkageError e) {
            ok = false;
            problem = e.toString();
            RangesGamble.LOGGER.error("Range's Economy API could not be resolved - gambling is disabled: {}", e.toString());
        }
    }

    /** Currency is usable: always true in ITEM mode, else only when the Range's Economy API resolved. */
    public static boolean available() { resolve(); return ok; }

    public static String problem() { resolve(); return problem; }

    /** True when the configured currency is the item (no wallet/bank split). */
    public static boolean usingItems() { resolve(); return itemMode; }

    private static Object data(MinecraftServer s) throws Throwable { return get.invoke(s); }

    /*
     * The Range's Economy (carried-money) implementations of the dispatched operations.
     * Only reached when !usingItems(), i.e. Range's Economy is present and the API resolved, so
     * the handles are non-null; the available() guards are defensive.
     */

    private static long ecoWallet(MinecraftServer s, UUID id) {
        if (!available()) return 0;
        try { return (long) wallet.invoke(data(s), id); } catch (Throwable t) { return fail(t, 0L); }
    }

    private static long ecoBank(MinecraftServer s, UUID id) {
        if (!available()) return 0;
        try { return (long) balance.invoke(data(s), id); } catch (Throwable t) { return fail(t, 0L); }
    }

    private static long ecoWalletLimit() {
        if (!available()) return 0;
        try { return (long) limit.invoke(); } catch (Throwable t) { return fail(t, 0L); }
    }

    private static boolean ecoTake(MinecraftServer s, UUID id, long amount) {
        // A negative amount is refused. Zero succeeds without touching the balance.
        if (amount < 0 || !available()) return false;
        if (amount == 0) return true;
        try {
            boolean r = (boolean) payWallet.invoke(data(s), id, amount);
            // The HUD is refreshed only when money actually left the wallet.
            if (r) refresh(s, id);
            return r;
        } catch (Throwable t) {
            return fail(t, false);
        }
    }

    private static long ecoGive(MinecraftServer s, UUID id, long amount) {
        if (amount <= 0 || !available()) return 0;
        try {
            Object d = data(s);
            // The wallet is filled up to the limit first, and the rest goes to the bank. With a
            // limit of 1000, a wallet of 900 and a payout of 250, 100 goes to the wallet, 150 goes
            // to the bank, and 150 is returned. A wallet already over the limit gets nothing.
            long room = Math.max(0, (long) limit.invoke() - (long) wallet.invoke(d, id));
            long toWallet = Math.min(room, amount);
            long toBank = amount - toWallet;
            if (toWallet > 0) refundWallet.invoke(d, id, toWallet);
            if (toBank > 0) credit.invoke(d, id, toBank);
            refresh(s, id);
            return toBank;
        } catch (Throwable t) {
            return fail(t, 0L);
        }
    }

    /*
     * The currency-agnostic vocabulary the games use. ITEM mode (ItemCurrency) reports the whole
     * carried stack as "wallet" — there is no bank and no cap. ECONOMY mode delegates to the
     * ecoX methods above.
     */

    /** Spendable balance: the carried stack in ITEM mode. */
    public static long wallet(MinecraftServer s, UUID id) {
        // In item mode an offline player has no inventory to count, so they report 0.
        return usingItems() ? ItemCurrency.wallet(s, id) : ecoWallet(s, id);
    }

    /** Banked balance — always 0 in ITEM mode (no bank). */
    public static long bank(MinecraftServer s, UUID id) {
        return usingItems() ? 0 : ecoBank(s, id);
    }

    /** Wallet cap: the Range's Economy wallet limit, or unlimited in ITEM mode. */
    public static long walletLimit() {
        return usingItems() ? Long.MAX_VALUE : ecoWalletLimit();
    }

    /** Deducts {@code amount} from the carried balance; false (no change) if it can't afford it. */
    public static boolean take(MinecraftServer s, UUID id, long amount) {
        // Same guard as ecoTake, so both backends see only positive amounts.
        if (amount < 0 || !available()) return false;
        if (amount == 0) return true;
        return usingItems() ? ItemCurrency.take(s, id, amount) : ecoTake(s, id, amount);
    }

    /**
     * Credits winnings and returns the part that went to the bank instead of the wallet (always 0
     * in ITEM mode). Range's Economy first tops the wallet up to its cap, then credits the
     * remainder to the bank.
     */
    public static long give(MinecraftServer s, UUID id, long amount) {
        if (amount <= 0 || !available()) return 0;
        return usingItems() ? ItemCurrency.give(s, id, amount) : ecoGive(s, id, amount);
    }

    private static void refresh(MinecraftServer s, UUID id) {
        if (sync == null) return;
        ServerPlayer p = s.getPlayerList().getPlayer(id);
        if (p == null) return;
        try {
            sync.invoke(p);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Logs the error and hands back the fallback. A throwing take therefore reads as unaffordable,
     * and a throwing give reports nothing banked.
     */
    private static <T> T fail(Throwable t, T fallback) {
        RangesGamble.LOGGER.error("Range's Economy call failed", t);
        return fallback;
    }
}
