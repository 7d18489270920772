/*
 * Runs horse races at a race board: scans a track layout, spawns tagged horses with riders,
 * estimates odds in a background task, takes win and place bets, then replays a simulated race
 * tick by tick and settles every bet. tick() drives a phase machine. openRace moves IDLE to
 * PREPARING, applyOdds moves it to BETTING, and it then passes through COUNTDOWN, RACING and
 * FINISHED before cleanup returns it to IDLE. abortRace and shutdown can jump straight back to
 * IDLE, refunding any stakes not yet settled. Every RaceTrack shares the static ACTIVE set of
 * spawned entity UUIDs and the race counter. snapshot turns the current state into JSON for one
 * viewer, including only that viewer's bets.
 */
package com.zalletec.rangesgamble.horse;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalletec.rangesgamble.Config;
import com.zalletec.rangesgamble.GameKind;
import com.zalletec.rangesgamble.Wallets;
import com.zalletec.rangesgamble.game.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.Unbreakable;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Horse races. A {@link TrackLayout} is scanned around the race board; tagged, invulnerable horses
 * with jockeys are spawned in its lanes and moved along the positions of a {@link RaceSim} run.
 * Win/place bets at fixed odds estimated by a Monte-Carlo pass.
 */
public final class RaceTrack extends Table {

    /** Tag on all spawned track entities. */
    public static final String TAG = "rangesgamble_racer";
    /**
     * Shared by every RaceTrack. spawnRunners adds the UUID of each horse and rider, and despawn
     * removes them again.
     */
    private static final Set<UUID> ACTIVE = new HashSet<>();

    /**
     * Membership runs from spawn until despawn, so it also covers the FINISHED cleanup window, not
     * only the race itself.
     */
    public static boolean isActiveEntity(UUID id) {
        return ACTIVE.contains(id);
    }

    // ----- State machine -----

    private enum Phase {IDLE, PREPARING, BETTING, COUNTDOWN, RACING, FINISHED}

    // ----- Content -----

    private static final String[] NAMES = {
        "Thunder Bolt", "Lucky Penny", "Midnight Express", "Copper Kettle", "Sir Gallops-a-Lot", "Dusty Trails",
        "Noble Quest", "Pixel Dash", "Redstone Rush", "Creeper Dodger", "Netherite Nell", "Diamond Dan",
        "Flint & Steel", "Emerald Ember", "Golem Gallop", "Beacon Blaze", "Cobble Charge", "Obsidian Oats",
        "Iron Hoof", "Gold Rush", "Lapis Lightning", "Quartz Quickstep", "Wheat Whisperer", "Hay Fever",
        "Saddle Sore", "Mane Event", "Trotsky", "Neigh Sayer", "Win Diesel", "Bay Watch", "Stirrup Trouble",
        "Dark Horse", "Whinny Pooh", "Fast Furlong"
    };
    /** Lane colour name, § code and RGB, by lane index. */
    private static final String[] LANE_NAMES = {"Red", "Blue", "Green", "Yellow", "Pink", "Orange", "Cyan", "White"};
    /**
     * Both this array and LANE_RGB are indexed by lane position. Every lane the layout reports
     * therefore needs an entry here, and there are eight.
     */
    private static final String[] LANE_CODES = {"c", "9", "a", "e", "d", "6", "b", "f"};
    private static final int[] LANE_RGB = {0xE03030, 0x3050E0, 0x30B040, 0xF0D020, 0xE060D0, 0xF08020, 0x30D0D0, 0xF0F0F0};

    // ----- Data -----

    private static final class Runner {
        /**
         * placeBet and the bet arguments use this number, so runner i sits at runners.get(lane -
         * 1).
         */
        int lane;               // 1-based, also display number
        String name;
        RaceSim.Stats stats;
        /**
         * Raw fractions of simulated races won or finished top two. applyOdds fills them in and
         * replaces the default odds below before betting can open.
         */
        double pWin, pTop2;
        double winOdds = 2.0, placeOdds = 1.2;
        int stars;
        /**
         * tickRace caps this at 1.0, and finishRace forces it to 1.0 for every runner.
         */
        double progress;        // 0..1 of track length
        /**
         * tickRace first sets this in announcement order, and finishRace then overwrites it with
         * the rank by exact finish time.
         */
        int place;              // 1-based, 0 = not finished
        /**
         * Copied from sim.finish, in simulation ticks. It may be fractional, for example 150.4.
         */
        double finishTick;
        boolean announced;
        /**
         * Null before spawning, when entity creation failed, and after despawn.
         */
        UUID horse, jockey;
    }

