package com.zalletec.rangesgamble.logic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Slot machine: 3 reels x 3 rows, one payline, 7 symbols.
 *
 * The reels are built from a deterministic strip table, so every combination
 * of stops has one known result; {@link #fixedRtp()} gives the exact return.
 *
 * Middle row is the payline. Three sevens on the payline set the jackpot flag;
 * other triples pay {@link #TRIPLE} multipliers.
 */
public final class SlotMath {

    private SlotMath() {}

    public static final int REEL_SIZE = 32;

    // 0 cherry, 1 lemon, 2 orange, 3 bell, 4 bar, 5 diamond, 6 seven
    public static final String[] SYMBOL_NAMES =
            {"Cherry", "Lemon", "Orange", "Bell", "BAR", "Diamond", "Seven"};

    /**
     * The counts sum to 32, so each strip fills every position exactly once, with one seven in 32.
     */
    private static final int[] COUNTS = {8, 7, 6, 5, 3, 2, 1};

    /** Triple-symbol multipliers (a SEVEN triple is flagged as jackpot instead). */
    public static final double[] TRIPLE = {4, 6, 8, 15, 35, 90, 0};

    public static final double TWO_CHERRIES = 1.5;   // 2x cherry on the line
    public static final double ONE_CHERRY   = 1.0;

    /** The fixed reel strips (32 positions each). */
    private static final int[][] STRIPS = new int[3][REEL_SIZE];

    static {
        for (int r = 0; r < 3; r++) {
            ArrayList<Integer> l = new ArrayList<>();
            for (int s = 0; s < COUNTS.length; s++)
                for (int i = 0; i < COUNTS[s]; i++) l.add(s);
            // distinct deterministic shuffle per reel
            Collections.shuffle(l, new Random(9001L + r * 77L));
            for (int i = 0; i < REEL_SIZE; i++) STRIPS[r][i] = l.get(i);
        }
    }

    /** Result of one spin. grid[reel][row] with row 0 = top, 1 = payline, 2 = bottom. */
    public static final class Result {
        public final int[] stops = new int[3];
        public final int[][] grid = new int[3][3];
        public double multiplier;
        public boolean jackpot;
    }

    /** Spin with independent random stops. */
    public static Result spin(Random rng) {
        return fromStops(new int[] {rng.nextInt(REEL_SIZE), rng.nextInt(REEL_SIZE), rng.nextInt(REEL_SIZE)});
    }

    /** Build a result from explicit reel stops. */
    public static Result fromStops(int[] stops) {
        Result res = new Result();
        for (int r = 0; r < 3; r++) {
            res.stops[r] = stops[r];
            for (int row = 0; row < 3; row++)
                res.grid[r][row] = STRIPS[r][Math.floorMod(stops[r] + row - 1, REEL_SIZE)];
        }
        int a = res.grid[0][1], b = res.grid[1][1], c = res.grid[2][1];
        if (a == b && b == c) {
            // Triple sevens leave the multiplier at 0, which is why fixedRtp excludes the jackpot;
            // it lands on 1 of 32768 stop combinations.
            if (a == 6) res.jackpot = true;
            else res.multiplier = TRIPLE[a];
        } else {
            // Three cherries never reach here, since they pay the triple multiplier of 4.
            int cherries = (a == 0 ? 1 : 0) + (b == 0 ? 1 : 0) + (c == 0 ? 1 : 0);
            if (cherries == 2) res.multiplier = TWO_CHERRIES;
            else if (cherries == 1) res.multiplier = ONE_CHERRY;
        }
        return res;
    }

    /** Exhaustive return-to-player of the fixed table (jackpot excluded). */
    public static double fixedRtp() {
        double total = 0;
        for (int a = 0; a < REEL_SIZE; a++)
            for (int b = 0; b < REEL_SIZE; b++)
                for (int c = 0; c < REEL_SIZE; c++)
                    total += fromStops(new int[] {a, b, c}).multiplier;
        // This averages over all 32*32*32 = 32768 stop combinations.
        return total / (REEL_SIZE * REEL_SIZE * REEL_SIZE);
    }
}
