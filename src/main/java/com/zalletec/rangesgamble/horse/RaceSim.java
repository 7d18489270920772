/*
 * Simulates a horse race tick by tick. Each horse advances base * pace * fatigue * kick * (1 +
 * noise) per tick, where base spreads the track length over the target tick count and noise is a
 * correlated random walk. run returns fractional finish ticks and can also record every horse's
 * position on every tick. probabilities repeats unrecorded runs and counts how often each lane
 * comes first or in the top two.
 */
package com.zalletec.rangesgamble.horse;

import java.util.ArrayList;
import java.util.Random;

public final class RaceSim {
    private RaceSim() {
    }

    /**
     * Defaults for a horse: pace is a speed multiplier, stamina is the track fraction before
     * fatigue begins, fade is the total slowdown by the finish, kick is the extra boost near the
     * end, and sigma is the noise strength.
     */
    public static final class Stats {
        public double pace = 1.0;
        public double stamina = 0.60;
        public double fade = 0.06;
        public double kick = 0.02;
        public double sigma = 0.05;
    }

    public static Stats randomStats(Random rng) {
        Stats s = new Stats();
        // Pace is Gaussian around 1 with a standard deviation of 0.012, clamped to 0.95–1.05. The
        // other stats are uniform, for example stamina 0.35–0.95 and sigma 0.03–0.07.
        s.pace = clamp(1.0 + rng.nextGaussian() * 0.012, 0.95, 1.05);
        s.stamina = 0.35 + rng.nextDouble() * 0.60;
        s.fade = 0.03 + rng.nextDouble() * 0.07;
        s.kick = rng.nextDouble() * 0.04;
        s.sigma = 0.03 + rng.nextDouble() * 0.04;
        return s;
    }

    public static final class Result {
        /** Fractional finish tick per lane; lanes that never finished get cap + lane index. */
        public double[] finish;
        /** positions[tick][lane] along the lane, only filled when recording. */
        public float[][] positions;
        /**
         * Total ticks simulated, including the tail after the last finisher.
         */
        public int ticks;
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    public static Result run(Stats[] horses, double len, int targetTicks, Random rng, boolean record) {
        int n = horses.length;
        // Base speed per tick, for example len 60 and targetTicks 600 give 0.1 blocks per tick.
        double base = len / targetTicks;
        double[] pos = new double[n];
        double[] noise = new double[n];
        double[] eff = new double[n];
        double[] vel = new double[n];
        double[] finish = new double[n];
        boolean[] done = new boolean[n];
        for (int i = 0; i < n; i++) {
            // Adds per-race jitter to pace, so the same horse varies from race to race.
            eff[i] = horses[i].pace * (1.0 + rng.nextGaussian() * 0.012);
            finish[i] = Double.NaN;
        }
        // Runs stop at 4 × targetTicks. After everyone finishes, 24 more tail ticks are simulated
        // so recorded positions show the horses slowing down.
        int cap = targetTicks * 4;
        var rows = record ? new ArrayList<float[]>() : null;
        int remaining = n;
        int tick = 0, tail = 0;
        while (tick < cap && (remaining > 0 || tail < 24)) {
            tick++;
            if (remaining == 0) tail++;
            for (int i = 0; i < n; i++) {
                if (done[i]) {
                    // A finished horse coasts past the line, losing 8% of its speed each tick.
                    vel[i] *= 0.92;
                    pos[i] += vel[i];
                    continue;
                }
                // Noise keeps 85% of its previous value each tick, so fast or slow spells last
                // several ticks.
                noise[i] = 0.85 * noise[i] + horses[i].sigma * rng.nextGaussian();
                double fr = pos[i] / len;
                // Fatigue falls linearly from 1 at the stamina point to 1 - fade at the line. For
                // stamina 0.6, fade 0.06 and fr 0.8, it is 1 - 0.06 × 0.5 = 0.97. The 1e-9 avoids
                // division by zero when stamina is 1.
                double fat = fr <= horses[i].stamina ? 1.0
                        : 1.0 - horses[i].fade * ((fr - horses[i].stamina) / (1.0 - horses[i].stamina + 1e-9));
                // Kick ramps from nothing at 82% of the track to its full value at the finish, so
                // fr 0.91 gives half the kick.
                double kick = 1.0 + horses[i].kick * clamp((fr - 0.82) / 0.18, 0, 1);
                double speed = base * eff[i] * fat * kick * (1.0 + noise[i]);
                // A floor of 0.02 keeps strongly negative noise from stalling or reversing a
                // horse.
                speed = Math.max(0.02, speed);
                double ns = pos[i] + speed;
                if (ns >= len) {
                    // Interpolates within the tick. At tick 100 with pos 59.9, speed 0.2 and len
                    // 60, the finish is 99 + 0.5 = 99.5.
                    finish[i] = (tick - 1) + (len - pos[i]) / speed;
                    done[i] = true;
                    remaining--;
                }
                pos[i] = ns;
                vel[i] = speed;
            }
            if (record) {
                float[] row = new float[n];
                for (int i = 0; i < n; i++) row[i] = (float) pos[i];
                rows.add(row);
            }
        }
        // Unfinished lanes get cap + lane index, so they rank after every finisher and in lane
        // order among themselves.
        for (int i = 0; i < n; i++) if (!done[i]) finish[i] = cap + i;
        Result r = new Result();
        r.finish = finish;
        r.ticks = tick;
        if (record) r.positions = rows.toArray(new float[0][]);
        return r;
    }

    /** Monte-Carlo estimate of [lane] win and top-two probabilities. */
    public static double[][] probabilities(Stats[] horses, double len, int targetTicks, int sims, Random rng) {
        // Returns {win, top2}, each a per-lane fraction of sims. One pass tracks the smallest
        // finish a and the second smallest b. Strict < means ties go to the lower lane. With one
        // horse b stays -1, and sims of 0 gives 0/0 = NaN entries.
        int n = horses.length;
        double[] win = new double[n];
        double[] top2 = new double[n];
        for (int k = 0; k < sims; k++) {
            double[] f = run(horses, len, targetTicks, rng, false).finish;
            int a = -1, b = -1;
            for (int i = 0; i < n; i++) {
                if (a < 0 || f[i] < f[a]) { b = a; a = i; }
                else if (b < 0 || f[i] < f[b]) b = i;
            }
            win[a]++;
            top2[a]++;
            if (b >= 0) top2[b]++;
        }
        for (int i = 0; i < n; i++) {
            win[i] /= sims;
            top2[i] /= sims;
        }
        return new double[][]{win, top2};
    }
}