    /**
     * The odds are fixed when the bet is placed, so settlement ignores any later change to the
     * runner.
     */
    private record Bet(UUID player, boolean win, int lane, long amount, double odds) {
    }

    private TrackLayout layout;
    /**
     * Starts at -1000 so the first "scan" action passes the 20-tick throttle; for example, at now
     * = 0 the gap is 1000.
     */
    private long lastScan = -1000;
    private Phase phase = Phase.IDLE;
    private final List<Runner> runners = new ArrayList<>();
    private final List<Bet> bets = new ArrayList<>();
    /**
     * Filled by finishRace as [lane, place] pairs in finishing order.
     */
    private final List<int[]> results = new ArrayList<>();      // [lane, place] ordered
    private final List<String> resultLines = new ArrayList<>();
    private RaceSim.Result sim;
    /**
     * Computes the probability table off the server thread. tick() polls it only while PREPARING.
     */
    private CompletableFuture<double[][]> pending;
    /**
     * Row index into sim.positions. tickRace advances it by one each server tick.
     */
    private int simTick;
    private int raceNumber;
    private int finishedCount;
    /**
     * Absolute server ticks, compared against now.
     */
    private long betEnd, goAt, cleanupAt;
    /**
     * False while stakes are held but not yet paid out. Refunds in abortRace and shutdown happen
     * only while this is false, so a race that already paid out is never refunded.
     */
    private boolean settled = true;
    private String lastWinner = "";

    /**
     * Also passed to pad as the sample size for the standard-error margin.
     */
    private static final int ODDS_SIMS = 6000;

    public RaceTrack(MinecraftServer server, ResourceKey<Level> dim, BlockPos pos) {
        super(server, dim, pos, GameKind.HORSES);
    }

    @Override
    public int maxSeats() {
        // Seats cost nothing here because leaving keeps a player's bets.
        return 64;
    }

    @Override
    protected boolean seat(ServerPlayer p) {
        // The first player to sit down at an idle, unscanned board triggers a scan. Seating itself
        // always succeeds.
        if (layout == null && phase == Phase.IDLE) rescan();
        return true;
    }

    @Override
    protected void unseat(UUID id) {
        // Leavers keep their bets.
    }

    @Override
    public boolean idle() {
        return phase == Phase.IDLE;
    }

    // ----- Track scanning -----

    /** Re-scans the track layout around the board. */
    private void rescan() {
        // With no loaded level the previous layout and scan time stay in place.
        ServerLevel l = level();
        if (l == null) return;
        layout = TrackLayout.scan(l, pos);
        lastScan = now;
        dirty = true;
    }

    // ----- Actions -----

    @Override
    public void action(ServerPlayer p, String act, long amount, String arg) {
        UUID id = p.getUUID();
        switch (act) {
            case "scan" -> {
                // Scans only while idle, so the lanes cannot change under a running race, and at
                // most once per 20 ticks.
                if (phase == Phase.IDLE && now - lastScan >= 20) rescan();
            }
            case "start" -> {
                if (phase == Phase.IDLE) openRace(id);
            }
            case "bet" -> placeBet(id, arg, amount);
            // Cancelling removes all of the caller's bets at once and is only allowed while
            // betting is open.
            case "cancel" -> {
                if (phase != Phase.BETTING) return;
                long back = 0;
                // The loop walks a copy so that removing from bets does not disturb the iteration.
                for (Bet b : new ArrayList<>(bets)) {
                    if (b.player.equals(id)) {
                        back += b.amount;
                        bets.remove(b);
                    }
                }
                // The summed stake goes back in a single call; a player with no bets gets 0.
                Wallets.refund(server, id, back);
            }
            default -> { }
        }
    }

