/*
 * Client screen for a shared three-reel slot machine. onState rebuilds the list of bet steps when
 * the server minimum changes. It also detects a new spin id for the player's own seat, copies that
 * seat's 3x3 result grid and win, and starts a local reel animation. While that animation runs,
 * draw scrolls the reels and stops them one at a time. In the same window the wallet display and
 * toasts are held back, so the outcome and balance appear only when the last reel stops. Other
 * seats are listed with their payline symbols and wins.
 */
package com.zalletec.rangesgamble.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

public final class SlotsScreen extends GameScreen {

    /**
     * Elapsed milliseconds at which each reel stops; the whole animation counts as running until
     * 150 ms after the last stop.
     */
    private static final long[] STOP = {1300, 1850, 2400};
    private static final int CELL = 36, REEL_W = 44, TOP = 58, LEFT = 96;
    private static final String[] NAMES = {"Cherry", "Lemon", "Orange", "Bell", "BAR", "Diamond", "7"};

    /**
     * Indexed as grid[reel][row], with row 1 as the payline; the initial values show until the
     * first spin.
     */
    private final int[][] grid = {{0, 6, 1}, {2, 5, 3}, {1, 4, 0}};
    private long lastSpinId = -1, animStart, spinWin, spinBet;
    private boolean spun, spunJackpot;
    private int seed;
    private int betIdx;
    /**
     * Allowed bet amounts in ascending order; betIdx points into it.
     */
    private final List<Long> steps = new ArrayList<>();

    public SlotsScreen() {
        super("Slots");
    }

    @Override
    public String kindId() {
        return "slots";
    }

    private boolean animating() {
        return spun && System.currentTimeMillis() - animStart < STOP[2] + 150;
    }

    @Override
    protected long toastDelayMs() {
        // Remaining time until the reels finish, so a toast waits for the stop.
        return animating() ? Math.max(0, animStart + STOP[2] + 150 - System.currentTimeMillis()) : 0;
    }

    @Override
    protected boolean walletLive() {
        return !animating();
    }

    @Override
    protected void onState() {
        // Only a change in the minimum triggers a rebuild. With min 5 and max 500 the steps are 5,
        // 10, 25, 50, 100, 250, 500, and the selected bet goes back to the minimum.
        if (steps.isEmpty() || steps.get(0) != lng("min", 5)) {
            steps.clear();
            long min = lng("min", 5), max = lng("max", 500);
            long[] base = {5, 10, 25, 50, 100, 250, 500, 1000, 2500, 5000};
            steps.add(min);
            for (long b : base) if (b > min && b < max) steps.add(b);
            if (max > min) steps.add(max);
            betIdx = 0;
        }
        int you = num("you", -1);
        JsonArray seats = arr("seats");
        // Not seated, or an index outside the seat list: no spin tracking.
        if (you < 0 || you >= seats.size()) return;
        JsonObject me = seats.get(you).getAsJsonObject();
        long id = lng(me, "spinId", 0);
        // The first state only records the current spin id, so a result from before opening is not
        // replayed as a new spin.
        if (lastSpinId < 0) {
            lastSpinId = id;
            return;
        }
        // Only a higher spin id that carries a grid counts as a new spin.
        if (id > lastSpinId && me.has("grid")) {
            lastSpinId = id;
            JsonArray gr = me.getAsJsonArray("grid");
            for (int r = 0; r < 3; r++) {
                for (int row = 0; row < 3; row++) grid[r][row] = gr.get(r).getAsJsonArray().get(row).getAsInt();
            }
            spinWin = lng(me, "win", 0);
            spinBet = lng(me, "bet", 0);
            spunJackpot = bool(me, "jackpot");
            spun = true;
            animStart = System.currentTimeMillis();
            seed = (int) (id * 7919);
        }
    }

    private long bet() {
        // The index is clamped so a shorter rebuilt list cannot go out of range; an empty list
        // gives 0.
        return steps.isEmpty() ? 0 : steps.get(Math.min(betIdx, steps.size() - 1));
    }

