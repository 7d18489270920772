/*
 * Runs a shared roulette round through three phases: seated players stake chips on named spots
 * during betting, one pocket is drawn when every bettor is ready or the betting countdown ends,
 * and after a fixed spin delay each seat's bets are paid against that pocket. action changes
 * stakes only during betting, and tick advances the phase on the table clock, with settle and
 * reset handing over to the next round. Money leaves the wallet through Wallets.stake when a chip
 * is placed and comes back through refund or settle. snapshot serialises the table state plus the
 * viewer's own bets for clients.
 */
package com.zalletec.rangesgamble.game;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalletec.rangesgamble.Config;
import com.zalletec.rangesgamble.GameKind;
import com.zalletec.rangesgamble.Wallets;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** European Roulette — up to eight seats. */
public final class RouletteTable extends Table {
    /** The table's rotor pocket order. */
    public static final int[] WHEEL = {
            0, 32, 15, 19, 4, 21, 2, 25, 17, 34, 6, 27, 13, 36, 11, 30, 8, 23,
            10, 5, 24, 16, 33, 1, 20, 14, 31, 9, 22, 18, 29, 7, 28, 12, 35, 3, 26};

    /**
     * Zero is in neither colour, so the colour bets check n != 0 before consulting this set.
     */
    private static final Set<Integer> RED = Set.of(1, 3, 5, 7, 9, 12, 14, 16, 18,
            19, 21, 23, 25, 27, 30, 32, 34, 36);

    private enum Phase { BETTING, SPINNING, RESULT }

    private static final int SEATS = 8;
    private static final int SPIN_TICKS = 170;   // 8.5 s
    private static final int RESULT_TICKS = 110; // how long the result stays up

    /**
     * One chip placement; a seat may hold several Bets on the same spot, which onSpot and snapshot
     * add together.
     */
    private record Bet(String spot, long amount) {}

    private static final class Seat {
        final UUID id;
        final String name;
        /**
         * Set when the player leaves outside betting, so the seat stays to be settled; reset then
         * drops it.
         */
        boolean away;
        /**
         * Placing, undoing or clearing a bet clears this, so readiness refers to the stake as it
         * stands.
         */
        boolean ready;
        final List<Bet> bets = new ArrayList<>();
        /**
         * Copy of the bets from the last settled spin, reused by rebet.
         */
        List<Bet> last = new ArrayList<>();

        long total() {
            long t = 0;
            for (Bet b : bets) t += b.amount;
            return t;
        }

        long onSpot(String spot) {
            long t = 0;
            for (Bet b : bets) if (b.spot.equals(spot)) t += b.amount;
            return t;
        }