    /**
     * The argument is a type letter followed by a lane number: "W3" is a win bet on lane 3 and
     * "P2" a place bet on lane 2. Any other letter, a non-numeric rest, or a string shorter than
     * two characters is ignored silently.
     */
    private void placeBet(UUID id, String arg, long amount) {
        if (phase != Phase.BETTING || arg.length() < 2) return;
        boolean win = arg.charAt(0) == 'W';
        if (!win && arg.charAt(0) != 'P') return;
        int lane;
        try {
            lane = Integer.parseInt(arg.substring(1));
        } catch (NumberFormatException e) {
            return;
        }
        // Lanes run from 1 to the runner count, matching Runner.lane.
        if (lane < 1 || lane > runners.size()) return;
        // Place bets need at least four runners.
        if (!win && runners.size() < 4) {
            toast(id, "Place bets need at least 4 horses.");
            return;
        }
        // This checks each bet on its own; the per-race total is checked next.
        if (amount < Config.HORSE_MIN.get() || amount > Config.HORSE_MAX.get()) {
            toast(id, "Bets are " + money(Config.HORSE_MIN.get()) + " - " + money(Config.HORSE_MAX.get()) + ".");
            return;
        }
        // Counts the caller's existing bets and their stake for the per-race limits.
        long mine = 0;
        int count = 0;
        for (Bet b : bets) {
            if (b.player.equals(id)) {
                mine += b.amount;
                count++;
            }
        }
        // The limits are at most 10 bets and a total of four times the single-bet maximum; for
        // example, with a 1000 maximum and 3500 already staked, only 500 more fits.
        if (count >= 10 || mine + amount > Config.HORSE_MAX.get() * 4) {
            toast(id, "You've reached the betting limit for this race.");
            return;
        }
        // Money is taken before the bet is recorded, so a failed stake leaves no bet behind.
        if (!Wallets.stake(server, id, amount)) {
            toast(id, "Not enough carried money.");
            return;
        }
        Runner r = runners.get(lane - 1);
        // applyOdds runs once before betting opens, so every bet of the same type on the same lane
        // carries the same odds.
        bets.add(new Bet(id, win, lane, amount, win ? r.winOdds : r.placeOdds));
        toast(id, (win ? "WIN" : "PLACE") + " " + money(amount) + " on #" + lane + " " + r.name + " @ x"
            + fmt(win ? r.winOdds : r.placeOdds));
    }

    // ----- Race flow -----

    private void openRace(UUID starter) {
        // A fresh scan means the race uses the current track, even if a scan ran moments ago.
        rescan();
        ServerLevel l = level();
        if (l == null || layout == null || !layout.valid()) {
            // Reports only the first problem, or "unknown problem" when there is no layout or it
            // lists none.
            toast(starter, "Track isn't ready: " + (layout == null || layout.problems.isEmpty() ? "unknown problem"
                : layout.problems.get(0)));
            return;
        }
        int n = layout.lanes.size();
        // Shuffling a copy gives each runner a distinct name; n lanes need n names, and the list
        // has 34.
        List<String> pool = new ArrayList<>(Arrays.asList(NAMES));
        Collections.shuffle(pool, rng);
        runners.clear();
        bets.clear();
        results.clear();
        resultLines.clear();
        for (int i = 0; i < n; i++) {
            Runner r = new Runner();
            r.lane = i + 1;
            r.name = pool.get(i);
            r.stats = RaceSim.randomStats(rng);
            runners.add(r);
        }
        // The counter is static, so race numbers keep increasing across every RaceTrack instance.
        raceNumber = ++raceCounter;
        // From here until payout or refund, stakes are treated as outstanding.
        settled = false;
        finishedCount = 0;
        simTick = 0;
        sim = null;
        // Horses appear at the start line while the odds are still being computed.
        spawnRunners(l);
        // Odds via Monte-Carlo off-thread; betting opens when they're ready.
        RaceSim.Stats[] arr = new RaceSim.Stats[n];
        for (int i = 0; i < n; i++) arr[i] = runners.get(i).stats;
        double len = layout.length;
        int ticks = raceTicks();
        long seed = rng.nextLong();
        pending = CompletableFuture.supplyAsync(() ->
            RaceSim.probabilities(arr, len, ticks, ODDS_SIMS, new Random(seed)));
        // tick() waits in PREPARING until pending completes.
        phase = Phase.PREPARING;
        announce("§6[Races] §eRace #" + raceNumber + " is being set up at the Race Board ("
            + pos.toShortString() + ")...");
        dirty = true;
    }

    private static int raceCounter;