    @Override
    protected void draw(GuiGraphics g, int mx, int my) {
        long nowMs = System.currentTimeMillis();
        // The displayed balance catches up with the server wallet only once the reels have
        // stopped.
        if (!animating() && shownWallet != lng("wallet", 0)) shownWallet = lng("wallet", 0);

        Gfx.rect(g, 0, 0, 420, 250, 0xFF15151D);
        Gfx.frame(g, 4, 4, 412, 242, 0xFFB8892B, 0xFF22222E);
        Gfx.text(g, "SLOTS", 14, 12, 0xFFFFE680);
        walletLabel(g, 406, 12);

        // jackpot board
        boolean flash = (nowMs / 400) % 2 == 0;
        // The flash flag toggles every 400 ms and drives the jackpot title and win highlights.
        Gfx.frame(g, 110, 24, 200, 24, 0xFFB8892B, 0xFF300808);
        Gfx.center(g, "PROGRESSIVE JACKPOT", 210, 27, flash ? 0xFFFF5050 : 0xFFFFB0B0);
        Gfx.center(g, Gfx.money(lng("jackpot", 0)), 210, 37, 0xFFFFE680);

        // reel window
        Gfx.frame(g, LEFT - 8, TOP - 6, REEL_W * 3 + 28, CELL * 3 + 12, 0xFFB8892B, 0xFF0A0A10);
        // Reels are 44 px wide with 6 px gaps, starting at LEFT.
        for (int r = 0; r < 3; r++) {
            int rx = LEFT + r * (REEL_W + 6);
            Gfx.rect(g, rx, TOP, REEL_W, CELL * 3, 0xFFF4F0E4);
            long el = nowMs - animStart;
            if (spun && el < STOP[r]) {
                // One symbol passes every 55 ms. Five cells from k = -1 to 3 are drawn offset by
                // the fraction so partial cells at both edges are covered. Cell base - k keeps the
                // same hash as it moves down a row, so symbols scroll without changing.
                double cells = el / 55.0;
                int base = (int) Math.floor(cells);
                double frac = cells - base;
                for (int k = -1; k <= 3; k++) { // 5 symbols revolving
                    int y = TOP + (int) Math.round((k + frac) * CELL);
                    symbol(g, hash(r, base - k), rx + 6, y + 2, TOP, TOP + CELL * 3);
                }
            } else {
                for (int row = 0; row < 3; row++) {
                    symbol(g, grid[r][row], rx + 6, TOP + row * CELL + 2, TOP, TOP + CELL * 3);
                }
            }
            Gfx.rect(g, rx, TOP, REEL_W, 4, 0x33000000);
            Gfx.rect(g, rx, TOP + CELL * 3 - 4, REEL_W, 4, 0x33000000);
            Gfx.rect(g, rx - 3, TOP, 3, CELL * 3, 0xFF3A3A48);
        }
        // payline
        boolean won = spun && !animating() && spinWin > 0;
        // The payline runs through the middle row: 58 + 36 + 18 = 112.
        int lineY = TOP + CELL + CELL / 2;
        Gfx.rect(g, LEFT - 8, lineY - 1, REEL_W * 3 + 28, 2, won && flash ? 0xFFFFFF60 : 0xAAFF3030);
        Gfx.rect(g, LEFT - 14, lineY - 3, 6, 6, 0xFFFF3030);
        Gfx.rect(g, LEFT + 3 * REEL_W + 20, lineY - 3, 6, 6, 0xFFFF3030);

        String res;
        int rc;
        // Jackpot is checked before an ordinary win so its message takes priority.
        if (animating()) {
            res = "Spinning...";
            rc = 0xFFFFFFFF;
        } else if (!spun) {
            res = "Choose a bet and spin!";
            rc = 0xFFB0B0C0;
        } else if (spunJackpot) {
            res = "JACKPOT!  +" + Gfx.money(spinWin);
            rc = flash ? 0xFFFF5050 : 0xFFFFE680;
        } else if (spinWin > 0) {
            res = "WIN  +" + Gfx.money(spinWin);
            rc = 0xFF7CFF8A;
        } else {
            res = "No win";
            rc = 0xFFFF8080;
        }
        Gfx.center(g, res, LEFT + (REEL_W * 3 + 16) / 2 - 2, TOP + CELL * 3 + 14, rc);

        drawPaytable(g);
        drawOthers(g);

        // controls
        long min = lng("min", 5), max = lng("max", 500);
        int you = num("you", -1);
        Gfx.rect(g, 8, 200, 404, 1, 0x66B8892B);
        button(g, mx, my, 96, 212, 24, 24, "-", betIdx > 0 && !animating(), 0xFF444455,
                () -> betIdx = Math.max(0, betIdx - 1));
        Gfx.frame(g, 124, 212, 76, 24, 0xFFB8892B, 0xFF0A0A10);
        Gfx.center(g, Gfx.money(bet()), 124 + 38, 220, 0xFFFFFFFF);
        button(g, mx, my, 204, 212, 24, 24, "+", betIdx < steps.size() - 1 && !animating(), 0xFF444455,
                () -> betIdx = Math.min(steps.size() - 1, betIdx + 1));
        button(g, mx, my, 232, 212, 40, 24, "MAX", !animating() && betIdx != steps.size() - 1, 0xFF7A5A20,
                () -> betIdx = steps.size() - 1);
        long b = bet();
        // SPIN needs a seat, stopped reels, enough displayed balance and a bet inside the server's
        // limits; it sends the selected amount.
        button(g, mx, my, 280, 208, 100, 30, "SPIN", you >= 0 && !animating() && shownWallet >= b
                        && b >= min && b <= max, 0xFFB02A2A,
                () -> send("spin", b, ""));
        Gfx.text(g, "Bet " + Gfx.compact(min) + " - " + Gfx.compact(max), 14, 218, 0xFF8A8AA0);
        if (you >= 0 && !animating() && shownWallet < b) {
            Gfx.center(g, Gfx.unit.isEmpty() ? "Not enough carried money - withdraw at a bank"
                    : "Not enough " + Gfx.unit, 270, 240, 0xFFFF8080);
        }
    }

