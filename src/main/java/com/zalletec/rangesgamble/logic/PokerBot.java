/*
 * Scores a CPU seat's hand and picks its poker actions. strength rates hole plus board between 0
 * and 1, using preflop for two hole cards before any board in hold'em, and otherwise a base value
 * for the HandEval category plus small bonuses. decide adds random noise to that rating, compares
 * it with pot odds and stack depth, and calls raiseTarget to size raises. discardMask handles draw
 * games separately by choosing which of five cards to swap.
 */
package com.zalletec.rangesgamble.logic;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** CPU poker opponent: hand strength, betting decisions and card selection. */
public final class PokerBot {

    private PokerBot() {}

    public static final int FOLD = 0, CALL = 1, RAISE = 2;

    public static record Decision(int action, long raiseTo) {}

    /**
     * Base strength per HandEval category, indexed 0 (high card) to 8 (straight flush).
     */
    private static final double[] BASE = {
            0.12, 0.40, 0.62, 0.76, 0.84, 0.88, 0.94, 0.98, 1.00
    };

    /** 0..1 strength of the current situation (hole + board). */
    public static double strength(boolean draw, List<Integer> hole, List<Integer> board) {
        if (!draw && board.isEmpty()) return preflop(hole.get(0), hole.get(1));
        List<Integer> all = new ArrayList<>(hole);
        all.addAll(board);
        long score = HandEval.best(all);
        int cat = HandEval.category(score);
        int top = (int) ((score >> 16) & 0xF);
        double s = BASE[cat];
        // The top tiebreak rank refines weak hands, so a pair of aces scores 0.40 + 12/12 * 0.12 =
        // 0.52.
        if (cat <= 1) s += top / 12.0 * (cat == 1 ? 0.12 : 0.10);   // pair strength / kicker
        if (!draw && board.size() < 5 && cat < 5) {
            // board not complete yet — add a bonus for draw potential
            int[] suits = new int[4];
            for (int c : all) suits[Cards.suit(c)]++;
            // The bonus applies only below a made flush, because a cat of 5 or more skips this
            // block.
            for (int cnt : suits) if (cnt == 4) s += 0.12;           // flush draw
        }
        return Math.min(1.0, s);
    }

    private static double preflop(int a, int b) {
        int ra = Cards.rank(a), rb = Cards.rank(b);
        int hi = Math.max(ra, rb), lo = Math.min(ra, rb);
        int gap = hi - lo;
        // Pocket aces give 0.52 + 12 * 0.035 = 0.94, while deuces give 0.52.
        if (ra == rb) return 0.52 + hi * 0.035;                      // pocket pairs
        // Suited ace-king gives 0.18 + 0.312 + 0.154 + 0.05 + 0.04 = 0.736, and offsuit 7-2 gives
        // 0.31 - 0.04 = 0.27.
        double s = 0.18 + hi * 0.026 + lo * 0.014;
        if (Cards.suit(a) == Cards.suit(b)) s += 0.05;               // suited
        if (gap == 1) s += 0.04;                                     // connectors
        else if (gap == 2) s += 0.02;
        else if (gap >= 4) s -= 0.04;
        return s;
    }

    public static Decision decide(boolean draw, List<Integer> hole, List<Integer> board,
                                  long toCall, long pot, long chips, long streetBet,
                                  long currentBet, long minRaiseTo, Random rng) {
        // Noise of up to ±0.08 keeps equal spots from always getting the same action.
        double s = strength(draw, hole, board) + (rng.nextDouble() - 0.5) * 0.16;
        long maxTo = streetBet + chips;
        // Calling 50 into a pot of 150 needs a strength of 50 / 200 = 0.25.
        double potOdds = toCall <= 0 ? 0 : toCall / (double) (pot + toCall);
        boolean canRaise = maxTo > currentBet && chips > toCall;

        if (toCall <= 0) {
            // Because of short-circuiting, the second rng draw happens only when the first branch
            // fails, which affects the seeded random sequence.
            if (canRaise && ((s > 0.68 && rng.nextDouble() < 0.7) || (s > 0.4 && rng.nextDouble() < 0.12))) {
                return new Decision(RAISE, raiseTarget(pot, currentBet, minRaiseTo, maxTo, s, rng));
            }
            return new Decision(CALL, 0);                            // a check
        }
        // A call costing half the stack or more triggers a stricter fold test below.
        boolean bigBet = toCall >= chips * 0.5;
        if (s < potOdds * 0.95 && rng.nextDouble() > 0.07) return new Decision(FOLD, 0);
        if (bigBet && s < 0.60 && rng.nextDouble() > 0.15) return new Decision(FOLD, 0);
        if (canRaise && s > 0.80 && rng.nextDouble() < 0.55) {
            return new Decision(RAISE, raiseTarget(pot, currentBet, minRaiseTo, maxTo, s, rng));
        }
        return new Decision(CALL, 0);
    }

    private static long raiseTarget(long pot, long currentBet, long minRaiseTo, long maxTo, double s, Random rng) {
        double frac = 0.40 + 0.50 * Math.min(1.0, s) * (0.6 + rng.nextDouble() * 0.6);
        // The raise is at least the minimum increment. With pot 200, current bet 50, minimum 100,
        // s 0.8 and rng 0.5, frac is 0.76 and the target is 50 + 152 = 202.
        long to = currentBet + Math.max(minRaiseTo - currentBet, Math.round(pot * frac));
        // The target is capped at the stack, so it becomes an all-in when maxTo falls below the
        // minimum raise.
        return Math.max(Math.min(to, maxTo), Math.min(minRaiseTo, maxTo));
    }

    /** Bitmask of hand indices worth discarding in a draw-style game. */
    public static int discardMask(List<Integer> hand) {
        long ev = HandEval.eval5(hand.stream().mapToInt(Integer::intValue).toArray());
        if (HandEval.category(ev) >= 4) return 0;                    // strong hand, keep all
        int[] rc = new int[13];
        for (int c : hand) rc[Cards.rank(c)]++;
        boolean paired = false;
        for (int cnt : rc) if (cnt >= 2) paired = true;
        int mask = 0;
        if (paired) {
            // With any pair, trips or two pair, this keeps every card whose rank repeats and
            // discards the singletons.
            for (int i = 0; i < 5; i++) if (rc[Cards.rank(hand.get(i))] == 1) mask |= 1 << i;
            return mask;
        }
        int[] sc = new int[4];
        for (int c : hand) sc[Cards.suit(c)]++;
        for (int suit = 0; suit < 4; suit++) {
            // A four-flush keeps the suited cards and discards the one odd card.
            if (sc[suit] == 4) {
                for (int i = 0; i < 5; i++) if (Cards.suit(hand.get(i)) != suit) mask |= 1 << i;
                return mask;
            }
        }
        // keep the highest card, plus the second highest if it is a jack or better
        int a = 0;
        for (int i = 1; i < 5; i++) if (Cards.rank(hand.get(i)) > Cards.rank(hand.get(a))) a = i;
        int b = -1;
        for (int i = 0; i < 5; i++) if (i != a && (b < 0 || Cards.rank(hand.get(i)) > Cards.rank(hand.get(b)))) b = i;
        for (int i = 0; i < 5; i++) {
            if (i == a) continue;
            // Rank 9 is a jack, so a second card from jack up to king is kept.
            if (i == b && Cards.rank(hand.get(i)) >= 9) continue;    // keep high cards only
            mask |= 1 << i;
        }
        return mask;
    }
}
