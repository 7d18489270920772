/*
 * Keeps a server-wide registry of casino tables keyed by dimension and block position, plus a map
 * from each seated player's UUID to the table they sit at. open seats a player, first leaving any
 * table at another position, and creates the table on first use from the given game kind. action
 * forwards a seated player's command to that table. tick drives every table on each call, and on
 * every 20th call it also drops tables whose block is gone and unseats players who are offline, in
 * another dimension or out of reach. Both maps are unsynchronized HashMaps shared by every static
 * method here.
 */
package com.zalletec.rangesgamble.game;

import com.zalletec.rangesgamble.Config;
import com.zalletec.rangesgamble.EconomyBridge;
import com.zalletec.rangesgamble.GameKind;
import com.zalletec.rangesgamble.RangesGamble;
import com.zalletec.rangesgamble.horse.RaceTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;

public final class TableManager {
    private TableManager() {
    }

    /**
     * Keyed by GlobalPos, so the same coordinates in two dimensions are two separate tables.
     */
    private static final Map<GlobalPos, Table> TABLES = new HashMap<>();
    /**
     * A player is in at most one table, because open leaves a table at another position before
     * joining the new one.
     */
    private static final Map<UUID, Table> SEATED = new HashMap<>();
    /**
     * Counts tick calls so the heavier checks run only on multiples of 20.
     */
    private static long counter;

    public static int tableCount() {
        return TABLES.size();
    }

    /**
     * Nothing changes while the economy is unavailable. A player already at this same table is not
     * unseated, and join is simply called again.
     */
    public static void open(ServerPlayer p, ServerLevel level, BlockPos pos, GameKind kind) {
        if (!EconomyBridge.available()) {
            p.sendSystemMessage(Component.literal("§c[Casino] Range's Economy was not found (and currency mode is ECONOMY), so the casino is closed."));
            return;
        }
        MinecraftServer server = level.getServer();
        // immutable() is needed because a mutable BlockPos used inside a map key could later
        // change under the map.
        GlobalPos key = GlobalPos.of(level.dimension(), pos.immutable());
        Table existing = SEATED.get(p.getUUID());
        if (existing != null && (!existing.dim.equals(key.dimension()) || !existing.pos.equals(key.pos()))) leave(p.getUUID());
        // kind is used only when no table exists yet at this key, so an existing table keeps the
        // kind it was created with.
        Table t = TABLES.computeIfAbsent(key, k -> create(server, level, pos.immutable(), kind));
        // When join refuses, the player is not put in SEATED, although a table created just above
        // stays registered.
        if (!t.join(p)) {
            p.displayClientMessage(Component.literal("§cThis table is full."), true);
            return;
        }
        SEATED.put(p.getUUID(), t);
        t.sendTo(p);
    }

    /**
     * HOLDEM and DRAW_POKER share PokerTable, and only the boolean flag tells them apart. The
     * switch expression must cover every GameKind.
     */
    private static Table create(MinecraftServer server, ServerLevel level, BlockPos pos, GameKind kind) {
        return switch (kind) {
            case BLACKJACK -> new BlackjackTable(server, level.dimension(), pos);
            case SLOTS -> new SlotsTable(server, level.dimension(), pos);
            case ROULETTE -> new RouletteTable(server, level.dimension(), pos);
            case HOLDEM -> new PokerTable(server, level.dimension(), pos, false);
            case DRAW_POKER -> new PokerTable(server, level.dimension(), pos, true);
            case HORSES -> new RaceTrack(server, level.dimension(), pos);
        };
    }

    public static void leave(UUID id) {
        // SEATED is updated before the table is told, and an unknown id does nothing.
        Table t = SEATED.remove(id);
        if (t != null) t.leave(id);
    }

    public static Table tableOf(UUID id) {
        return SEATED.get(id);
    }

