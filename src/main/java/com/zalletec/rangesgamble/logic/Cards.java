package com.zalletec.rangesgamble.logic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/** Card / deck helpers. Card = suit*13 + rank (rank 0..12 = 2..A, suit 0..3 = SHDC). */
public final class Cards {

    public static final String RANKS = "23456789TJQKA";
    public static final String SUITS = "SHDC";

    private Cards() {}

    /**
     * Valid cards are 0..51; card 38 gives rank 12 and suit 2, printed as "AD".
     */
    public static int rank(int card) { return card % 13; }   // 0..12, 12 = Ace
    public static int suit(int card) { return card / 13; }   // 0..3, 0 spades,1 hearts,2 diamonds,3 clubs

    /** Short code like "AH" / "TD" (T = ten). */
    public static String code(int card) {
        return "" + RANKS.charAt(rank(card)) + SUITS.charAt(suit(card));
    }

    /** Standard blackjack base value: 2..9 = face, T/J/Q/K = 10, Ace = 11. */
    public static int bjValue(int card) {
        int r = rank(card);
        if (r == 12) return 11;
        if (r >= 8) return 10;          // T(8) J(9) Q(10) K(11)
        return r + 2;
    }

    /** {total, soft} where soft is 1 if an ace is still counted as 11, else 0. */
    public static int[] bjTotal(List<Integer> hand) {
        int total = 0;
        int aces = 0;
        for (int c : hand) {
            total += bjValue(c);
            if (rank(c) == 12) aces++;
        }
        // Each ace drops from 11 to 1 while the hand is over 21; A, A, 9 starts at 31 and ends at
        // 21 with one ace still at 11, so it reports soft.
        while (total > 21 && aces > 0) { total -= 10; aces--; }
        return new int[]{ total, aces > 0 ? 1 : 0 };   // [total, soft]
    }

    public static boolean isBlackjack(List<Integer> hand) {
        return hand.size() == 2 && bjTotal(hand)[0] == 21;
    }

    /** An N-deck shoe, reshuffled when it runs out. */
    public static final class Shoe {
        private final List<Integer> cards = new ArrayList<>();
        private final int decks;
        private final Random rng;

        public Shoe(int decks, Random rng) {
            // Zero or negative deck counts become one deck.
            this.decks = Math.max(1, decks);
            this.rng = rng;
            shuffle();
        }

        public void shuffle() {
            // A reshuffle rebuilds all decks*52 cards, not just the ones already dealt.
            cards.clear();
            for (int d = 0; d < decks; d++)
                for (int c = 0; c < 52; c++) cards.add(c);
            Collections.shuffle(cards, rng);
        }

        public int draw() {
            if (cards.isEmpty()) shuffle();
            // Drawing from the end means removal does not shift the list.
            return cards.remove(cards.size() - 1);
        }

        public int size() { return cards.size(); }
        public int total() { return decks * 52; }
    }
}
