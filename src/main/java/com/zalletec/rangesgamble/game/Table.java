package com.zalletec.rangesgamble.game;

import com.google.gson.JsonObject;
import com.zalletec.rangesgamble.EconomyBridge;
import com.zalletec.rangesgamble.GameKind;
import com.zalletec.rangesgamble.ItemCurrency;
import com.zalletec.rangesgamble.net.Net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A live block table: players join, act through actions, and receive
 * full-state snapshots.
 *
 * <p>The model is server-authoritative and snapshot-based: a mutation flags the
 * table dirty, and the full state is broadcast at most once per tick.
 */
public abstract class Table {
    protected final MinecraftServer server;
    public final ResourceKey<Level> dim;
    public final BlockPos pos;
    public final GameKind kind;

    protected final Random rng = new Random();
    /**
     * Counts doTick() calls from 0 and only advances while the table is ticked.
     */
    protected long now; // server tick, local to this table

    /** Players who joined this table. */
    protected final Set<UUID> viewers = new LinkedHashSet<>();
    /** Names of players who joined. */
    protected final Map<UUID, String> names = new HashMap<>();

    /**
     * One pending message per player, where a later toast replaces an earlier one; all are dropped
     * after each broadcast.
     */
    private final Map<UUID, String> toasts = new HashMap<>();
    protected boolean dirty;

    protected Table(MinecraftServer server, ResourceKey<Level> dim, BlockPos pos, GameKind kind) {
        this.server = server;
        this.dim = dim;
        this.pos = pos;
        this.kind = kind;
    }

    public abstract int maxSeats();

    /** Reserve a seat; false when full. */
    protected abstract boolean seat(ServerPlayer p);

    /** Remove a player's seat. */
    protected abstract void unseat(UUID id);

    protected abstract void tick();

    /** A gameplay action from a viewer. */
    public abstract void action(ServerPlayer p, String act, long amount, String arg);

    protected abstract void snapshot(JsonObject o, UUID viewer);

    /** Nobody is seated and no cycle is in flight. */
    public abstract boolean idle();

    /** Stopping: refund anyone whose stake is still at risk. */
    public abstract void shutdown();

    public ServerLevel level() { return server.getLevel(dim); }

    /** Start viewing/playing; false when the table is full. */
    public final boolean join(ServerPlayer p) {
        // Players already viewing skip seating; a new viewer is only added if a seat is free.
        if (!viewers.contains(p.getUUID()) && !seat(p)) return false;
        viewers.add(p.getUUID());
        names.put(p.getUUID(), p.getGameProfile().getName());
        dirty = true;
        return true;
    }

    /** Stop viewing; the player loses their seat. */
    public final void leave(UUID id) {
        // unseat() runs only for players who were actually viewing.
        if (viewers.remove(id)) {
            unseat(id);
            dirty = true;
        }
    }

    public final boolean hasViewer(UUID id) { return viewers.contains(id); }
    public final Set<UUID> viewerIds() { return viewers; }

    public final void doTick() {
        // Incremented before tick() so deadlines such as "now + 50" are measured against the
        // current tick.
        now++;
        tick();
        if (dirty) {
            // Cleared before sending, so any number of changes within one tick produce a single
            // broadcast.
            dirty = false;
            broadcast();
        }
    }

    public final void markDirty() { dirty = true; }

    /** Push the current state to everyone watching. */
    public final void broadcast() {
        for (UUID id : new ArrayList<>(viewers)) {
            ServerPlayer p = server.getPlayerList().getPlayer(id);
            // Viewers who are offline are skipped but stay in the set.
            if (p != null) sendTo(p);
        }
        // Toasts for viewers who were not online are discarded here as well.
        toasts.clear();
    }

    public final void sendTo(ServerPlayer p) {
        JsonObject o = new JsonObject();
        o.addProperty("kind", kind.id);
        o.addProperty("title", kind.title);
        o.addProperty("wallet", EconomyBridge.wallet(server, p.getUUID()));
        if (EconomyBridge.usingItems()) o.addProperty("unit", ItemCurrency.label());
        String t = toasts.get(p.getUUID());
        if (t != null) o.addProperty("toast", t);
        snapshot(o, p.getUUID());
        PacketDistributor.sendToPlayer(p, new Net.State(o.toString()));
    }

    protected final void toast(UUID id, String msg) {
        toasts.put(id, msg);
        dirty = true;
    }

    protected final String nameOf(UUID id) {
        return names.getOrDefault(id, "Player");
    }

    protected final ServerPlayer online(UUID id) {
        return server.getPlayerList().getPlayer(id);
    }

    /**
     * 20 ticks per second.
     */
    protected final long ticks(int seconds) { return seconds * 20L; }

    protected final int secondsLeft(long endTick) {
        // Rounds up, so 21 ticks left reads as 2 s; a deadline already past reads as 0.
        return (int) Math.max(0, (endTick - now + 19) / 20);
    }

    protected static String money(long v) {
        // Locale.US fixes the comma grouping: 1234567 becomes "$1,234,567".
        return "$" + String.format(Locale.US, "%,d", v);
    }
}
