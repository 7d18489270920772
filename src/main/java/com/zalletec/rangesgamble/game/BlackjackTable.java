/*
 * Runs a five-seat blackjack game as a phase machine that tick() advances from BETTING through
 * PLAYING and DEALER to PAYOUT and back. action() takes player input: it stakes or refunds money
 * through Wallets while betting, and passes moves to playerMove only for the seat whose turn it
 * is. startRound turns each seat's pending bet into a Hand and deals from a shared shoe.
 * advanceTurn walks seats and hands in order until none is left, then hands control to the dealer,
 * and settle pays every hand. snapshot serializes this shared state per viewer, masking the
 * dealer's second card until it is revealed.
 */
package com.zalletec.rangesgamble.game;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalletec.rangesgamble.Config;
import com.zalletec.rangesgamble.GameKind;
import com.zalletec.rangesgamble.Wallets;
import com.zalletec.rangesgamble.logic.Cards;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class BlackjackTable extends Table {

    private static final int SEATS = 5;

    /**
     * Phases normally cycle BETTING, PLAYING, DEALER, PAYOUT; startRound can jump from BETTING
     * straight to PAYOUT when the dealer's opening hand is a blackjack.
     */
    private enum Phase { BETTING, PLAYING, DEALER, PAYOUT }

    /** One playable hand. A split creates a second Hand on the same seat. */
    private static final class Hand {
        final List<Integer> cards = new ArrayList<>();
        /**
         * Amount at stake on this hand, doubled in place by a double; done means the hand takes no
         * more moves; result and payout stay empty until settle fills them.
         */
        long bet;
        boolean done;
        boolean fromSplit;
        boolean doubled;
        String result = "";
        long payout;
    }

    private static final class Seat {
        final UUID id;
        final String name;
        /**
         * away marks a player who left mid-round; the seat is kept so its hands still settle, and
         * resetRound frees it afterwards.
         */
        boolean away;
        boolean ready;
        /**
         * pendingBet is money already taken from the wallet during BETTING, moved into the seat's
         * first Hand by startRound; lastBet remembers it for rebet.
         */
        long pendingBet;
        long lastBet;
        final List<Hand> hands = new ArrayList<>();

        Seat(UUID id, String name) { this.id = id; this.name = name; }
    }

    private final Seat[] seats = new Seat[SEATS];
    private final Cards.Shoe shoe;
    private final List<Integer> dealer = new ArrayList<>();
    /**
     * While true, snapshot shows the dealer card at index 1 as "??" and leaves it out of the shown
     * total.
     */
    private boolean dealerHidden;

    private Phase phase = Phase.BETTING;
    /**
     * Deadlines are absolute values of now; a betEnd of 0 means no betting countdown is running.
     */
    private long betEnd, turnEnd, nextStep, resultEnd;
    /**
     * turnSeat is -1 whenever no player is to act; turnHand indexes that seat's hands list.
     */
    private int turnSeat = -1, turnHand;

    public BlackjackTable(MinecraftServer server, ResourceKey<Level> dim, BlockPos pos) {
        super(server, dim, pos, GameKind.BLACKJACK);
        this.shoe = new Cards.Shoe(Config.BJ_DECKS.get(), rng);
    }

    @Override public int maxSeats() { return SEATS; }

    /**
     * Linear scan of the seats; returns -1 when the player is not seated.
     */
    private int indexOf(UUID id) {
        for (int i = 0; i < SEATS; i++) if (seats[i] != null && seats[i].id.equals(id)) return i;
        return -1;
    }

    @Override
    protected boolean seat(ServerPlayer p) {
        // A returning player gets their old seat back with away cleared; otherwise the first empty
        // slot is taken, and false means the table is full.
        int i = indexOf(p.getUUID());
        if (i >= 0) { seats[i].away = false; return true; }
        for (i = 0; i < SEATS; i++) {
            if (seats[i] == null) { seats[i] = new Seat(p.getUUID(), p.getGameProfile().getName()); return true; }
        }
        return false;
    }

    @Override
    protected void unseat(UUID id) {
        int i = indexOf(id);
        if (i < 0) return;
        Seat s = seats[i];
        // During betting nothing is dealt yet, so the pending stake is returned and the seat
        // freed; later phases only mark it away so the hands in play still settle.
        if (phase == Phase.BETTING) {
            Wallets.refund(server, id, s.pendingBet);
            seats[i] = null;
        } else {
            s.away = true;
        }
    }

    @Override
    public boolean idle() {
        // Idle only when no seat is occupied and no round is running.
        for (Seat s : seats) if (s != null) return false;
        return phase == Phase.BETTING;
    }

    @Override
    public void shutdown() {
        for (Seat s : seats) {
            if (s == null) continue;
            // pendingBet and each hand bet are zeroed after refunding so a second call pays
            // nothing. In PAYOUT, settle has already paid the hands, so only pending bets come
            // back.
            Wallets.refund(server, s.id, s.pendingBet);
            s.pendingBet = 0;
            if (phase != Phase.PAYOUT) for (Hand h : s.hands) { Wallets.refund(server, s.id, h.bet); h.bet = 0; }
        }
    }

    @Override
    public void action(ServerPlayer p, String act, long amount, String arg) {
        int si = indexOf(p.getUUID());
        // Input from players not seated here is ignored.
        if (si < 0) return;
        Seat s = seats[si];
        UUID id = p.getUUID();

        switch (act) {
            case "bet" -> {
                // A single chip above the limit is dropped silently; the next check also caps the
                // running total, e.g. limit 1000, pending 800, bet 300 gives 1100 and is refused
                // with a toast.
                if (phase != Phase.BETTING || amount <= 0 || amount > Config.BJ_MAX.get()) return;
                if (s.pendingBet + amount > Config.BJ_MAX.get()) {
                    toast(id, "Table limit is " + money(Config.BJ_MAX.get()) + "."); return;
                }
                if (!Wallets.stake(server, id, amount)) { toast(id, "Not enough carried money."); return; }
                s.pendingBet += amount;
                // Adding money withdraws any earlier deal confirmation, so the player must press
                // deal again.
                s.ready = false;
                // The first stake at the table starts the shared betting countdown; later stakes
                // do not extend it.
                if (betEnd == 0) betEnd = now + ticks(Config.BJ_BET_SECONDS.get());
            }
            case "clear" -> {
                if (phase != Phase.BETTING) return;
                Wallets.refund(server, id, s.pendingBet);
                s.pendingBet = 0;
                s.ready = false;
            }
            case "rebet" -> {
                if (phase != Phase.BETTING || s.pendingBet > 0 || s.lastBet <= 0) return;
                // Repeats the previous round's bet, capped at the current table limit, and only
                // when nothing is staked yet.
                long amt = Math.min(s.lastBet, Config.BJ_MAX.get());
                if (!Wallets.stake(server, id, amt)) { toast(id, "Not enough carried money."); return; }
                s.pendingBet = amt;
                if (betEnd == 0) betEnd = now + ticks(Config.BJ_BET_SECONDS.get());
            }
            case "deal" -> {
                if (phase != Phase.BETTING || s.pendingBet <= 0) return;
                // Ready is only granted once the pending total meets the minimum.
                if (s.pendingBet < Config.BJ_MIN.get()) {
                    toast(id, "Minimum bet is " + money(Config.BJ_MIN.get()) + "."); return;
                }
                s.ready = true;
            }
            case "hit", "stand", "double", "split" -> {
                // Moves count only while PLAYING and only from the seat whose turn it is.
                if (phase != Phase.PLAYING || turnSeat != si) return;
                playerMove(s, act);
            }
            default -> {}
        }
    }

    private Hand currentHand() {
        // Valid only while turnSeat is not -1.
        return seats[turnSeat].hands.get(turnHand);
    }

    private void playerMove(Seat s, String act) {
        Hand h = currentHand();
        // A finished hand accepts no further moves.
        if (h.done) return;
        switch (act) {
            case "hit" -> {
                h.cards.add(shoe.draw());
                // Reaching 21 or going over ends the hand without a stand.
                if (Cards.bjTotal(h.cards)[0] >= 21) h.done = true;
            }
            case "stand" -> h.done = true;
            case "double" -> {
                // Doubling needs exactly two cards and an extra stake equal to the bet; it then
                // draws exactly one card and ends the hand.
                if (h.cards.size() != 2) return;
                if (!Wallets.stake(server, s.id, h.bet)) { toast(s.id, "Not enough carried money to double."); return; }
                h.bet *= 2;
                h.doubled = true;
                h.cards.add(shoe.draw());
                h.done = true;
            }
            case "split" -> {
                // Only the seat's single original hand can split, so split hands never split
                // again; the two cards must have equal blackjack value.
                if (s.hands.size() != 1 || h.cards.size() != 2
                        || Cards.bjValue(h.cards.get(0)) != Cards.bjValue(h.cards.get(1))) return;
                if (!Wallets.stake(server, s.id, h.bet)) { toast(s.id, "Not enough carried money to split."); return; }
                Hand second = new Hand();
                second.bet = h.bet;
                second.fromSplit = true;
                h.fromSplit = true;
                // The second card moves to the new hand, and each half draws a fresh card. The new
                // hand is appended at index 1, so advanceTurn reaches it after the first.
                second.cards.add(h.cards.remove(1));
                h.cards.add(shoe.draw());
                second.cards.add(shoe.draw());
                boolean aces = Cards.rank(h.cards.get(0)) == 12; // split aces: one card each, auto-stand
                if (aces) { h.done = true; second.done = true; }
                else {
                    if (Cards.bjTotal(h.cards)[0] == 21) h.done = true;
                    if (Cards.bjTotal(second.cards)[0] == 21) second.done = true;
                }
                s.hands.add(second);
            }
        }
        // A finished hand passes the turn on; any other move restarts this player's turn timer.
        if (h.done) advanceTurn();
        else turnEnd = now + ticks(Config.BJ_TURN_SECONDS.get());
        dirty = true;
    }

    @Override
    protected void tick() {
        switch (phase) {
            case BETTING -> {
                boolean any = false, allReady = true;
                for (Seat s : seats) {
                    if (s == null || s.pendingBet <= 0) continue;
                    any = true;
                    if (!s.ready) allReady = false;
                }
                // The round starts once every seat with a stake is ready or the countdown has
                // expired; with no stakes at all the countdown is cleared.
                if (any && (allReady || (betEnd > 0 && now >= betEnd))) startRound();
                else if (!any) betEnd = 0;
                // Marks the state dirty every 20 ticks so viewers see the countdown change.
                if (now % 20 == 0 && betEnd > 0) dirty = true;
            }
            case PLAYING -> {
                if (turnSeat < 0) return;
                Seat s = seats[turnSeat];
                // A vacated seat, an away player or an expired turn timer each end the current
                // hand as a stand.
                if (s == null) { advanceTurn(); dirty = true; return; }
                if (s.away || now >= turnEnd) {
                    currentHand().done = true;
                    advanceTurn();
                    dirty = true;
                } else if (now % 20 == 0) dirty = true;
            }
            case DEALER -> {
                if (now < nextStep) return;
                int total = Cards.bjTotal(dealer)[0];
                // The dealer draws one card per step, 14 units of now apart, while under 17. If
                // every player hand is busted or a natural, the dealer does not draw and settles
                // at once.
                if (anyLiveHand() && total < 17) {
                    dealer.add(shoe.draw());
                    nextStep = now + 14;
                } else {
                    settle();
                }
                dirty = true;
            }
            case PAYOUT -> { if (now >= resultEnd) resetRound(); }
        }
    }

    private boolean anyLiveHand() {
        for (Seat s : seats) {
            if (s == null) continue;
            // A hand is live when it is not over 21 and is not a natural, since only such hands
            // depend on the dealer's final total.
            for (Hand h : s.hands) if (Cards.bjTotal(h.cards)[0] <= 21 && !isNatural(s, h)) return true;
        }
        return false;
    }

    private boolean isNatural(Seat s, Hand h) {
        // Only the unsplit original hand counts as a natural; a two-card 21 after a split is
        // treated as a plain 21.
        return !h.fromSplit && s.hands.size() == 1 && Cards.isBlackjack(h.cards);
    }

    private void startRound() {
        // Reshuffles when less than a quarter of the shoe remains, e.g. a total of 208 reshuffles
        // once fewer than 52 are left.
        if (shoe.size() < shoe.total() * 0.25) shoe.shuffle();

        List<Seat> active = new ArrayList<>();
        for (Seat s : seats) {
            if (s == null || s.pendingBet <= 0) continue;
            // A stake can still be under the minimum here when the countdown forced the start
            // before the player pressed deal; such stakes are returned.
            if (s.pendingBet < Config.BJ_MIN.get()) {
                Wallets.refund(server, s.id, s.pendingBet);
                s.pendingBet = 0;
                toast(s.id, "Bet below the minimum was returned.");
            } else active.add(s);
        }
        betEnd = 0;
        if (active.isEmpty()) return;

        dealer.clear();
        for (Seat s : active) {
            s.hands.clear();
            s.ready = false;
            Hand h = new Hand();
            h.bet = s.pendingBet;
            s.lastBet = s.pendingBet;
            s.pendingBet = 0;
            s.hands.add(h);
        }
        // Deals in two passes, one card to each player and then one to the dealer, so dealer index
        // 0 is the face-up card and index 1 the hidden one.
        for (int round = 0; round < 2; round++) {
            for (Seat s : active) s.hands.get(0).cards.add(shoe.draw());
            dealer.add(shoe.draw());
        }
        dealerHidden = true;
        // Player naturals are finished at once and never get a turn.
        for (Seat s : active) if (Cards.isBlackjack(s.hands.get(0).cards)) s.hands.get(0).done = true;

        int up = Cards.bjValue(dealer.get(0));
        // With a face-up card worth 10 or more, the dealer checks for blackjack and settles
        // immediately, skipping every player turn.
        if (up >= 10 && Cards.isBlackjack(dealer)) { // dealer peeks
            dealerHidden = false;
            settle();
            return;
        }

        phase = Phase.PLAYING;
        turnSeat = -1;
        turnHand = 0;
        advanceTurn();
        dirty = true;
    }

    private void advanceTurn() {
        // Always scans from seat 0, so the turn lands on the first unfinished hand; hands of away
        // players are finished on the way instead of given a turn.
        for (int i = 0; i < SEATS; i++) {
            Seat s = seats[i];
            if (s == null) continue;
            for (int j = 0; j < s.hands.size(); j++) {
                if (!s.hands.get(j).done) {
                    if (s.away) { s.hands.get(j).done = true; continue; }
                    turnSeat = i;
                    turnHand = j;
                    turnEnd = now + ticks(Config.BJ_TURN_SECONDS.get());
                    return;
                }
            }
        }
        // No hand remains, so the dealer's card is revealed and the first dealer step waits 20
        // units of now.
        turnSeat = -1;
        phase = Phase.DEALER;
        dealerHidden = false;
        nextStep = now + 20;
    }

    private void settle() {
        dealerHidden = false;
        int dealerTotal = Cards.bjTotal(dealer)[0];
        boolean dealerBj = Cards.isBlackjack(dealer);

        for (Seat s : seats) {
            // Seats that took no part in this round have no hands and are skipped.
            if (s == null || s.hands.isEmpty()) continue;
            long staked = 0, paid = 0;
            for (Hand h : s.hands) {
                int total = Cards.bjTotal(h.cards)[0];
                staked += h.bet;
                // Bust is checked first, so a busted hand loses even when the dealer also busts;
                // any non-natural hand loses to a dealer blackjack, even a multi-card 21.
                if (total > 21) { h.result = "BUST"; h.payout = 0; }
                else if (isNatural(s, h)) {
                    if (dealerBj) { h.result = "PUSH"; h.payout = h.bet; }
                    else { h.result = "BLACKJACK"; h.payout = h.bet + h.bet * 3 / 2; }
                } else if (dealerBj) { h.result = "LOSE"; h.payout = 0; }
                else if (dealerTotal > 21) { h.result = "WIN"; h.payout = h.bet * 2; }
                else if (total > dealerTotal) { h.result = "WIN"; h.payout = h.bet * 2; }
                else if (total == dealerTotal) { h.result = "PUSH"; h.payout = h.bet; }
                else { h.result = "LOSE"; h.payout = 0; }
                paid += h.payout;
            }
            // The wallet is settled once per seat with the totals across all its hands, and the
            // toast reports the net, e.g. staked 20, paid 20 is a push.
            Wallets.settle(server, s.id, staked, paid);
            long net = paid - staked;
            toast(s.id, net > 0 ? "You won " + money(net) + "!" : net == 0 ? "Push - bet returned." : "You lost " + money(-net) + ".");
        }
        phase = Phase.PAYOUT;
        turnSeat = -1;
        // Results stay visible until resultEnd, 140 units of now later, before tick resets the
        // round.
        resultEnd = now + 140;
        dirty = true;
    }

    private void resetRound() {
        for (int i = 0; i < SEATS; i++) {
            Seat s = seats[i];
            if (s == null) continue;
            // Away seats are freed only here, after their hands have been paid. Staying seats keep
            // lastBet for rebet.
            if (s.away) { seats[i] = null; continue; }
            s.hands.clear();
            s.ready = false;
        }
        dealer.clear();
        dealerHidden = false;
        phase = Phase.BETTING;
        betEnd = 0;
        turnSeat = -1;
        dirty = true;
    }

    @Override
    protected void snapshot(JsonObject o, UUID viewer) {
        o.addProperty("phase", phase.name());
        o.addProperty("min", Config.BJ_MIN.get());
        o.addProperty("max", Config.BJ_MAX.get());
        int you = indexOf(viewer);
        o.addProperty("you", you);
        // The timer is -1 when no countdown applies, and seconds left otherwise.
        int timer = phase == Phase.BETTING ? (betEnd > 0 ? secondsLeft(betEnd) : -1)
                : phase == Phase.PLAYING ? secondsLeft(turnEnd) : -1;
        o.addProperty("timer", timer);
        o.addProperty("turnSeat", turnSeat);
        o.addProperty("turnHand", turnHand);
        // Shoe level as a whole percentage of cards remaining; Math.max avoids dividing by zero.
        o.addProperty("shoe", shoe.size() * 100 / Math.max(1, shoe.total()));

        JsonObject d = new JsonObject();
        JsonArray dc = new JsonArray();
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < dealer.size(); i++) {
            if (dealerHidden && i == 1) { dc.add("??"); continue; }
            dc.add(Cards.code(dealer.get(i)));
            shown.add(dealer.get(i));
        }
        d.add("cards", dc);
        d.addProperty("total", shown.isEmpty() ? 0 : Cards.bjTotal(shown)[0]);
        o.add("dealer", d);

        JsonArray arr = new JsonArray();
        // Always sends one entry per seat, with empty slots flagged, so clients can index seats by
        // position.
        for (int i = 0; i < SEATS; i++) {
            JsonObject so = new JsonObject();
            Seat s = seats[i];
            if (s == null) { so.addProperty("empty", true); arr.add(so); continue; }
            so.addProperty("name", s.name);
            so.addProperty("away", s.away);
            so.addProperty("ready", s.ready);
            so.addProperty("bet", s.pendingBet);
            JsonArray hs = new JsonArray();
            for (Hand h : s.hands) {
                JsonObject ho = new JsonObject();
                JsonArray cs = new JsonArray();
                for (int c : h.cards) cs.add(Cards.code(c));
                ho.add("cards", cs);
                int[] t = Cards.bjTotal(h.cards);
                ho.addProperty("total", t[0]);
                ho.addProperty("soft", t[1] == 1);
                ho.addProperty("bet", h.bet);
                ho.addProperty("done", h.done);
                ho.addProperty("result", h.result);
                hs.add(ho);
            }
            so.add("hands", hs);
            arr.add(so);
        }
        o.add("seats", arr);

        if (you >= 0) {
            Seat s = seats[you];
            o.addProperty("lastBet", s.lastBet);
            JsonObject can = new JsonObject();
            // The viewer-specific "can" flags mirror the checks in playerMove, adding a wallet
            // test so buttons show only when the extra stake is affordable.
            boolean mine = phase == Phase.PLAYING && turnSeat == you;
            can.addProperty("act", mine);
            boolean dbl = false, spl = false;
            if (mine) {
                Hand h = currentHand();
                long w = Wallets.wallet(server, viewer);
                dbl = h.cards.size() == 2 && w >= h.bet;
                spl = s.hands.size() == 1 && h.cards.size() == 2 && w >= h.bet
                        && Cards.bjValue(h.cards.get(0)) == Cards.bjValue(h.cards.get(1));
            }
            can.addProperty("double", dbl);
            can.addProperty("split", spl);
            o.add("can", can);
        }
    }
}