        Seat(UUID id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final List<Seat> seats = new ArrayList<>();
    /** Newest first, capped at 14. */
    private final List<Integer> history = new ArrayList<>();
    private Phase phase = Phase.BETTING;
    /**
     * Deadlines on the table clock; a betEnd of 0 means no betting countdown is running.
     */
    private long betEnd, spinEnd, resultEnd;
    /** Increments on every spin so clients can tell a fresh one from a resync. */
    private long spinId;
    /**
     * Drawn pocket, or -1 between rounds.
     */
    private int result = -1;

    public RouletteTable(MinecraftServer server, ResourceKey<Level> dim, BlockPos pos) {
        super(server, dim, pos, GameKind.ROULETTE);
    }

    @Override public int maxSeats() { return SEATS; }

    private Seat find(UUID id) {
        for (Seat s : seats) if (s.id.equals(id)) return s;
        return null;
    }

    @Override
    protected boolean seat(ServerPlayer p) {
        Seat s = find(p.getUUID());
        // A returning player reclaims their seat and clears away instead of taking a new one.
        if (s != null) { s.away = false; return true; }
        if (seats.size() >= SEATS) return false;
        seats.add(new Seat(p.getUUID(), p.getGameProfile().getName()));
        return true;
    }

    @Override
    protected void unseat(UUID id) {
        Seat s = find(id);
        if (s == null) return;
        // During betting no pocket has been drawn, so stakes are returned and the seat freed at
        // once; otherwise the stakes stay committed to the drawn result.
        if (phase == Phase.BETTING) {
            refundAll(s);
            seats.remove(s);
        } else {
            s.away = true; // survives the cycle; settles normally
        }
    }

    private void refundAll(Seat s) {
        Wallets.refund(server, s.id, s.total());
        s.bets.clear();
        s.ready = false;
    }

    @Override public boolean idle() { return seats.isEmpty() && phase == Phase.BETTING; }
    @Override public void shutdown() {
        // In RESULT the round has already been settled, so only betting and spinning stakes are
        // returned.
        if (phase == Phase.SPINNING || phase == Phase.BETTING)
            for (Seat s : seats) refundAll(s);
    }

    private static boolean validSpot(String spot) {
        // Straight-up spots are N followed by a pocket 0 to 36, such as N17; a text such as Nx
        // fails to parse and is rejected.
        if (spot.startsWith("N")) {
            try {
                int n = Integer.parseInt(spot.substring(1));
                return n >= 0 && n <= 36;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return switch (spot) {
            case "RED", "BLACK", "ODD", "EVEN", "LOW", "HIGH",
                    "D1", "D2", "D3", "C1", "C2", "C3" -> true;
            default -> false;
        };
    }

    /** Total return on a stake: straight-up 36x, dozens and columns 3x, even chances 2x. */
    static long payout(String spot, long amount, int n) {
        // The return includes the stake: 10 on N17 returns 360 when 17 lands, 10 on RED returns 20
        // on a red pocket, and a losing spot returns 0.
        boolean win;
        // Even-money spots keep this default of 2; straight-up, dozen and column cases override
        // it.
        long mult = 2;
        if (spot.startsWith("N")) {
            win = Integer.parseInt(spot.substring(1)) == n;
            mult = 36;
        } else switch (spot) {
            case "RED" -> win = n != 0 && RED.contains(n);
            case "BLACK" -> win = n != 0 && !RED.contains(n);
            case "ODD" -> win = n != 0 && n % 2 == 1;
            case "EVEN" -> win = n != 0 && n % 2 == 0;
            // LOW and HIGH exclude zero through their ranges rather than an explicit check.
            case "LOW" -> win = n >= 1 && n <= 18;
            case "HIGH" -> win = n >= 19 && n <= 36;
            case "D1" -> { win = n >= 1 && n <= 12; mult = 3; }
            case "D2" -> { win = n >= 13 && n <= 24; mult = 3; }
            case "D3" -> { win = n >= 25 && n <= 36; mult = 3; }
            case "C1" -> { win = n != 0 && n % 3 == 1; mult = 3; } // column 1: 1,4,7…
            case "C2" -> { win = n != 0 && n % 3 == 2; mult = 3; } // column 2: 2,5,8…
            // Columns go by remainder, e.g. 34 % 3 == 1 puts 34 in C1; the n != 0 check keeps
            // zero, whose remainder is 0, out of C3.
            case "C3" -> { win = n != 0 && n % 3 == 0; mult = 3; } // column 3: 3,6,9…
            default -> win = false;
        }
        return win ? amount * mult : 0;
    }

    @Override
    public void action(ServerPlayer p, String act, long amount, String arg) {
        Seat s = find(p.getUUID());
        // Viewers without a seat and any action outside betting are ignored, so stakes cannot
        // change once the pocket is drawn.
        if (s == null || phase != Phase.BETTING) return;
        UUID id = p.getUUID();
        switch (act) {
            case "bet" -> {
                // An unknown spot is reported with the same minimum-chip message.
                if (!validSpot(arg) || amount < Config.ROULETTE_MIN.get()) {
                    toast(id, "Minimum chip is " + money(Config.ROULETTE_MIN.get()) + ".");
                    return;
                }
                // Limits count chips already placed: with a spot limit of 100 and 80 on RED, a
                // further 30 is refused.
                if (s.onSpot(arg) + amount > Config.ROULETTE_MAX_SPOT.get()) {
                    toast(id, "Spot limit is " + money(Config.ROULETTE_MAX_SPOT.get()) + ".");
                    return;
                }
                if (s.total() + amount > Config.ROULETTE_MAX_TOTAL.get()) {
                    toast(id, "Table limit is " + money(Config.ROULETTE_MAX_TOTAL.get())
                            + " per spin.");
                    return;
                }
                // The stake is taken only after every limit passes, so a refused bet never touches
                // the wallet.
                if (!Wallets.stake(server, id, amount)) {
                    toast(id, "Not enough carried money.");
                    return;
                }
                s.bets.add(new Bet(arg, amount));
                s.ready = false;
                // The first chip of a round starts the countdown; later chips do not extend it.
                if (betEnd == 0) betEnd = now + ticks(Config.ROULETTE_BET_SECONDS.get());
            }
            case "undo" -> {
                if (s.bets.isEmpty()) return;
                // Undo removes only the most recent chip and refunds its amount.
                Bet b = s.bets.remove(s.bets.size() - 1);
                Wallets.refund(server, id, b.amount);
                s.ready = false;
            }
            case "clear" -> refundAll(s);
            case "rebet" -> {
                // Rebet needs an empty current stake and places the whole previous set at once,
                // checked against the table total as one amount.
                if (!s.bets.isEmpty() || s.last.isEmpty()) return;
                long total = 0;
                for (Bet b : s.last) total += b.amount;
                if (total > Config.ROULETTE_MAX_TOTAL.get() || !Wallets.stake(server, id, total)) {
                    toast(id, "Can't repeat that bet.");
                    return;
                }
                s.bets.addAll(s.last);
                if (betEnd == 0) betEnd = now + ticks(Config.ROULETTE_BET_SECONDS.get());
            }
            // A seat with no stake cannot mark itself ready.
            case "spin" -> { if (s.total() > 0) s.ready = true; }
            default -> { }
        }
    }

    @Override
    protected void tick() {
        switch (phase) {
            case BETTING -> {
                boolean any = false, all = true;
                // Only seats with stakes vote, so players who bet nothing do not hold up the spin.
                for (Seat s : seats) if (s.total() > 0) {
                    any = true;
                    if (!s.ready) all = false;
                }
                // Once every stake is withdrawn the countdown is cancelled and starts again with
                // the next chip.
                if (!any) betEnd = 0;
                else if (all || (betEnd > 0 && now >= betEnd)) startSpin();
                // Flagging dirty once per 20 ticks keeps the clients' seconds readout current
                // without a broadcast every tick.
                if (betEnd > 0 && now % 20 == 0) dirty = true; // timer readout
            }
            case SPINNING -> {
                if (now >= spinEnd) settle();
            }
            case RESULT -> {
                if (now >= resultEnd) reset();
            }
        }
    }

    private void startSpin() {
        // The pocket is drawn uniformly from 0 to 36 at spin start, and snapshot already sends it
        // during SPINNING.
        result = rng.nextInt(37);
        spinId++;
        phase = Phase.SPINNING;
        spinEnd = now + SPIN_TICKS;
        betEnd = 0;
        for (Seat s : seats) s.ready = false;
        dirty = true;
    }

    private void settle() {
        // The newest result goes to the front, and the oldest entries are dropped past 14.
        history.add(0, result);
        while (history.size() > 14) history.remove(history.size() - 1);
        for (Seat s : seats) {
            long staked = s.total();
            if (staked == 0) continue;
            long paid = 0;
            for (Bet b : s.bets) paid += payout(b.spot, b.amount, result);
            // Wallets.settle gets the total stake and the gross return: 10 on N5 and 10 on RED
            // with 5 landing gives staked 20, paid 360 + 20 = 380, a net win of 360.
            Wallets.settle(server, s.id, staked, paid);
            long net = paid - staked;
            toast(s.id, net > 0 ? "You won " + money(net) + "!"
                    : net == 0 ? "Even - you broke even."
                    : "You lost " + money(-net) + ".");
            // Settled bets are copied into last before reset clears bets, and rebet reuses them.
            s.last = new ArrayList<>(s.bets);
        }
        phase = Phase.RESULT;
        resultEnd = now + RESULT_TICKS;
        dirty = true;
    }

    private void reset() {
        // Seats of players who left mid-round are dropped only now, after they were settled.
        seats.removeIf(s -> s.away);
        for (Seat s : seats) {
            s.bets.clear();
            s.ready = false;
        }
        phase = Phase.BETTING;
        result = -1;
        betEnd = 0;
        dirty = true;
    }

    @Override
    protected void snapshot(JsonObject o, UUID viewer) {
        o.addProperty("phase", phase.name());
        o.addProperty("min", Config.ROULETTE_MIN.get());
        o.addProperty("maxSpot", Config.ROULETTE_MAX_SPOT.get());
        o.addProperty("maxTotal", Config.ROULETTE_MAX_TOTAL.get());
        // -1 when no betting countdown is running.
        o.addProperty("timer", phase == Phase.BETTING && betEnd > 0 ? secondsLeft(betEnd) : -1);
        // Spin progress, so a client that opens mid-spin can pick up where the spin is.
        o.addProperty("spinId", spinId);
        // Remaining spin time in milliseconds at 50 ms per tick, never below 0.
        o.addProperty("spinMsLeft", phase == Phase.SPINNING
                ? Math.max(0L, (spinEnd - now) * 50L) : 0L);
        o.addProperty("spinMsTotal", SPIN_TICKS * 50L);
        o.addProperty("result", phase == Phase.BETTING ? -1 : result);
        JsonArray h = new JsonArray();
        for (int n : history) h.add(n);
        o.add("history", h);
        JsonArray pl = new JsonArray();
        for (Seat s : seats) {
            JsonObject so = new JsonObject();
            so.addProperty("name", s.name);
            so.addProperty("total", s.total());
            so.addProperty("ready", s.ready);
            so.addProperty("away", s.away);
            pl.add(so);
        }
        o.add("players", pl);
        Seat me = find(viewer);
        o.addProperty("seated", me != null);
        if (me != null) {
            JsonObject mine = new JsonObject();
            Map<String, Long> agg = new LinkedHashMap<>();
            // The viewer's chips are summed per spot in the order each spot was first bet, so 10
            // and then 5 on RED gives RED = 15.
            for (Bet b : me.bets) agg.merge(b.spot, b.amount, Long::sum);
            agg.forEach(mine::addProperty);
            o.add("mine", mine);
            o.addProperty("myTotal", me.total());
            o.addProperty("canRebet", me.bets.isEmpty() && !me.last.isEmpty());
        }
    }
}