    /**
     * Row 0 of pr holds win probabilities and row 1 top-two probabilities, both by runner index.
     * Example with a 5% edge and pWin 0.25: pad gives about 0.2584, 0.95 / 0.2584 is about 3.677,
     * and flooring to one decimal yields x3.6. A pTop2 of 0.5 pads to about 0.5097, giving x1.86
     * place odds.
     */
    private void applyOdds(double[][] pr) {
        int n = runners.size();
        double edge = Config.HORSE_HOUSE_EDGE.get() / 100.0;
        Integer[] rank = new Integer[n];
        for (int i = 0; i < n; i++) {
            Runner r = runners.get(i);
            r.pWin = pr[0][i];
            r.pTop2 = pr[1][i];
            double w = pad(r.pWin, ODDS_SIMS, 0.004), p = pad(r.pTop2, ODDS_SIMS, 0.01);
            r.winOdds = clamp(Math.floor((1 - edge) / w * 10) / 10.0, 1.1, 60.0);   // one decimal
            r.placeOdds = clamp(Math.floor((1 - edge) / p * 100) / 100.0, 1.01, 30.0);
            rank[i] = i;
        }
        // Sorts by descending win chance, so rank[0] is the favourite.
        Arrays.sort(rank, (a, b) -> Double.compare(runners.get(b).pWin, runners.get(a).pWin));
        for (int k = 0; k < n; k++) {
            // Stars fall from 5 to 1 across the field. With eight runners the ranks get 5, 5, 4,
            // 4, 3, 3, 2, 1. The n <= 1 branch avoids dividing by zero.
            runners.get(rank[k]).stars = n <= 1 ? 5 : 5 - (int) Math.floor(k * 4.0 / (n - 1));
        }
        phase = Phase.BETTING;
        // Opening betting here is what ends PREPARING.
        betEnd = now + ticks(Config.HORSE_BET_SECONDS.get());
        announce("\u00a76[Races] \u00a7eRace #" + raceNumber + " is open for betting at the Race Board ("
            + pos.toShortString() + ") for " + Config.HORSE_BET_SECONDS.get() + "s!");
    }

    private int raceTicks() {
        // Converts distance at HORSE_SPEED per second into 20 ticks per second, with a floor of
        // 120 ticks. A 60-block track at speed 10 gives 120 ticks, and 200 blocks gives 400.
        return (int) Math.max(120, Math.round(layout.length * 20.0 / Config.HORSE_SPEED.get()));
    }

    /** Pads the estimated probability upward by 1.5 standard errors, so the odds lean to the house. */
    private static double pad(double p, int sims, double floor) {
        // The floor keeps long shots from reaching zero. With p = 0 and the win floor of 0.004,
        // the padded value is about 0.0052, giving roughly x182 before clamping to 60.
        double q = Math.max(p, floor);
        return Math.min(1.0, q + 1.5 * Math.sqrt(q * (1 - q) / sims));
    }

    /**
     * Returns lo when v is below it and hi when v is above it.
     */
    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static String fmt(double v) {
        // Removes one trailing zero from two decimals, so 3.60 shows as "3.6", 2.00 as "2.0" and
        // 1.86 unchanged.
        return String.format(java.util.Locale.US, "%.2f", v).replaceAll("0$", "");
    }

    @Override
    protected void tick() {
        switch (phase) {
            case PREPARING -> {
                // isDone keeps get() from blocking the server thread. A failed or cancelled
                // computation makes get throw, which aborts the race and refunds every bet.
                if (pending != null && pending.isDone()) {
                    try {
                        applyOdds(pending.get());
                    } catch (Exception e) {
                        abortRace("Could not set up the race.");
                    }
                    pending = null;
                }
            }
            case BETTING -> {
                // The BETTING timer changes once a second, so the state is marked dirty every 20
                // ticks.
                if (now % 20 == 0) dirty = true;
                if (now >= betEnd) {
                    phase = Phase.COUNTDOWN;
                    // 100 ticks is five seconds; the "5..." bar is sent here because the COUNTDOWN
                    // branch first runs one tick later.
                    goAt = now + 100;
                    broadcastBar("§e§lRace #" + raceNumber + " starts in 5...");
                    dirty = true;
                }
            }
            case COUNTDOWN -> {
                // Fires on whole seconds before the start. At 80 ticks left it shows 4, and so on
                // down to 1 at 20 ticks.
                if ((goAt - now) % 20 == 0 && now < goAt) {
                    int s = (int) ((goAt - now) / 20);
                    broadcastBar("§e§lRace #" + raceNumber + " starts in " + s + "...");
                    dirty = true;
                }
                if (now >= goAt) startRace();
            }
            case RACING -> tickRace();
            case FINISHED -> {
                if (now >= cleanupAt) {
                    despawn();
                    phase = Phase.IDLE;
                    dirty = true;
                }
            }
            default -> { }
        }
    }

