/*
 * Holds the casino's server-wide saved state in three maps, stored through the overworld's data
 * storage under one key. get() loads it the first time it is asked for and returns the same
 * instance afterwards. load() and save() mirror each other, writing each map as a list of small
 * compound tags. Code that changes a map must call setDirty(), as ItemCurrency does, or the change
 * is not written.
 */
package com.zalletec.rangesgamble;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-wide casino state, persisted across restarts: progressive jackpots, escrowed bets and
 * amounts owed to players who were offline when paid.
 */
public final class GambleData extends SavedData {

    private static final String KEY = "rangesgamble_data";

    /** machine key → progressive jackpot total. */
    public final Map<String, Long> jackpots = new HashMap<>();
    /** Escrowed bets per player. */
    public final Map<UUID, Long> escrow = new HashMap<>();
    /** Amounts owed to players who were offline when paid out. */
    public final Map<UUID, Long> pending = new HashMap<>();

    public static GambleData get(MinecraftServer server) {
        // Tying the data to the overworld's storage gives one instance for the whole server; the
        // factory supplies an empty instance when nothing is saved yet and load() when a saved tag
        // exists.
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(GambleData::new, GambleData::load), KEY);
    }

    private static GambleData load(CompoundTag tag, HolderLookup.Provider provider) {
        GambleData d = new GambleData();
        // getList returns an empty list when the key is absent, so data saved without one of these
        // lists still loads.
        ListTag j = tag.getList("jackpots", Tag.TAG_COMPOUND);
        for (int i = 0; i < j.size(); i++) {
            // A repeated key overwrites the earlier entry, so the last occurrence wins.
            d.jackpots.put(j.getCompound(i).getString("key"), j.getCompound(i).getLong("value"));
        }
        ListTag e = tag.getList("escrow", Tag.TAG_COMPOUND);
        for (int i = 0; i < e.size(); i++) {
            try {
                // UUID.fromString throws IllegalArgumentException on a malformed id; that entry is
                // skipped and the rest still load.
                d.escrow.put(UUID.fromString(e.getCompound(i).getString("player")),
                        e.getCompound(i).getLong("amount"));
            } catch (IllegalArgumentException ignored) {
            }
        }
        ListTag pe = tag.getList("pending", Tag.TAG_COMPOUND);
        for (int i = 0; i < pe.size(); i++) {
            try {
                d.pending.put(UUID.fromString(pe.getCompound(i).getString("player")),
                        pe.getCompound(i).getLong("amount"));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return d;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag j = new ListTag();
        // Jackpots are written whatever their value, including 0, unlike the two maps below.
        jackpots.forEach((k, v) -> {
            CompoundTag c = new CompoundTag();
            c.putString("key", k);
            c.putLong("value", v);
            j.add(c);
        });
        tag.put("jackpots", j);
        ListTag e = new ListTag();
        escrow.forEach((k, v) -> {
            // Zero or negative amounts are not written, so such entries disappear after the next
            // save and reload.
            if (v > 0) {
                CompoundTag c = new CompoundTag();
                c.putString("player", k.toString());
                c.putLong("amount", v);
                e.add(c);
            }
        });
        tag.put("escrow", e);
        ListTag pe = new ListTag();
        pending.forEach((k, v) -> {
            if (v > 0) {
                CompoundTag c = new CompoundTag();
                c.putString("player", k.toString());
                c.putLong("amount", v);
                pe.add(c);
            }
        });
        tag.put("pending", pe);
        return tag;
    }
}