    // Draw the visible slice of a symbol cell (atlas is 7x32 wide) clipped to the reel window
    private void symbol(GuiGraphics g, int sym, int x, int y, int top, int bottom) {
        // With y = 40 and top = 58, only rows 18 to 31 of the 32 px symbol are drawn, starting at
        // y 58.
        int y0 = Math.max(y, top), y1 = Math.min(y + 32, bottom);
        if (y1 <= y0) return;
        g.blit(Gfx.SYMBOLS, x, y0, sym * 32f, y0 - y, 32, y1 - y0, 224, 32);
    }

    /**
     * Mixes reel and position into a repeatable symbol index; floorMod keeps the result in 0..6
     * even when v is negative.
     */
    private static int hash(int reel, int i) {
        int v = i * -1640531535 + reel * -2048144789;
        v ^= v >>> 15;
        v *= 739982445;
        v ^= v >>> 12;
        return Math.floorMod(v, 7);
    }

    private void drawPaytable(GuiGraphics g) {
        int x = 12, y = 56;
        Gfx.text(g, "PAYS", x, y - 12, 0xFFB8892B);
        String[] pay = {"x4", "x6", "x8", "x15", "x35", "x90", "JACKPOT"};
        // Goes from symbol 6 down to 0 so the top payout is listed first; pay[s] lines up with
        // symbol s.
        for (int s = 6; s >= 0; s--) {
            int row = 6 - s;
            g.pose().pushPose();
            g.pose().translate(x, y + row * 15, 0);
            // Scales the 32 px atlas cell to about 12.8 px, fitting the 15 px rows.
            g.pose().scale(0.4f, 0.4f, 1f);
            g.blit(Gfx.SYMBOLS, 0, 0, s * 32f, 0, 32, 32, 224, 32);
            g.pose().popPose();
            Gfx.small(g, "x3 " + pay[s], x + 16, y + row * 15 + 3, 0.8f,
                    s == 6 ? 0xFFFF7070 : 0xFFDADAEA);
        }
        Gfx.small(g, "2 cherry x1.5", x, y + 105 + 2, 0.8f, 0xFFDADAEA);
        Gfx.small(g, "1 cherry x1", x, y + 105 + 12, 0.8f, 0xFFDADAEA);
    }

    private void drawOthers(GuiGraphics g) {
        int x = 290, y = 52;
        Gfx.text(g, "AT THIS MACHINE", x, y - 12, 0xFFB8892B);
        JsonArray seats = arr("seats");
        int you = num("you", -1);
        for (int i = 0; i < seats.size(); i++) {
            JsonObject s = seats.get(i).getAsJsonObject();
            // Each seat takes a 34 px tall block.
            int ry = y + i * 34;
            if (bool(s, "empty")) {
                Gfx.text(g, "(empty)", x, ry + 6, 0xFF55556A);
                continue;
            }
            Gfx.text(g, str(s, "name", "?") + (i == you ? " (you)" : ""), x, ry, i == you ? 0xFFFFE680 : 0xFFFFFFFF);
            if (s.has("grid")) {
                JsonArray gr = s.getAsJsonArray("grid");
                for (int r = 0; r < 3; r++) {
                    // Only the middle row of each reel, the payline, is shown for other seats.
                    int sym = gr.get(r).getAsJsonArray().get(1).getAsInt(); // payline row only
                    g.pose().pushPose();
                    g.pose().translate(x + r * 17, ry + 10, 0);
                    g.pose().scale(0.5f, 0.5f, 1f);
                    g.blit(Gfx.SYMBOLS, 0, 0, sym * 32f, 0, 32, 32, 224, 32);
                    g.pose().popPose();
                }
                long win = lng(s, "win", 0);
                Gfx.text(g, win > 0 ? "+" + Gfx.compact(win) : "-", x + 56, ry + 14,
                        win > 0 ? 0xFF7CFF8A : 0xFF8A8AA0);
            } else {
                Gfx.text(g, "waiting...", x, ry + 12, 0xFF8A8AA0);
            }
        }
    }
}