    private void startRace() {
        RaceSim.Stats[] arr = new RaceSim.Stats[runners.size()];
        for (int i = 0; i < arr.length; i++) arr[i] = runners.get(i).stats;
        // This is a fresh run with the shared rng, separate from the odds estimate, so the result
        // follows the odds only statistically.
        sim = RaceSim.run(arr, layout.length, raceTicks(), rng, true);
        for (int i = 0; i < arr.length; i++) runners.get(i).finishTick = sim.finish[i];
        simTick = 0;
        finishedCount = 0;
        phase = Phase.RACING;
        announce("§6[Races] §a§lAnd they're off! §r§eRace #" + raceNumber);
        broadcastBar("§a§lAND THEY'RE OFF!");
        dirty = true;
    }

    /**
     * Plays back one row of simulated positions per server tick and calls finishRace once the rows
     * run out.
     */
    private void tickRace() {
        ServerLevel l = level();
        // A missing sim or unloaded level cancels the race with refunds rather than leaving stakes
        // held.
        if (sim == null || l == null) {
            abortRace("Race interrupted.");
            return;
        }
        if (simTick >= sim.positions.length) {
            finishRace();
            return;
        }
        // Move live entities to the sim's positions for this tick.
        float[] row = sim.positions[simTick];
        for (int i = 0; i < runners.size(); i++) {
            Runner r = runners.get(i);
            double s = row[i];
            r.progress = Math.min(1.0, s / layout.length);
            moveRunner(l, i, r, s);
            // A runner is announced on the row where its finish time falls: 150.4 passes at
            // simTick 150. Runners finishing on the same row are numbered in lane order, and
            // finishRace later replaces these places by exact time.
            if (!r.announced && r.finishTick <= simTick + 1) {
                r.announced = true;
                finishedCount++;
                r.place = finishedCount;
                broadcastBar("§" + LANE_CODES[i] + "#" + r.lane + " " + r.name + " §fcrosses the line in "
                    + ordinal(finishedCount) + "!");
            }
        }
        simTick++;
        // Refreshes the progress shown in the state every fourth tick.
        if (simTick % 4 == 0) dirty = true;
    }

    /** Position entity i at track distance s, facing along the track, with a little bob while moving. */
    private void moveRunner(ServerLevel l, int i, Runner r, double s) {
        TrackLayout.Lane lane = layout.lanes.get(i);
        Vec3 p = lane.at(s);
        // Distance covered since the previous row; it is 0 on the first row. Above 0.12 per tick,
        // the runner counts as moving.
        double speed = simTick > 0 ? Math.abs(sim.positions[simTick][i] - sim.positions[simTick - 1][i]) : 0;
        double bob = speed > 0.12 ? Math.abs(Math.sin(s * 1.6)) * 0.10 : 0;
        float yaw = layout.facing.toYRot();
        // Only the horse is moved because the rider is mounted on it; a missing or removed horse
        // is skipped without error.
        Entity h = r.horse == null ? null : l.getEntity(r.horse);
        if (h != null && !h.isRemoved()) {
            h.moveTo(p.x, p.y + bob, p.z, yaw, 0);
            if (h instanceof LivingEntity le) {
                le.setYBodyRot(yaw);
                le.setYHeadRot(yaw);
            }
        }
        if (speed > 0.12) {
            // Staggering by lane spreads the sounds out: lane 0 gallops at ticks 0, 8, 16 and lane
            // 1 at 5, 13, 21. The pitch cycles through 0.9, 1.1 and 1.3 by lane.
            if ((simTick + i * 3) % 8 == 0) {
                l.playSound(null, p.x, p.y, p.z, SoundEvents.HORSE_GALLOP, SoundSource.NEUTRAL, 0.35f,
                    0.9f + 0.2f * (i % 3));
            }
            // Each moving lane puffs one cloud every third tick, offset by lane.
            if ((simTick + i) % 3 == 0) {
                l.sendParticles(ParticleTypes.CLOUD, p.x, p.y + 0.1, p.z, 1, 0.25, 0.02, 0.25, 0.0);
            }
        }
    }