    public static void action(ServerPlayer p, String act, long amount, String arg) {
        Table t = SEATED.get(p.getUUID());
        // Null or overlong strings are dropped silently: act is capped at 24 characters and arg at
        // 64.
        if (t == null || act == null || act.length() > 24 || arg == null || arg.length() > 64) return;
        // "leave" is handled before the economy check, so players can still leave while the
        // economy is missing.
        if (act.equals("leave")) {
            leave(p.getUUID());
            return;
        }
        if (!EconomyBridge.available()) return;
        if (!t.hasViewer(p.getUUID())) return;
        try {
            t.action(p, act, amount, arg);
        } catch (RuntimeException e) {
            RangesGamble.LOGGER.error("Casino action failed: " + t.kind + " " + act, e);
        }
        t.markDirty();
    }

    public static void tick(MinecraftServer server) {
        counter++;
        // An explicit iterator is used so tables can be removed during the loop without a
        // ConcurrentModificationException.
        var it = TABLES.entrySet().iterator();
        while (it.hasNext()) {
            Table t = it.next().getValue();
            try {
                t.doTick();
            } catch (RuntimeException e) {
                RangesGamble.LOGGER.error("Casino table crashed, refunding: " + t.kind, e);
                // Shutdown, seat drop and removal happen in that order, and this path skips the
                // 20-tick checks below.
                safeShutdown(t);
                dropSeats(t);
                it.remove();
                continue;
            }
            // For example, counters 20, 40 and 60 pass this check, and every other call stops
            // here.
            if (counter % 20 != 0) continue;
            if (!stillThere(server, t)) {
                safeShutdown(t);
                dropSeats(t);
                it.remove();
                continue;
            }
            // Players are unseated beyond reach + 1 blocks from the block centre. Squares are
            // compared, so a reach of 4 allows a squared distance up to 25.
            double reach = Config.SEAT_REACH.get();
            // Iterates over a copy because leave goes through the table and may change its viewer
            // collection.
            for (UUID id : new ArrayList<>(t.viewerIds())) {
                ServerPlayer p = server.getPlayerList().getPlayer(id);
                boolean gone = p == null || p.isRemoved() || !p.level().dimension().equals(t.dim)
                        || p.distanceToSqr(t.pos.getX() + 0.5, t.pos.getY() + 0.5, t.pos.getZ() + 0.5) > (reach + 1) * (reach + 1);
                if (gone) leave(id);
            }
            // A table is dropped once it has no viewers and reports idle, so a busy table outlives
            // its last player.
            if (t.viewerIds().isEmpty() && t.idle()) it.remove();
        }
    }

    /**
     * A missing level means the table is removed. An unloaded chunk counts as still present, so
     * the check never loads chunks and never drops tables that are merely out of range.
     */
    private static boolean stillThere(MinecraftServer server, Table t) {
        ServerLevel level = server.getLevel(t.dim);
        if (level == null) return false;
        if (!level.hasChunkAt(t.pos)) return true;
        Block block = level.getBlockState(t.pos).getBlock();
        return RangesGamble.blockFor(t.kind) == block;
    }

    private static void safeShutdown(Table t) {
        try {
            t.shutdown();
        } catch (RuntimeException e) {
            RangesGamble.LOGGER.error("Table shutdown failed", e);
        }
    }

    /**
     * Clears seats in both maps directly without calling the table's leave, so no per-player table
     * logic runs.
     */
    private static void dropSeats(Table t) {
        for (UUID id : new ArrayList<>(t.viewerIds())) {
            SEATED.remove(id);
            t.viewerIds().remove(id);
        }
    }

    /**
     * Each table is shut down before both maps are cleared, and a failure in one does not stop the
     * rest.
     */
    public static void shutdownAll() {
        for (Table t : TABLES.values()) safeShutdown(t);
        TABLES.clear();
        SEATED.clear();
    }

    public static void playerLoggedOut(UUID id) {
        leave(id);
    }
}
