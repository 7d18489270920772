// Stand-in for the economy mod (Range's Economy): its per-server money data, only what the casino mod calls.
package com.zalletec.rangeseconomy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;

/** Each player's carried money (wallet) and banked money (bank), one instance per server. */
public class EconomyData {
    private static final Map<MinecraftServer, EconomyData> BY_SERVER = new WeakHashMap<>();

    private final Map<UUID, Long> wallets = new HashMap<>();
    private final Map<UUID, Long> banks = new HashMap<>();

    public static synchronized EconomyData get(MinecraftServer server) {
        return BY_SERVER.computeIfAbsent(server, s -> new EconomyData());
    }

    public synchronized long wallet(UUID id) {
        return wallets.getOrDefault(id, 0L);
    }

    /** Takes the amount from the wallet; false, with no change, when the wallet holds less. */
    public synchronized boolean payWallet(UUID id, long amount) {
        long w = wallet(id);
        if (w < amount) return false;
        wallets.put(id, w - amount);
        return true;
    }

    /** Adds the amount to the wallet. */
    public synchronized void refundWallet(UUID id, long amount) {
        wallets.put(id, wallet(id) + amount);
    }

    public synchronized long balance(UUID id) {
        return banks.getOrDefault(id, 0L);
    }

    /** Adds the amount to the bank. */
    public synchronized void credit(UUID id, long amount) {
        banks.put(id, balance(id) + amount);
    }
}