    private void finishRace() {
        ServerLevel l = level();
        // Official results from finish ticks.
        Integer[] order = new Integer[runners.size()];
        for (int i = 0; i < order.length; i++) order[i] = i;
        // Arrays.sort on objects is stable, so equal finish times keep the lower lane first.
        Arrays.sort(order, (x, y) -> Double.compare(sim.finish[x], sim.finish[y]));
        results.clear();
        resultLines.clear();
        for (int k = 0; k < order.length; k++) {
            Runner r = runners.get(order[k]);
            r.place = k + 1;
            r.progress = 1.0;
            results.add(new int[]{r.lane, r.place});
            resultLines.add(ordinal(k + 1) + ": #" + r.lane + " " + r.name
                + String.format(java.util.Locale.US, " (%.1fs)", sim.finish[order[k]] / 20.0));
        }
        Runner first = runners.get(order[0]);
        // Reading the runner-up assumes at least two runners.
        Runner second = runners.get(order[1]);
        lastWinner = "#" + first.lane + " " + first.name;
        // Settle bets.
        Set<UUID> players = new HashSet<>();
        for (Bet b : bets) players.add(b.player);
        for (UUID id : players) {
            long staked = 0, paid = 0;
            for (Bet b : bets) {
                if (!b.player.equals(id)) continue;
                staked += b.amount;
                // A place bet wins if its lane finishes first or second.
                boolean hit = b.win ? b.lane == first.lane : (b.lane == first.lane || b.lane == second.lane);
                // The payout includes the stake. Example: 100 at x3.6 pays 360, a net gain of 260.
                // Counted in hundredths (odds have two decimals at most), so 100 at x4.1 pays 410, not 409.
                if (hit) paid += b.amount * Math.round(b.odds * 100) / 100;
            }
            // Settling passes both the stake and the payout.
            Wallets.settle(server, id, staked, paid);
            long net = paid - staked;
            String msg = net > 0 ? "You won " + money(net) + " on Race #" + raceNumber + "!"
                : net == 0 ? "Race #" + raceNumber + ": you broke even."
                    : "Race #" + raceNumber + ": you lost " + money(-net) + ".";
            toast(id, msg);
            ServerPlayer pl = online(id);
            if (pl != null) pl.sendSystemMessage(Component.literal((net > 0 ? "§a[Races] " : "§7[Races] ") + msg));
        }
        // Marked settled before the announcements and effects, so a later abort or shutdown cannot
        // refund what was already paid.
        settled = true;
        StringBuilder sb = new StringBuilder("§6[Races] §e§lRace #" + raceNumber + " results");
        // Lists at most the first three places, with the winner in gold and the rest in gray.
        for (int k = 0; k < Math.min(3, resultLines.size()); k++) {
            sb.append("\n§").append(k == 0 ? "6" : "7").append(resultLines.get(k));
        }
        announce(sb.toString());
        // Victory title for onlookers.
        for (ServerPlayer p : nearby()) {
            // Title timing in ticks: 5 to fade in, 70 to stay, 20 to fade out.
            p.connection.send(new net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket(5, 70, 20));
            p.connection.send(new net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket(
                Component.literal("§e" + first.name + " takes the race!")));
            p.connection.send(new net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket(
                Component.literal("§6§lWinner: #" + first.lane)));
        }
        if (l != null) {
            // The effects appear three blocks past the finish in the winner's lane.
            Vec3 w = layout.lanes.get(order[0]).at(layout.length + 3);
            l.sendParticles(ParticleTypes.FIREWORK, w.x, w.y + 1.5, w.z, 50, 0.6, 0.6, 0.6, 0.12);
            l.playSound(null, w.x, w.y, w.z, SoundEvents.PLAYER_LEVELUP, SoundSource.NEUTRAL, 1f, 1f);
        }
        phase = Phase.FINISHED;
        // Entities stay for 300 ticks, which is 15 seconds, before despawn and the return to IDLE.
        cleanupAt = now + 300;
        dirty = true;
    }

