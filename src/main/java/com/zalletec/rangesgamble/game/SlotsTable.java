/*
 * Runs a slot machine where each of up to four seats spins on its own, with no rounds or timers. A
 * spin happens entirely inside action: it takes the stake, draws a result from SlotMath, pays
 * either the multiplier or the whole jackpot pool, settles the wallet and records the outcome on
 * the seat. The pool lives in the saved GambleData under a key built from this machine's dimension
 * and position, and every seat of the machine feeds and shares it. snapshot reports every seat's
 * last spin, so each viewer sees all the reel grids.
 */
package com.zalletec.rangesgamble.game;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalletec.rangesgamble.Config;
import com.zalletec.rangesgamble.GambleData;
import com.zalletec.rangesgamble.GameKind;
import com.zalletec.rangesgamble.Wallets;
import com.zalletec.rangesgamble.logic.SlotMath;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Slot machine — four independent seats, each spinning its own reels at the
 * machine. The progressive jackpot is one shared pool, fed by every spin and
 * stored per machine in the saved data.
 */
public final class SlotsTable extends Table {
    private static final int SEATS = 4;

    private static final class Seat {
        final UUID id;
        final String name;
        long spinId;       // bumps per spin
        long readyAt;      // per-seat rate limit
        long lastBet, lastWin;
        SlotMath.Result last;
        boolean lastJackpot;

        Seat(UUID id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * Fixed slots rather than a list, so a seat keeps its index while others come and go; a null
     * entry is free.
     */
    private final Seat[] seats = new Seat[SEATS];
    private final String jackpotKey;

    public SlotsTable(MinecraftServer server, ResourceKey<Level> dim, BlockPos pos) {
        super(server, dim, pos, GameKind.SLOTS);
        // The key joins the dimension and block coordinates, so each machine position keeps its
        // own pool.
        jackpotKey = dim.location() + "|" + pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    @Override public int maxSeats() { return SEATS; }

    private long jackpot() {
        // A stored pool below the seed, or none yet, reads as the seed.
        return Math.max(Config.SLOTS_JACKPOT_SEED.get(),
                GambleData.get(server).jackpots.getOrDefault(jackpotKey, 0L));
    }

    private void setJackpot(long v) {
        var d = GambleData.get(server);
        d.jackpots.put(jackpotKey, v);
        d.setDirty();
    }

    private int indexOf(UUID id) {
        for (int i = 0; i < SEATS; i++)
            if (seats[i] != null && seats[i].id.equals(id)) return i;
        return -1;
    }

    @Override
    protected boolean seat(ServerPlayer p) {
        if (indexOf(p.getUUID()) >= 0) return true;
        for (int i = 0; i < SEATS; i++) {
            if (seats[i] == null) {
                seats[i] = new Seat(p.getUUID(), p.getGameProfile().getName());
                return true;
            }
        }
        return false;
    }

    @Override
    protected void unseat(UUID id) {
        int i = indexOf(id);
        // Leaving needs no refund because each spin settles within the same action call.
        if (i >= 0) seats[i] = null;
    }

    @Override public boolean idle() {
        for (Seat s : seats) if (s != null) return false;
        return true;
    }

    @Override public void shutdown() { }

    @Override protected void tick() { }

    @Override
    public void action(ServerPlayer p, String act, long amount, String arg) {
        if (!act.equals("spin")) return;
        int si = indexOf(p.getUUID());
        if (si < 0) return;
        Seat s = seats[si];
        UUID id = p.getUUID();
        // Spins during the cooldown are dropped without a toast.
        if (now < s.readyAt) return;
        if (amount < Config.SLOTS_MIN.get() || amount > Config.SLOTS_MAX.get()) {
            toast(id, "Bet " + money(Config.SLOTS_MIN.get()) + " - "
                    + money(Config.SLOTS_MAX.get()) + ".");
            return;
        }
        if (!Wallets.stake(server, id, amount)) {
            toast(id, "Not enough carried money.");
            return;
        }
        // The pool includes this spin's contribution, rounded to whole units, so a jackpot pays it
        // too: a 50 bet at 3 percent adds 1.5, which rounds to 2.
        long pool = jackpot() + Math.round(amount * Config.SLOTS_JACKPOT_PERCENT.get() / 100.0);
        SlotMath.Result r = SlotMath.spin(rng);
        long payout;
        if (r.jackpot) {
            payout = pool;
            pool = Config.SLOTS_JACKPOT_SEED.get();
        } else {
            // Non-jackpot returns round down: 25 at 1.5x pays 37.
            payout = (long) Math.floor(amount * r.multiplier);
        }
        // The pool is saved on every spin, whether it grew or was reset to the seed.
        setJackpot(pool);
        Wallets.settle(server, id, amount, payout);
        s.last = r;
        s.lastBet = amount;
        s.lastWin = payout;
        s.lastJackpot = r.jackpot;
        s.spinId++;
        s.readyAt = now + 50; // 2.5 s between spins per seat
        if (r.jackpot) {
            // A jackpot is announced to this machine's viewers and in a message to every player on
            // the server.
            for (UUID v : viewers)
                toast(v, s.name + " hit the JACKPOT: " + money(payout) + "!");
            server.getPlayerList().broadcastSystemMessage(Component.literal(
                    "§6[Casino] §e" + s.name + " hit the §c§lJACKPOT§r§e for "
                            + money(payout) + "!"), false);
        }
        dirty = true;
    }

    @Override
    protected void snapshot(JsonObject o, UUID viewer) {
        o.addProperty("min", Config.SLOTS_MIN.get());
        o.addProperty("max", Config.SLOTS_MAX.get());
        o.addProperty("jackpot", jackpot());
        // The viewer's seat index, or -1 when they are only watching.
        o.addProperty("you", indexOf(viewer));
        JsonArray arr = new JsonArray();
        for (Seat s : seats) {
            JsonObject so = new JsonObject();
            // Empty seats still get an entry, so array positions match seat indices.
            if (s == null) {
                so.addProperty("empty", true);
                arr.add(so);
                continue;
            }
            so.addProperty("name", s.name);
            so.addProperty("spinId", s.spinId);
            so.addProperty("bet", s.lastBet);
            so.addProperty("win", s.lastWin);
            so.addProperty("jackpot", s.lastJackpot);
            // The grid is left out until the seat's first spin.
            if (s.last != null) {
                JsonArray g = new JsonArray(); // g[reel][row]
                for (int reel = 0; reel < 3; reel++) {
                    JsonArray col = new JsonArray();
                    for (int row = 0; row < 3; row++) col.add(s.last.grid[reel][row]);
                    g.add(col);
                }
                so.add("grid", g);
            }
            arr.add(so);
        }
        o.add("seats", arr);
    }
}
