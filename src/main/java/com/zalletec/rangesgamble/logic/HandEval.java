package com.zalletec.rangesgamble.logic;

import java.util.List;

/**
 * Fast 5-of-7 poker hand evaluator. Returns a long score where a higher value
 * always means a stronger hand, and two hands only tie if they're the same strength.
 *
 * Encoding: [category 20-23][rank of tiebreaker cards, 4 bits each, high→low 16-19 ...]
 * Categories: 0 high, 1 pair, 2 two-pair, 3 trips, 4 straight, 5 flush,
 *             6 full house, 7 quads, 8 straight flush (royal = best).
 */
public final class HandEval {

    private HandEval() {}

    public static final String[] NAMES = {
            "High Card", "Pair", "Two Pair", "Three of a Kind", "Straight",
            "Flush", "Full House", "Four of a Kind", "Straight Flush"
    };

    public static int category(long score) { return (int) (score >> 20); }

    public static String name(long score) {
        int cat = category(score);
        if (cat == 8) {
            // Bits 16-19 hold the top rank, so only an ace-high straight flush is named royal; the
            // wheel stores 3 there.
            long top = (score >> 16) & 0xF;
            if (top == 12) return "Royal Flush";
        }
        return NAMES[cat];
    }

    /** Evaluate the best 5-card hand out of 5, 6 or 7 cards. */
    public static long best(List<Integer> cards) {
        int[] a = new int[cards.size()];
        for (int i = 0; i < a.length; i++) a[i] = cards.get(i);
        return best(a);
    }

    public static long best(int[] cards) {
        int n = cards.length;
        // Fewer than five cards return 0 without evaluating anything.
        if (n < 5) return 0;
        long best = -1;
        int[] five = new int[5];
        // The loop bounds keep i<j<k<l<m, so each 5-card subset is scored once; 7 cards give 21
        // subsets.
        for (int i = 0; i < n - 4; i++)
            for (int j = i + 1; j < n - 3; j++)
                for (int k = j + 1; k < n - 2; k++)
                    for (int l = k + 1; l < n - 1; l++)
                        for (int m = l + 1; m < n; m++) {
                            five[0] = cards[i]; five[1] = cards[j]; five[2] = cards[k];
                            five[3] = cards[l]; five[4] = cards[m];
                            long s = eval5(five);
                            if (s > best) best = s;
                        }
        return best;
    }

    /** Score a 5-card hand. */
    public static long eval5(int[] h) {
        int[] rankCount = new int[13];
        boolean flush = true;
        int suit0 = Cards.suit(h[0]);
        for (int c : h) {
            rankCount[Cards.rank(c)]++;
            if (Cards.suit(c) != suit0) flush = false;
        }

        // Group ranks by (count desc, rank desc) to settle tiebreakers.
        int[] order = new int[5];
        int idx = 0;
        // Higher counts come first, then higher ranks, so quads or trips lead and kickers follow;
        // K, K, A, 9, 5 orders as 11, 11, 12, 7, 3.
        for (int cnt = 4; cnt >= 1; cnt--) {
            for (int r = 12; r >= 0; r--) {
                if (rankCount[r] == cnt) {
                    for (int j = 0; j < cnt; j++) order[idx++] = r;
                }
            }
        }

        // Straight detection (handles wheel A-2-3-4-5).
        int distinct = 0;
        for (int r = 0; r < 13; r++) if (rankCount[r] > 0) distinct++;
        boolean straight = false;
        if (distinct == 5) {
            // With five distinct ranks in descending order, a spread of exactly 4 means they are
            // consecutive.
            if (order[0] - order[4] == 4) {
                straight = true;
            } else if (order[0] == 12 && order[1] == 3 && order[4] == 0) {
                straight = true;
                // The ace moves to the bottom so the wheel scores below a 6-high straight.
                order = new int[]{3, 2, 1, 0, 0};   // 5-high ("wheel")
            }
        }

        int cat;
        int topCount = rankCount[order[0]];
        if (straight && flush) cat = 8;
        else if (topCount == 4) cat = 7;
        else if (topCount == 3 && distinct == 2) cat = 6;
        else if (flush) cat = 5;
        else if (straight) cat = 4;
        else if (topCount == 3) cat = 3;
        else if (topCount == 2 && distinct == 3) cat = 2;
        else if (topCount == 2) cat = 1;
        else cat = 0;

        long score = ((long) cat) << 20;
        for (int i = 0; i < 5; i++) {
            // Ranks are at most 12, so each fits in 4 bits; the K-K hand above packs as 1<<20 |
            // 11<<16 | 11<<12 | 12<<8 | 7<<4 | 3.
            score |= ((long) (order[i] & 0xF)) << (16 - 4 * i);
        }
        return score;
    }
}