    private void abortRace(String why) {
        // Only unsettled stakes are refunded, so an abort after payout just clears the list.
        if (!settled) {
            for (Bet b : bets) Wallets.refund(server, b.player, b.amount);
        }
        // runners are kept, so the board still lists the cancelled field.
        bets.clear();
        settled = true;
        announce("§c[Races] Race #" + raceNumber + " cancelled: " + why + " All bets were refunded.");
        despawn();
        phase = Phase.IDLE;
        dirty = true;
    }

    @Override
    public void shutdown() {
        // Same cleanup as abortRace, without the chat notice or the dirty flag.
        if (!settled) {
            for (Bet b : bets) Wallets.refund(server, b.player, b.amount);
        }
        bets.clear();
        settled = true;
        despawn();
        phase = Phase.IDLE;
    }

    // ----- Entities -----

    private static ItemStack dyed(Item item, int rgb) {
        // Gives the leather item the lane colour and marks it unbreakable.
        ItemStack st = new ItemStack(item);
        st.set(DataComponents.DYED_COLOR, new DyedItemColor(rgb, false));
        st.set(DataComponents.UNBREAKABLE, new Unbreakable(false));
        return st;
    }

    private void spawnRunners(ServerLevel l) {
        EntityType<?> jockeyType = EntityType.VILLAGER;
        // An unparsable id or an unregistered type falls back to a villager rider.
        ResourceLocation jid = ResourceLocation.tryParse(Config.HORSE_JOCKEY.get());
        if (jid != null) jockeyType = BuiltInRegistries.ENTITY_TYPE.getOptional(jid).orElse(EntityType.VILLAGER);
        float yaw = layout.facing.toYRot();
        for (int i = 0; i < runners.size(); i++) {
            Runner r = runners.get(i);
            Vec3 p = layout.lanes.get(i).at(0);
            int rgb = LANE_RGB[i];
            // If creation returns null that lane gets no horse or rider, r.horse stays null, and
            // moveRunner skips it.
            Horse horse = EntityType.HORSE.create(l);
            if (horse != null) {
                horse.moveTo(p.x, p.y, p.z, yaw, 0);
                // Without AI or gravity, the horse moves only when moveRunner places it.
                horse.setNoAi(true);
                horse.setNoGravity(true);
                horse.setInvulnerable(true);
                horse.addTag(TAG);
                horse.setCustomName(Component.literal("§" + LANE_CODES[i] + "#" + r.lane + " §f" + r.name));
                horse.setCustomNameVisible(true);
                // Variant is set through a save/load round trip: the low byte picks one of seven
                // coats and the next byte one of five markings. For example, 3 and 2 give 3 | 512
                // = 515.
                CompoundTag coat = horse.saveWithoutId(new CompoundTag());
                coat.putInt("Variant", rng.nextInt(7) | (rng.nextInt(5) << 8));
                horse.load(coat);
                try {
                    // If the body armour cannot be set, the horse runs without it.
                    horse.setItemSlot(EquipmentSlot.BODY, dyed(Items.LEATHER_HORSE_ARMOR, rgb));
                } catch (RuntimeException ignored) {
                }
                // The UUID is recorded before the entity joins the world, so it is already listed
                // as active when it appears.
                ACTIVE.add(horse.getUUID());
                r.horse = horse.getUUID();
                l.addFreshEntity(horse);
                Entity j = jockeyType.create(l);
                if (j != null) {
                    j.moveTo(p.x, p.y, p.z, yaw, 0);
                    j.setInvulnerable(true);
                    j.setSilent(true);
                    j.addTag(TAG);
                    // Only Mob riders lose their AI and get lane-coloured armour that cannot drop;
                    // other types just get the tag and flags.
                    if (j instanceof Mob m) {
                        m.setNoAi(true);
                        m.setItemSlot(EquipmentSlot.HEAD, dyed(Items.LEATHER_HELMET, rgb));
                        m.setItemSlot(EquipmentSlot.CHEST, dyed(Items.LEATHER_CHESTPLATE, rgb));
                        m.setDropChance(EquipmentSlot.HEAD, 0);
                        m.setDropChance(EquipmentSlot.CHEST, 0);
                    }
                    ACTIVE.add(j.getUUID());
                    r.jockey = j.getUUID();
                    l.addFreshEntity(j);
                    // The rider mounts only after both entities are in the world.
                    j.startRiding(horse, true);
                }
            }
        }
    }

