package com.zalletec.rangesgamble.logic;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class HandEvalTest {
    /** "AS KH" -> cards (suit * 13 + rank). */
    static List<Integer> cards(String s) {
        return Arrays.stream(s.split(" "))
                .map(c -> Cards.SUITS.indexOf(c.charAt(1)) * 13 + Cards.RANKS.indexOf(c.charAt(0))).toList();
    }

    static long score(String s) { return HandEval.best(cards(s)); }

    @Test
    void categoriesRankInOrder() {
        String[] hands = {"AS KH 9D 5C 3S", "2S 2H 9D 5C 3S", "2S 2H 5D 5C 3S", "2S 2H 2D 5C 3S", "AS 2H 3D 4C 5S",
                "6S 2H 3D 4C 5S", "KS 9S 7S 4S 2S", "2S 2H 2D 3C 3S", "2S 2H 2D 2C 3S", "AH 2H 3H 4H 5H", "TH JH QH KH AH"};
        int[] cat = {0, 1, 2, 3, 4, 4, 5, 6, 7, 8, 8};
        for (int i = 0; i < hands.length; i++) {
            assertEquals(cat[i], HandEval.category(score(hands[i])), hands[i]);
            if (i > 0) assertTrue(score(hands[i]) > score(hands[i - 1]), hands[i]); // the wheel is the lowest straight
        }
        assertEquals("Straight Flush", HandEval.name(score(hands[9])));
        assertEquals("Royal Flush", HandEval.name(score(hands[10])));
    }

    @Test
    void tiesAndKickers() {
        assertEquals(score("KS KH 9D 5C 3S"), score("KD KC 9S 5H 3D"));
        assertTrue(score("KS KH AD 5C 3S") > score("KD KC QS JH 9D")); // the kicker decides
        assertTrue(score("QS QH 4D 4C 2S") > score("JS JH TD TC AS")); // two pair: the top pair first
        assertTrue(score("3S 3H 3D 2C 2S") > score("2D 2H 2C AS AH")); // full house: the trips first
        // Seven cards: the best five, a flush over the straight on the same board.
        assertEquals(score("AS 9S 7S 4S 2S"), score("AS 9S 8D 7S 6H 4S 2S"));
        assertEquals(0, HandEval.best(cards("AS KS QS JS")));
    }

    @Test
    void botDiscards() {
        assertEquals(0b11100, PokerBot.discardMask(cards("9S 9H 2D 5C KS"))); // keep the pair
        assertEquals(0b10000, PokerBot.discardMask(cards("9S 9H 5D 5C KS"))); // two pair: the kicker goes
        assertEquals(0b00100, PokerBot.discardMask(cards("2H 7H 3S KH 9H"))); // four to a flush
        assertEquals(0, PokerBot.discardMask(cards("6S 2H 3D 4C 5S")));
        assertEquals(0b10110, PokerBot.discardMask(cards("AS 8H 3D QC 5S"))); // keep the ace and a queen
        assertEquals(0b11011, PokerBot.discardMask(cards("2S 8H AD 9C 5S"))); // a 9 is not kept
    }
}
