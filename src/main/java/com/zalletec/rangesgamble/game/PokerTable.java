/*
 * Runs a no-limit poker table as a tick-driven state machine. WAITING counts down to a hand once
 * two funded, present seats exist. BETTING passes a single toAct pointer between seats. DRAWING,
 * used only in draw mode, collects discard masks. SHOWDOWN holds the result on screen until
 * cleanupHand. Human input arrives through action and bots act from tick after a delay; both go
 * through doFold, doCall or doRaise, which update the seat's bets and then call advance to move
 * the action or close the street. Pots are paid by awardUncontested or showdown, and Wallets is
 * used on buy-in, cash-out and shutdown.
 */
package com.zalletec.rangesgamble.game;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalletec.rangesgamble.Config;
import com.zalletec.rangesgamble.GameKind;
import com.zalletec.rangesgamble.Wallets;
import com.zalletec.rangesgamble.logic.Cards;
import com.zalletec.rangesgamble.logic.HandEval;
import com.zalletec.rangesgamble.logic.PokerBot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * No-limit poker: Texas Hold'em and single-draw Draw poker. The table seats up
 * to {@value #SEATS} people, everyone buys a stack from their carried money,
 * hands deal automatically, bots fill empty seats when only one human is
 * around, and showdowns pay side pots. The house rake is paid to no one; it is
 * simply kept out of the pot.
 */
public final class PokerTable extends Table {

    /**
     * WAITING is between hands, and BETTING covers every betting round including the pause while
     * the board runs out. SHOWDOWN is also entered after an uncontested win, as the display pause
     * before cleanupHand.
     */
    private enum Phase { WAITING, BETTING, DRAWING, SHOWDOWN }

    private static final int SEATS = 6;

    /**
     * Per-chair state; a null entry in seats is an empty chair. Bots get a random UUID and their
     * chips never reach a wallet.
     */
    private static final class Seat {
        UUID id;
        String name;
        boolean bot;
        long chips;     // current stack
        /**
         * Kept apart from chips so Wallets.settle receives both what was staked and what is
         * returned.
         */
        long bought;    // money staked in for this stack
        long streetBet; // chips in front this betting round
        long totalBet;  // chips committed to the pot this hand
        /**
         * Set when a hand is paid: the award minus this seat's own total bet, so it can be
         * negative.
         */
        long won;       // net change last hand
        /**
         * Taken at startHand before the blinds are posted, so the net toasted by finishHand
         * includes any blind paid.
         */
        long startChips;
        /**
         * away marks a player who left or is off the screen; drew means the seat has already
         * chosen its discards this draw; revealed is set only for live seats at showdown.
         */
        boolean inHand, folded, allIn, acted, away, drew, revealed;
        /**
         * Bit k set means hole card k is replaced, using bits 0 to 4.
         */
        int mask;       // discard selection
        final List<Integer> hole = new ArrayList<>();
        String action = "";
        String handName = "";
        /**
         * Tick time compared against now.
         */
        long botAt;     // when a bot acts
    }

    /**
     * True selects five-card draw with one draw between two betting rounds; false selects Hold'em.
     */
    private final boolean draw;
    private final Seat[] seats = new Seat[SEATS];
    /**
     * Card ints 0 to 51; every deal removes from the end of the list.
     */
    private final List<Integer> deck = new ArrayList<>();
    private final List<Integer> community = new ArrayList<>();
    private final List<String> log = new ArrayList<>();

    private Phase phase = Phase.WAITING;
    /**
     * In Hold'em street runs 0 preflop, 1 flop, 2 turn, 3 river. In draw it is 0 for the first
     * round, 1 during the draw and 2 for the second round. button is -1 before the first hand, and
     * toAct is -1 whenever nobody is on the clock.
     */
    private int street, button = -1, toAct = -1;
    /**
     * currentBet is the highest streetBet this round; minRaise is the size of the last full raise,
     * reset to the big blind each street.
     */
    private long currentBet, minRaise;
    /**
     * Tick deadlines compared against now; startAt 0 means no start countdown is running.
     */
    private long actionEnd, drawEnd, showEnd, startAt;
    /** Runs the board out after an all-in once no one can act. 0 = inactive. */
    private long runoutAt;
    private boolean reachedShowdown;

    public PokerTable(MinecraftServer server, ResourceKey<Level> dim, BlockPos pos, boolean draw) {
        super(server, dim, pos, draw ? GameKind.DRAW_POKER : GameKind.HOLDEM);
        this.draw = draw;
    }

    /**
     * The big blind is always twice the small blind.
     */
    private long bb() { return Config.POKER_SMALL_BLIND.get() * 2; }
    private long sb() { return Config.POKER_SMALL_BLIND.get(); }
    /**
     * Example: a small blind of 5 gives a big blind of 10, so a minimum of 20 big blinds means a
     * 200 stack.
     */
    private long minBuy() { return bb() * Config.POKER_MIN_BUYIN_BB.get(); }
    private long maxBuy() { return bb() * Config.POKER_MAX_BUYIN_BB.get(); }

    @Override public int maxSeats() { return SEATS; }

    /**
     * Linear scan; -1 means the id has no chair.
     */
    private int indexOf(UUID id) {
        for (int i = 0; i < SEATS; i++) if (seats[i] != null && seats[i].id.equals(id)) return i;
        return -1;
    }

    private int count(Predicate<Seat> p) {
        int n = 0;
        for (Seat s : seats) if (s != null && p.test(s)) n++;
        return n;
    }

    /** A small public running log shown on the table, like a dealer's callouts. */
    private void addLog(String line) {
        // Only the six newest lines are kept, and the table is marked dirty for resync.
        log.add(line);
        while (log.size() > 6) log.remove(0);
        dirty = true;
    }

    @Override
    protected boolean seat(ServerPlayer player) {
        // A returning player keeps their chair and stack; only the away flag is cleared, so a hand
        // they already folded stays folded.
        int existing = indexOf(player.getUUID());
        if (existing >= 0) {
            seats[existing].away = false; // came back to the screen
            return true;
        }
        // A new seat starts with zero chips, so tickWaiting and manageBots ignore it until the
        // player buys in.
        for (int i = 0; i < SEATS; i++) if (seats[i] == null) {
            Seat s = new Seat();
            s.id = player.getUUID();
            s.name = player.getGameProfile().getName();
            seats[i] = s;
            return true;
        }
        // table full — a bot gives up its chair
        for (int i = 0; i < SEATS; i++) if (seats[i] != null && seats[i].bot && !seats[i].inHand) {
            // Only a bot outside the current hand is replaced, so no dealt cards lose their owner.
            Seat s = new Seat();
            s.id = player.getUUID();
            s.name = player.getGameProfile().getName();
            seats[i] = s;
            return true;
        }
        // False when every chair holds a human or a bot that is in the hand.
        return false;
    }

    @Override
    protected void unseat(UUID id) {
        int i = indexOf(id);
        if (i < 0) return;
        Seat seat = seats[i];
        // Outside a hand the stack is paid out at once and the chair is freed.
        if (!seat.inHand) {
            cashOut(seat);
            seats[i] = null;
            return;
        }
        // Mid-hand a leaver's cards must stay in the deal, so they finish folded
        // and out; their stack settles once the hand ends.
        seat.away = true;
        if (phase == Phase.SHOWDOWN) return; // already revealed; settle at hand end
        if (!seat.folded) {
            seat.folded = true;
            seat.action = "Left";
            addLog(seat.name + " left the table.");
            // Marking the seat as drawn stops allDrawn from waiting on them; otherwise the draw
            // ends from tick once all have chosen or the timer expires.
            if (phase == Phase.DRAWING) seat.drew = true;
            if (phase == Phase.DRAWING && unfoldedCount() == 1) awardUncontested();
            if (phase == Phase.BETTING) {
                // If it was their turn, advance moves the action and itself awards the pot when
                // one player remains. Otherwise toAct is unchanged and only the lone-survivor case
                // needs handling.
                if (toAct == i) advance();
                else if (unfoldedCount() == 1) awardUncontested();
            }
        }
    }

    /** Settles the seat's stack back to the player's wallet and clears it. */
    private void cashOut(Seat seat) {
        // A bot's chips are discarded, never settled to a wallet.
        if (seat.bot) { seat.chips = 0; return; }
        // Skipped when there was no stake and nothing to return.
        if (seat.bought > 0 || seat.chips > 0) Wallets.settle(server, seat.id, seat.bought, seat.chips);
        seat.chips = 0;
        seat.bought = 0;
    }

    /** Idle when no human is seated and no hand is being played. */
    @Override
    public boolean idle() {
        // Any human seat keeps the table alive, and a hand in BETTING or DRAWING also counts as
        // not idle.
        for (Seat s : seats) if (s != null && !s.bot) return false;
        return phase == Phase.WAITING || phase == Phase.SHOWDOWN;
    }

    /** Seated players take their stack back, plus their wagers if a hand was cut off. */
    @Override
    public void shutdown() {
        for (Seat seat : seats) {
            if (seat == null || seat.bot) continue;
            // Mid-hand, the chips this player committed are handed back too, so the cut-off hand
            // costs them nothing; bot contributions simply vanish.
            long back = seat.chips + (seat.inHand ? seat.totalBet : 0);
            // After a showdown the pot has already been paid out, so only the stack is returned.
            if (phase == Phase.SHOWDOWN) back = seat.chips;
            Wallets.settle(server, seat.id, seat.bought, back);
            seat.chips = 0;
            seat.bought = 0;
            seat.totalBet = 0;
        }
    }

    @Override
    public void action(ServerPlayer player, String act, long amount, String arg) {
        int i = indexOf(player.getUUID());
        if (i < 0) return;
        Seat seat = seats[i];
        UUID id = player.getUUID();
        switch (act) {
            case "buyin" -> {
                if (seat.inHand) { toast(id, "Wait for the hand to finish."); return; }
                // The resulting stack must fall within the buy-in range. Example with min 200 and
                // max 1000: an empty seat may add 200 to 1000, while a seat holding 900 may add at
                // most 100.
                if (amount <= 0 || seat.chips + amount < minBuy() || seat.chips + amount > maxBuy()) {
                    toast(id, "Stack must be " + money(minBuy()) + " - " + money(maxBuy()) + '.');
                    return;
                }
                // Chips are credited only after the carried money was successfully staked.
                if (!Wallets.stake(server, id, amount)) { toast(id, "Not enough carried money."); return; }
                seat.chips += amount;
                seat.bought += amount;
            }
            case "cashout" -> {
                if (seat.inHand) { toast(id, "Wait for the hand to finish."); return; }
                // The player keeps the chair with zero chips, so they sit out until they buy in
                // again.
                cashOut(seat);
            }
            case "fold", "check", "call", "raise" -> {
                // Out-of-turn or out-of-phase betting input is silently dropped.
                if (phase != Phase.BETTING || toAct != i) return;
                human(i, act, amount);
            }
            case "draw" -> {
                if (phase != Phase.DRAWING || !seat.inHand || seat.folded || seat.drew) return;
                int mask = 0;
                // arg holds one character per card position, and only '1' means replace. Example:
                // "10100" gives mask 0b00101 = 5, replacing cards 0 and 2. Characters beyond the
                // fifth are ignored.
                for (int k = 0; k < 5 && k < arg.length(); k++) if (arg.charAt(k) == '1') mask |= 1 << k;
                seat.mask = mask;
                seat.drew = true;
                seat.action = mask == 0 ? "Stands pat" : "Draws " + Integer.bitCount(mask);
                // The last player to choose triggers the draw at once instead of waiting for the
                // timer.
                if (allDrawn()) performDraw();
            }
            default -> { }
        }
    }

    /**
     * raiseTo is the total this street the player wants to reach, not the increment.
     */
    private void human(int i, String act, long raiseTo) {
        Seat seat = seats[i];
        long toCall = currentBet - seat.streetBet;
        switch (act) {
            case "fold" -> doFold(i);
            // A rejected check does not act, so the action timer keeps running.
            case "check" -> { if (toCall > 0) toast(seat.id, "You must call or fold."); else doCall(i); }
            case "call" -> doCall(i);
            case "raise" -> {
                long maxTo = seat.streetBet + seat.chips;
                // Asking for more than the stack allows becomes an all-in raise.
                long to = Math.min(raiseTo, maxTo);
                // A raise that does not exceed the current bet is treated as a call.
                if (to <= currentBet) { doCall(i); return; }
                // Example with currentBet 20 and minRaise 10: raising to 25 is refused while chips
                // remain behind, but allowed when 25 is the seat's whole stack.
                if (to < maxTo && to < currentBet + minRaise) {
                    toast(seat.id, "Minimum raise is to " + money(currentBet + minRaise) + '.');
                    return;
                }
                doRaise(i, to);
            }
            default -> { }
        }
    }

    private void doFold(int i) {
        Seat seat = seats[i];
        seat.folded = true;
        seat.acted = true;
        seat.action = "Fold";
        addLog(seat.name + " folds.");
        advance();
    }

    private void doCall(int i) {
        Seat seat = seats[i];
        // Capped at the stack, so a short stack calls all-in for less.
        long toCall = Math.min(seat.chips, currentBet - seat.streetBet);
        if (toCall <= 0) {
            seat.action = "Check";
            addLog(seat.name + " checks.");
        } else {
            put(seat, toCall);
            seat.action = seat.allIn ? "All-in" : "Call";
            addLog(seat.name + (seat.allIn ? " calls all-in " : " calls ") + money(toCall) + '.');
        }
        seat.acted = true;
        advance();
    }

    private void doRaise(int i, long to) {
        Seat seat = seats[i];
        // add is what still has to go in, since streetBet is already counted.
        long add = to - seat.streetBet;
        put(seat, add);
        long size = to - currentBet;
        // Example with currentBet 20 and minRaise 10: raising to 35 makes minRaise 15, so the next
        // raise must reach 50. An all-in to 25 leaves minRaise at 10.
        if (size >= minRaise) minRaise = size; // a raise all-in short of the minimum does not reopen action
        currentBet = to;
        seat.acted = true;
        // Every other seat that can still bet must respond again, because needsAction checks
        // acted.
        for (Seat o : seats) if (o != null && o != seat && o.inHand && !o.folded && !o.allIn) o.acted = false;
        seat.action = seat.allIn ? "All-in" : "Raise";
        addLog(seat.name + (seat.allIn ? " goes all-in to " : " raises to ") + money(to) + '.');
        advance();
    }

    private void put(Seat seat, long amt) {
        // Also used for blinds, so a stack smaller than a blind posts what it has and goes all-in.
        amt = Math.min(amt, seat.chips);
        seat.chips -= amt;
        seat.streetBet += amt;
        seat.totalBet += amt;
        if (seat.chips == 0) seat.allIn = true;
    }

    // -------- state machine --------

    @Override
    protected void tick() {
        switch (phase) {
            case WAITING -> tickWaiting();
            case BETTING -> {
                // While a runout is pending nobody acts. Each nextStreet deals one street and can
                // set runoutAt again, until showdown is reached.
                if (runoutAt > 0) {
                    if (now >= runoutAt) { runoutAt = 0; nextStreet(); }
                    return;
                }
                if (toAct < 0) return;
                Seat seat = seats[toAct];
                if (seat == null) { advance(); return; }
                // Bots act once their delay passes; humans are only forced when actionEnd arrives.
                if (seat.bot && now >= seat.botAt) { botAct(toAct); return; }
                if (now >= actionEnd) {
                    // Timed out: check if free, otherwise fold.
                    if (currentBet - seat.streetBet <= 0) doCall(toAct);
                    else doFold(toAct);
                    return;
                }
                // Periodic resync so the countdown in snapshot keeps moving on clients.
                if (now % 20 == 0) dirty = true;
            }
            case DRAWING -> {
                for (Seat seat : seats)
                    if (seat != null && seat.bot && seat.inHand && !seat.folded && !seat.drew && now >= seat.botAt) {
                        seat.mask = PokerBot.discardMask(seat.hole);
                        seat.drew = true;
                        seat.action = seat.mask == 0 ? "Stands pat" : "Draws " + Integer.bitCount(seat.mask);
                        dirty = true;
                    }
                // If the timer expires, undrawn seats still have the mask 0 set by startDraw, so
                // they stand pat.
                if (allDrawn() || now >= drawEnd) { performDraw(); return; }
                if (now % 20 == 0) dirty = true;
            }
            case SHOWDOWN -> {
                if (now >= showEnd) cleanupHand();
            }
        }
    }

    private void tickWaiting() {
        manageBots();
        // Same rule startHand uses to deal players in: chips and present.
        int eligible = count(s -> s.chips > 0 && !s.away);
        if (eligible >= 2) {
            // Starts an 80-tick countdown; dropping below two eligible seats cancels it.
            if (startAt == 0) startAt = now + 80;
            if (now >= startAt) { startAt = 0; startHand(); }
            if (now % 20 == 0) dirty = true;
        } else {
            startAt = 0;
        }
    }

    /** Fill the lonely table with bots, or remove them once a second human joins. */
    private void manageBots() {
        // Bots only exist beside exactly one funded, present human. A bot that falls below 20 big
        // blinds is reset to 100, e.g. under 200 becomes 1000 with a big blind of 10.
        boolean enabled = Config.POKER_BOTS.get();
        int humans = count(s -> !s.bot && !s.away && s.chips > 0);
        // Any other human count, or bots being disabled, clears every bot chair.
        if (!enabled || humans != 1) {
            for (int i = 0; i < SEATS; i++) if (seats[i] != null && seats[i].bot) { seats[i] = null; dirty = true; }
            if (!enabled || humans == 0) return;
            if (humans > 1) return; // real players present
        }
        // The target counts all occupied chairs, the human included.
        int target = Math.min(SEATS, Config.POKER_BOT_COUNT.get());
        int have = count(s -> true);
        for (int i = 0; i < SEATS && have < target; i++) {
            if (seats[i] == null) {
                Seat b = new Seat();
                b.bot = true;
                b.id = UUID.randomUUID();
                // Names follow the chair index, so a chair keeps the same bot name.
                b.name = BOT_NAMES[i % BOT_NAMES.length];
                b.chips = bb() * 100;
                seats[i] = b;
                have++;
                dirty = true;
            }
        }
        // Keep their stacks topped up so sessions never die of boredom-by-busting.
        for (Seat s : seats) if (s != null && s.bot && s.chips < bb() * 20) s.chips = bb() * 100;
    }

    private static final String[] BOT_NAMES = {
            "Dealer Dan", "Lucky Lou", "Ace Annie", "Sly Sam", "Dusty Dot", "Big Bart"
    };

    /** Next occupied seat clockwise from {@code from} that matches {@code p}. */
    private int nextIn(int from, Predicate<Seat> p) {
        // Starts one past from and wraps around, so from itself is checked last; -1 when nothing
        // matches.
        for (int k = 1; k <= SEATS; k++) {
            int i = (from + k) % SEATS;
            if (seats[i] != null && p.test(seats[i])) return i;
        }
        return -1;
    }

    private void startHand() {
        // Reset every seat for the new hand.
        for (Seat s : seats) if (s != null) {
            s.inHand = false; s.folded = false; s.allIn = false; s.acted = false;
            s.drew = false; s.revealed = false; s.streetBet = 0; s.totalBet = 0; s.won = 0;
            s.mask = 0; s.hole.clear(); s.action = ""; s.handName = "";
            // Recorded before the blinds are posted.
            s.startChips = s.chips;
        }
        List<Integer> idx = new ArrayList<>();
        // Zero-chip and away seats sit this hand out.
        for (int i = 0; i < SEATS; i++) if (seats[i] != null && seats[i].chips > 0 && !seats[i].away) idx.add(i);
        if (idx.size() < 2) return;
        for (int i : idx) seats[i].inHand = true;

        deck.clear();
        // A fresh 52-card deck is shuffled with the table rng every hand.
        for (int c = 0; c < 52; c++) deck.add(c);
        Collections.shuffle(deck, rng);
        community.clear();
        reachedShowdown = false;
        runoutAt = 0;

        // The button moves to the next seat dealt in. On the first hand the search starts after
        // seat 5, so seat 0 is tried first.
        button = nextIn(button < 0 ? SEATS - 1 : button, s -> s.inHand);
        boolean headsUp = idx.size() == 2;
        // Heads-up the button posts the small blind. Example with seats 1 and 4 and the button at
        // 1: seat 1 posts SB, seat 4 posts BB, and seat 1 acts first preflop.
        int sbIdx = headsUp ? button : nextIn(button, s -> s.inHand);
        int bbIdx = nextIn(sbIdx, s -> s.inHand);

        // Deal hole cards one at a time around the table.
        int cards = draw ? 5 : 2;
        // One card per round to each seat in index order, not starting from the button.
        for (int r = 0; r < cards; r++)
            for (int i : idx) seats[i].hole.add(deck.remove(deck.size() - 1));

        put(seats[sbIdx], sb()); seats[sbIdx].action = "SB";
        put(seats[bbIdx], bb()); seats[bbIdx].action = "BB";
        // The larger posted blind sets the bet, which covers a short big blind: with blinds 5/10
        // and a big blind holding only 6, the bet to call is 6.
        currentBet = Math.max(seats[sbIdx].streetBet, seats[bbIdx].streetBet);
        minRaise = bb();
        street = 0;
        phase = Phase.BETTING;
        log.clear();
        addLog("New hand. Blinds " + money(sb()) + '/' + money(bb()) + '.');

        // Preflop action starts after the big blind, or on the button heads-up. If nobody can act,
        // for instance when the blinds put everyone all-in, the board is run out.
        int first = firstActor(headsUp ? button : nextIn(bbIdx, s -> s.inHand));
        if (first < 0) { toAct = -1; runoutAt = now + 40; } else beginAction(first);
        dirty = true;
    }

    /** True when a seat still owes an action this street (in the hand, not all-in, and hasn't acted or matched the bet). */
    private boolean needsAction(Seat s) {
        // A seat that matched the bet but has not acted, such as the big blind preflop, still owes
        // an action.
        return s != null && s.inHand && !s.folded && !s.allIn && (!s.acted || s.streetBet < currentBet);
    }

    /** First seat clockwise from {@code start} (inclusive) that still owes an action. */
    private int firstActor(int start) {
        // Accepts -1 from nextIn and passes it on.
        if (start < 0) return -1;
        for (int k = 0; k < SEATS; k++) {
            int i = (start + k) % SEATS;
            if (needsAction(seats[i])) return i;
        }
        return -1;
    }

    /** Next seat clockwise, after {@code from}, that still owes an action. */
    private int nextActor(int from) {
        for (int k = 1; k <= SEATS; k++) {
            int i = (from + k) % SEATS;
            if (needsAction(seats[i])) return i;
        }
        return -1;
    }

    private void beginAction(int i) {
        toAct = i;
        actionEnd = now + ticks(Config.POKER_ACTION_SECONDS.get());
        // Bots wait 25 to 59 ticks before acting.
        if (seats[i].bot) seats[i].botAt = now + 25 + rng.nextInt(35);
        dirty = true;
    }

    private int unfoldedCount() {
        return count(s -> s.inHand && !s.folded);
    }

    /** Move the action to the next seat that still owes one, or close the street. */
    private void advance() {
        // Uses toAct as the starting point, so it must run before toAct is moved off the seat that
        // just acted.
        dirty = true;
        if (unfoldedCount() <= 1) { awardUncontested(); return; }
        int nxt = nextActor(toAct);
        if (nxt >= 0) { beginAction(nxt); return; }
        endStreet();
    }

    private void endStreet() {
        // Clears per-street bets and acted flags; totalBet carries the hand's contributions into
        // the pot.
        for (Seat s : seats) if (s != null) { s.streetBet = 0; s.acted = false; }
        currentBet = 0;
        minRaise = bb();
        nextStreet();
    }

    private void nextStreet() {
        // In draw mode, round 0 leads to the draw and the second round leads to showdown; Hold'em
        // reaches showdown after the river.
        if (draw) {
            if (street == 0) { street = 1; startDraw(); }
            else showdown();
            return;
        }
        if (street >= 3) { showdown(); return; }
        street++;
        // The flop deals three cards, the turn and river one each, with no burn cards.
        int n = (street == 1) ? 3 : 1;
        for (int k = 0; k < n; k++) community.add(deck.remove(deck.size() - 1));
        // Repeated here because the runout path reaches nextStreet without going through
        // endStreet.
        for (Seat s : seats) if (s != null) { s.streetBet = 0; s.acted = false; }
        currentBet = 0;
        minRaise = bb();
        int canAct = count(s -> s.inHand && !s.folded && !s.allIn);
        // With fewer than two seats able to bet there is no action, so the next street is
        // scheduled instead.
        if (canAct < 2) { toAct = -1; runoutAt = now + 35; dirty = true; return; }
        // Postflop action starts from the first seat left of the button that still owes an action.
        int first = firstActor(nextIn(button, s -> true));
        if (first < 0) { runoutAt = now + 35; dirty = true; } else beginAction(first);
    }

    private void startDraw() {
        phase = Phase.DRAWING;
        // Draw choices get 20 seconds.
        drawEnd = now + ticks(20);
        toAct = -1;
        for (Seat s : seats) if (s != null && s.inHand && !s.folded) {
            // Away players are marked as drawn so they stand pat without holding up the phase.
            s.drew = s.away;
            s.mask = 0;
            // Bots choose after 30 to 69 ticks.
            if (s.bot) s.botAt = now + 30 + rng.nextInt(40);
            if (!s.bot) s.action = "";
        }
        addLog("Draw: choose cards to replace.");
    }

    private boolean allDrawn() {
        for (Seat s : seats) if (s != null && s.inHand && !s.folded && !s.drew) return false;
        return true;
    }

    private void performDraw() {
        List<Integer> muck = new ArrayList<>();
        // Seats draw in index order, and each replaced card takes the position of the discard.
        for (Seat s : seats) if (s != null && s.inHand && !s.folded) {
            List<Integer> discards = new ArrayList<>();
            for (int k = 0; k < 5; k++)
                if ((s.mask & (1 << k)) != 0) {
                    // When the deck runs out, the earlier players' discards are shuffled into a new
                    // one; a seat's own discards join them only after its draw.
                    if (deck.isEmpty()) { deck.addAll(muck); muck.clear(); Collections.shuffle(deck, rng); }
                    // With six seats dealt five cards each, 22 remain. If four seats each replace
                    // five, the fifth seat gets the last 2 cards, and the 20 mucked cards are then
                    // reshuffled into a new deck.
                    discards.add(s.hole.set(k, deck.remove(deck.size() - 1)));
                }
            muck.addAll(discards);
            // A bot's label stays at "Draws n" from when it chose.
            if (!s.bot) s.action = s.mask == 0 ? "Stood pat" : "Drew " + Integer.bitCount(s.mask);
            s.mask = 0;
        }
        // Marks the second round, so the next nextStreet goes to showdown.
        street = 2;
        phase = Phase.BETTING;
        currentBet = 0;
        minRaise = bb();
        for (Seat s : seats) if (s != null) { s.streetBet = 0; s.acted = false; }
        int canAct = count(s -> s.inHand && !s.folded && !s.allIn);
        // With fewer than two seats able to bet, the runout leads straight to showdown.
        int first = (canAct >= 2) ? firstActor(nextIn(button, s -> true)) : -1;
        if (first < 0) { toAct = -1; runoutAt = now + 30; } else beginAction(first);
        addLog("Second betting round.");
        dirty = true;
    }

    private void botAct(int i) {
        Seat seat = seats[i];
        long toCall = Math.min(seat.chips, currentBet - seat.streetBet);
        long pot = 0;
        // The pot passed to the bot includes every chip committed this hand, this street's
        // included.
        for (Seat s : seats) if (s != null) pot += s.totalBet;
        PokerBot.Decision d = PokerBot.decide(draw, seat.hole, community, toCall, pot,
                seat.chips, seat.streetBet, currentBet, currentBet + minRaise, rng);
        switch (d.action()) {
            // 0 = fold, 2 = raise, anything else = check/call
            case PokerBot.FOLD -> { if (toCall <= 0) doCall(i); else doFold(i); }
            case PokerBot.RAISE -> {
                long to = Math.min(d.raiseTo(), seat.streetBet + seat.chips);
                // A raise below the minimum becomes a call unless it is exactly all-in.
                if (to <= currentBet || (to < currentBet + minRaise && to != seat.streetBet + seat.chips)) doCall(i);
                else doRaise(i, to);
            }
            default -> doCall(i);
        }
    }

    // -------- showdowns and settlement --------

    private long potTotal() {
        // Zeroed after each payout, so the pot shows 0 during the result display.
        long t = 0;
        for (Seat s : seats) if (s != null) t += s.totalBet;
        return t;
    }

    private void awardUncontested() {
        Seat w = null;
        // Takes the last seat still unfolded; it receives the whole pot, including its own bets,
        // with no rake.
        for (Seat s : seats) if (s != null && s.inHand && !s.folded) w = s;
        long pot = potTotal();
        if (w != null) {
            w.chips += pot;
            w.won = pot - w.totalBet;
            w.action = "Wins";
            addLog(w.name + " wins " + money(pot) + " (everyone folded).");
        }
        for (Seat s : seats) if (s != null) s.totalBet = 0;
        // Shorter display than a contested showdown.
        finishHand(60);
    }

    private void showdown() {
        reachedShowdown = true;
        // Award each pot level separately so side pots only go to players who covered them.
        List<Seat> live = new ArrayList<>();
        // Live seats are ordered from the seat left of the button, so the first winner at any
        // level is the closest to the button's left.
        for (int k = 1; k <= SEATS; k++) {
            Seat s = seats[(button + k) % SEATS];
            if (s != null && s.inHand && !s.folded) live.add(s);
        }
        long[] score = new long[live.size()];
        for (int i = 0; i < live.size(); i++) {
            Seat s = live.get(i);
            List<Integer> cards = new ArrayList<>(s.hole);
            if (!draw) cards.addAll(community);
            // Higher scores are better hands; equal scores split a slice.
            score[i] = HandEval.best(cards);
            s.handName = HandEval.name(score[i]);
            s.revealed = true;
        }
        // House rake: a capped percentage of the pot, taken only once betting has
        // gone past the first round. (When everyone else folded there is no
        // contest, so no rake — that path never reaches here.)
        long pot = potTotal();
        long rake = 0;
        double pct = Config.POKER_RAKE_PERCENT.get();
        if (pct > 0.0 && street >= 1) {
            // Example: a pot of 1000 at 5 percent gives 50, which a cap of 30 reduces to 30.
            rake = Math.min(Config.POKER_RAKE_CAP.get(), (long) Math.floor(pot * pct / 100.0));
        }
        long[] award = new long[live.size()];
        TreeSet<Long> levels = new TreeSet<>();
        // Distinct contribution levels of live players mark the pot boundaries; folded chips fill
        // the slices, but folded seats cannot win them.
        for (Seat s : live) levels.add(s.totalBet);
        long prev = 0;
        long distributed = 0;
        boolean first = true;
        for (long level : levels) {
            long slice = 0;
            for (Seat s : seats) if (s != null && s.inHand)
                slice += Math.max(0, Math.min(s.totalBet, level) - prev);
            if (first) {
                // Take the rake out of the lowest (main) pot, levy it once.
                long r = Math.min(rake, slice);
                slice -= r;
                // rake now holds what was actually taken, which the leftover sum below relies on.
                rake = r;
                first = false;
            }
            // Best hand among contestants who put in this much.
            List<Integer> winners = new ArrayList<>();
            long best = -1;
            for (int i = 0; i < live.size(); i++) {
                // Only seats that contributed at least this level may win this slice.
                if (live.get(i).totalBet < level) continue;
                if (score[i] > best) { best = score[i]; winners.clear(); }
                if (score[i] == best) winners.add(i);
            }
            if (!winners.isEmpty()) {
                long each = slice / winners.size();
                // The integer-division remainder goes to the first winner in live order.
                long rem = slice - each * winners.size();
                for (int w : winners) award[w] += each;
                // Odd chip goes left of the button.
                award[winners.get(0)] += rem;
                distributed += slice;
            }
            prev = level;
        }
        // Any chips no live contestant qualifies for go to the best live hand.
        long leftover = pot - rake - distributed;
        if (leftover > 0) {
            int bi = 0;
            for (int i = 1; i < live.size(); i++) if (score[i] > score[bi]) bi = i;
            award[bi] += leftover;
        }
        for (int i = 0; i < live.size(); i++) {
            Seat s = live.get(i);
            s.chips += award[i];
            // Net of the seat's own contributions, so a losing seat shows a negative value.
            s.won = award[i] - s.totalBet;
            s.action = award[i] > 0 ? "Wins" : "";
            if (award[i] > 0) addLog(s.name + " wins " + money(award[i]) + " with " + s.handName + '.');
        }
        if (rake > 0) addLog("House rake: " + money(rake) + '.');
        // Cleared after payout so shutdown and snapshot see no pot.
        for (Seat s : seats) if (s != null) s.totalBet = 0;
        // The display lasts 180 ticks, versus 60 after an uncontested win.
        finishHand(180);
    }

    private void finishHand(int showTicks) {
        phase = Phase.SHOWDOWN;
        // Both ways a hand can end enter SHOWDOWN and wait here for cleanupHand.
        showEnd = now + showTicks;
        toAct = -1;
        runoutAt = 0;
        // Toast each player what happened to their stack.
        for (Seat s : seats) {
            // Seats still have inHand set at this point, so only humans dealt into this hand get a
            // toast.
            if (s == null || s.bot || !s.inHand) continue;
            long net = s.chips - s.startChips;
            toast(s.id, net > 0 ? "You won " + money(net) + "!"
                    : net == 0 ? "Hand finished - even." : "You lost " + money(-net) + '.');
        }
        dirty = true;
    }

    private void cleanupHand() {
        for (int i = 0; i < SEATS; i++) {
            Seat s = seats[i];
            if (s == null) continue;
            // Players who left mid-hand are settled here, after the pot has reached their stack.
            if (s.away) {
                cashOut(s);
                seats[i] = null;
                continue;
            }
            // acted and drew are not reset here; startHand clears them before they are next read.
            s.inHand = false; s.folded = false; s.allIn = false; s.revealed = false;
            s.hole.clear(); s.streetBet = 0; s.totalBet = 0; s.action = ""; s.handName = ""; s.won = 0;
        }
        community.clear();
        phase = Phase.WAITING;
        toAct = -1;
        startAt = 0;
        currentBet = 0;
        street = 0;
        dirty = true;
    }

    // -------- sync --------

    @Override
    protected void snapshot(JsonObject o, UUID viewer) {
        // Builds a view for one viewer; you is -1 for someone without a chair.
        int you = indexOf(viewer);
        o.addProperty("draw", draw);
        o.addProperty("phase", phase.name());
        o.addProperty("street", street);
        o.addProperty("you", you);
        o.addProperty("button", button);
        o.addProperty("toAct", toAct);
        o.addProperty("pot", potTotal());
        o.addProperty("currentBet", currentBet);
        o.addProperty("minRaise", minRaise);
        o.addProperty("sb", sb());
        o.addProperty("bb", bb());
        o.addProperty("minBuy", minBuy());
        o.addProperty("maxBuy", maxBuy());
        int timer = -1;
        // Seconds left on whichever deadline applies to the phase, or -1 when none does.
        if (phase == Phase.BETTING && toAct >= 0) timer = secondsLeft(actionEnd);
        else if (phase == Phase.DRAWING) timer = secondsLeft(drawEnd);
        else if (phase == Phase.WAITING && startAt > 0) timer = secondsLeft(startAt);
        o.addProperty("timer", timer);

        JsonArray comm = new JsonArray();
        for (int c : community) comm.add(Cards.code(c));
        o.add("community", comm);
        JsonArray lg = new JsonArray();
        for (String l : log) lg.add(l);
        o.add("log", lg);

        JsonArray arr = new JsonArray();
        for (int i = 0; i < SEATS; i++) {
            JsonObject so = new JsonObject();
            Seat s = seats[i];
            if (s == null) { so.addProperty("empty", true); arr.add(so); continue; }
            so.addProperty("name", s.name);
            so.addProperty("bot", s.bot);
            so.addProperty("chips", s.chips);
            so.addProperty("bet", s.streetBet);
            so.addProperty("inHand", s.inHand);
            so.addProperty("folded", s.folded);
            so.addProperty("allIn", s.allIn);
            so.addProperty("away", s.away);
            so.addProperty("action", s.action);
            so.addProperty("won", s.won);
            // Other seats show a label only once revealed. The viewer's own label waits for dealt
            // cards, and in draw mode for all five; handLabel also needs five cards in total, so a
            // Hold'em player has no label before the flop.
            so.addProperty("hand", (!s.revealed && i != you) ? ""
                    : (!s.revealed && (s.hole.isEmpty() || (draw && s.hole.size() != 5))) ? "" : handLabel(s));
            JsonArray cs = new JsonArray();
            // Hidden cards are sent as "??", so clients see how many cards a seat holds but not
            // which.
            boolean show = (i == you) || (s.revealed && !s.folded);
            for (int c : s.hole) cs.add(show ? Cards.code(c) : "??");
            so.add("cards", cs);
            arr.add(so);
        }
        o.add("seats", arr);

        if (you >= 0) {
            Seat s = seats[you];
            boolean mine = phase == Phase.BETTING && toAct == you;
            // Clamped between zero and the viewer's stack.
            long toCall = Math.min(s.chips, Math.max(0, currentBet - s.streetBet));
            o.addProperty("toCall", toCall);
            o.addProperty("canAct", mine);
            // Capped at the viewer's all-in total when the stack cannot reach a full raise.
            o.addProperty("minRaiseTo", Math.min(s.streetBet + s.chips, currentBet + minRaise));
            o.addProperty("maxRaiseTo", s.streetBet + s.chips);
            // A raise needs chips left after calling.
            o.addProperty("canRaise", mine && s.chips > toCall);
            o.addProperty("needDraw", phase == Phase.DRAWING && s.inHand && !s.folded && !s.drew);
            // Mirrors the inHand check that action applies to buyin and cashout.
            o.addProperty("canBuy", !s.inHand);
        }
    }

    private String handLabel(Seat s) {
        // Hold'em adds the board to the hole cards; fewer than five cards gives an empty label.
        List<Integer> cards = new ArrayList<>(s.hole);
        if (!draw) cards.addAll(community);
        if (cards.size() < 5) return "";
        return HandEval.name(HandEval.best(cards));
    }
}