    private void despawn() {
        ServerLevel l = level();
        for (Runner r : runners) {
            // Each id is removed from ACTIVE even when no level is loaded. Clearing the references
            // afterwards makes a second call do nothing.
            for (UUID id : new UUID[]{r.jockey, r.horse}) {
                if (id == null) continue;
                ACTIVE.remove(id);
                if (l != null) {
                    Entity e = l.getEntity(id);
                    if (e != null) e.discard();
                }
            }
            r.horse = null;
            r.jockey = null;
        }
    }

    // ----- Helpers -----

    private List<ServerPlayer> nearby() {
        // Players in the same dimension within 128 blocks of the board centre; comparing squared
        // distance avoids a square root.
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (p.level().dimension().equals(dim)
                    && p.distanceToSqr(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5) <= 128 * 128) {
                out.add(p);
            }
        }
        return out;
    }

    private void announce(String msg) {
        Component c = Component.literal(msg);
        for (ServerPlayer p : nearby()) p.sendSystemMessage(c);
    }

    private void broadcastBar(String msg) {
        Component c = Component.literal(msg);
        // Passing true shows the message on the action bar instead of in chat.
        for (ServerPlayer p : nearby()) p.displayClientMessage(c, true);
    }

    private static String ordinal(int n) {
        // Only 1 to 3 get special suffixes; everything else takes "th", such as 4th.
        return n == 1 ? "1st" : n == 2 ? "2nd" : n == 3 ? "3rd" : n + "th";
    }

    // ----- Snapshot -----

    @Override
    protected void snapshot(JsonObject o, UUID viewer) {
        // Builds the view for one viewer: shared race state, per-lane runner rows, then only that
        // viewer's bets and total stake.
        o.addProperty("phase", phase.name());
        o.addProperty("race", raceNumber);
        o.addProperty("min", Config.HORSE_MIN.get());
        o.addProperty("max", Config.HORSE_MAX.get());
        // -1 means no timer is running.
        o.addProperty("timer", phase == Phase.BETTING ? secondsLeft(betEnd)
            : phase == Phase.COUNTDOWN ? secondsLeft(goAt) : -1);
        o.addProperty("lastWinner", lastWinner);
        o.addProperty("radius", Config.HORSE_SCAN_RADIUS.get());
        JsonArray problems = new JsonArray();
        if (layout != null) layout.problems.forEach(problems::add);
        o.add("problems", problems);
        o.addProperty("lanes", layout == null ? 0 : layout.lanes.size());
        o.addProperty("length", layout == null ? 0 : layout.length);
        o.addProperty("trackOk", layout != null && layout.valid());
        JsonArray hs = new JsonArray();
        for (int i = 0; i < runners.size(); i++) {
            Runner r = runners.get(i);
            JsonObject h = new JsonObject();
            h.addProperty("lane", r.lane);
            h.addProperty("name", r.name);
            h.addProperty("color", LANE_RGB[i]);
            h.addProperty("colorName", LANE_NAMES[i]);
            h.addProperty("stars", r.stars);
            h.addProperty("win", r.winOdds);
            h.addProperty("place", r.placeOdds);
            // Shown as a whole percentage, so a pWin of 0.25 becomes 25.
            h.addProperty("pct", Math.round(r.pWin * 100));
            h.addProperty("progress", r.progress);
            // 0 until the runner has crossed the line.
            h.addProperty("finish", r.place);
            hs.add(h);
        }
        o.add("horses", hs);
        // Place bets are offered from four runners up.
        o.addProperty("placeBets", runners.size() >= 4);
        JsonArray mine = new JsonArray();
        long stake = 0;
        for (Bet b : bets) {
            if (b.player.equals(viewer)) {
                JsonObject bo = new JsonObject();
                bo.addProperty("type", b.win ? "WIN" : "PLACE");
                bo.addProperty("lane", b.lane);
                bo.addProperty("amount", b.amount);
                bo.addProperty("odds", b.odds);
                mine.add(bo);
                stake += b.amount;
            }
        }
        o.add("mine", mine);
        o.addProperty("stake", stake);
        JsonArray res = new JsonArray();
        for (String s : resultLines) res.add(s);
        o.add("results", res);
    }
}
