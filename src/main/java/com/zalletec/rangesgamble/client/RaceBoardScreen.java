/*
 * Draws a horse-race betting board from keyed state values. In the IDLE phase it shows track
 * readiness, start and re-scan buttons, recent results and building instructions. In other phases
 * it draws one row per horse, with form, win and place odds buttons, and a strip where a tinted
 * horse sprite moves with its progress, followed by a bet panel. chipSel is the only client-side
 * state: it sets the amount every bet button sends. Bet buttons work only during BETTING, and only
 * when the shown wallet covers that amount and it meets the minimum.
 */
package com.zalletec.rangesgamble.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** The derby race board: pixel-art horses on the track, a horse list with live odds and star
 *  ratings, and the betting panel (bets are taken only during the BETTING phase). */
public final class RaceBoardScreen extends GameScreen {

    /**
     * Left edge and width of each track strip; the sprite travels across TRACK_W - 26 pixels.
     */
    private static final int TRACK_X = 308, TRACK_W = 102;
    /**
     * Index into Gfx.CHIP_VALUES.
     */
    private int chipSel;

    public RaceBoardScreen() {
        super("Race Board");
    }

    @Override
    public String kindId() {
        return "horses";
    }

    @Override
    protected void onState() {
        long min = lng("min", 5);
        // If the chosen chip is below the minimum, moves to the first chip in array order worth at
        // least min. If none qualifies, the selection stays as it is.
        if (Gfx.CHIP_VALUES[chipSel] < min) {
            for (int i = 0; i < Gfx.CHIP_VALUES.length; i++) {
                if (Gfx.CHIP_VALUES[i] >= min) { chipSel = i; break; }
            }
        }
    }

    /**
     * Two decimals in US format, with one trailing zero dropped: 2.50 becomes "x2.5", 3.00 becomes
     * "x3.0" and 1.75 stays "x1.75".
     */
    private static String odds(double v) {
        String s = String.format(Locale.US, "%.2f", v);
        if (s.endsWith("0")) s = s.substring(0, s.length() - 1);
        return "x" + s;
    }

    private static String ordinal(int n) {
        // Only 1 to 3 get their own suffixes; every other n gets "th".
        return n == 1 ? "1st" : n == 2 ? "2nd" : n == 3 ? "3rd" : (n + "th");
    }

    /**
     * Splits the text at pixel width w and draws each line with a shadow, 10 pixels apart. It
     * returns the y below the last line so callers can stack blocks.
     */
    private int wrap(GuiGraphics g, String text, int x, int y, int w, int color) {
        List<FormattedCharSequence> lines = Gfx.font().split(Component.literal(text), w);
        for (FormattedCharSequence l : lines) {
            g.drawString(Gfx.font(), l, x, y, color, true);
            y += 10;
        }
        return y;
    }

    @Override
    protected void draw(GuiGraphics g, int mx, int my) {
        Gfx.rect(g, 0, 0, 420, 250, 0xFF1D2A18);
        Gfx.frame(g, 4, 4, 412, 242, 0xFF6B4A22, 0xFF24331E);

        String phase = str("phase", "IDLE");
        long nowMs = System.currentTimeMillis();
        Gfx.text(g, "RACE BOARD" + (lng("race", 0) > 0 ? "  •  Race #" + lng("race", 0) : ""), 14, 10, 0xFFFFE680);
        walletLabel(g, 406, 10);

        double t = timerLeft();
        // Timers are clamped at 0 for BETTING and COUNTDOWN. Any other phase, including FINISHED,
        // reads "Race finished".
        String status = switch (phase) {
            case "IDLE" -> "No race running";
            case "PREPARING" -> "Setting up the field...";
            case "BETTING" -> "Betting closes in " + (int) Math.ceil(Math.max(0, t)) + "s";
            case "COUNTDOWN" -> "Starting in " + (int) Math.ceil(Math.max(0, t)) + "...";
            case "RACING" -> "AND THEY'RE OFF!";
            default -> "Race finished";
        };
        Gfx.center(g, status, 210, 22, phase.equals("RACING") ? 0xFF7CFF8A : 0xFFFFFFFF);

        if (phase.equals("IDLE")) {
            drawIdle(g, mx, my);
            return;
        }

        JsonArray hs = arr("horses");
        boolean betting = phase.equals("BETTING"), placeBets = bool("placeBets");
        long min = lng("min", 5), amt = Gfx.CHIP_VALUES[chipSel];

        Gfx.small(g, "HORSE", 36, 34, 0.8f, 0xFFB0C8A0);
        Gfx.small(g, "FORM", 140, 34, 0.8f, 0xFFB0C8A0);
        Gfx.small(g, "WIN", 222, 34, 0.8f, 0xFFB0C8A0);
        Gfx.small(g, placeBets ? "PLACE (top 2)" : "PLACE n/a", 256, 34, 0.8f, 0xFFB0C8A0);
        Gfx.small(g, "TRACK", TRACK_X, 34, 0.8f, 0xFFB0C8A0);

        for (int i = 0; i < hs.size(); i++) {
            JsonObject h = hs.get(i).getAsJsonObject();
            // Rows sit on a 19-pixel pitch from y = 43, so an eighth horse ends at 193, above the
            // bet panel divider at 198.
            int ry = 43 + i * 19;
            // Forces full alpha onto the RGB colour, which defaults to white.
            int color = 0xFF000000 | (int) lng(h, "color", 0xFFFFFF);
            int lane = (int) lng(h, "lane", i + 1);
            int finish = (int) lng(h, "finish", 0);

            Gfx.rect(g, 10, ry, 292, 17, i % 2 == 0 ? 0x33000000 : 0x1A000000);
            Gfx.rect(g, 10, ry + 1, 5, 15, color);
            Gfx.text(g, "#" + lane, 19, ry + 5, 0xFFFFFFFF);
            Gfx.text(g, str(h, "name", "?"), 36, ry + 5, 0xFFFFFFFF);

            int stars = (int) lng(h, "stars", 0);
            // Five-star rating: negative counts draw all empty stars, and counts above 5 draw no
            // empty ones.
            Gfx.small(g, "★".repeat(Math.max(0, stars)) + "☆".repeat(Math.max(0, 5 - stars)),
                    140, ry + 5, 0.9f, 0xFFFFD84A);
            Gfx.small(g, lng(h, "pct", 0) + "%", 186, ry + 6, 0.8f, 0xFFB0C8A0);

            // Bet targets are "W" or "P" plus the lane number, for example "W3".
            String wid = "W" + lane, pid = "P" + lane;
            double wo = h.get("win").getAsDouble(), po = h.get("place").getAsDouble();
            button(g, mx, my, 214, ry, 40, 17, odds(wo),
                    betting && shownWallet >= amt && amt >= min, 0xFF2F6B3A, () -> send("bet", amt, wid));
            button(g, mx, my, 258, ry, 40, 17, placeBets ? odds(po) : "-",
                    betting && placeBets && shownWallet >= amt && amt >= min, 0xFF355E8A,
                    () -> send("bet", amt, pid));

            Gfx.rect(g, TRACK_X, ry + 2, TRACK_W, 13, 0xFF5A4630);
            Gfx.rect(g, TRACK_X, ry + 7, TRACK_W, 1, 0x33FFFFFF); // lane center line
            for (int k = 0; k < 3; k++) { // black/white finish posts
                Gfx.rect(g, TRACK_X + TRACK_W - 3, ry + 2 + k * 4, 3, 2, 0xFFFFFFFF);
                Gfx.rect(g, TRACK_X + TRACK_W - 3, ry + 4 + k * 4, 3, 2, 0xFF000000);
            }

            double prog = Math.max(0, Math.min(1, h.get("progress").getAsDouble()));
            // Progress is clamped to 0..1 and mapped to a 0..76 offset, so at 1 the 24-wide sprite
            // ends just inside the finish posts.
            int hx = TRACK_X + (int) Math.round(prog * (TRACK_W - 26));
            // Alternates the two 24-pixel frames of the 48x16 sheet every 110 ms, but only while
            // racing and before the horse finishes.
            int frame = phase.equals("RACING") && prog < 1 ? (int) ((nowMs / 110) % 2) : 0;
            // Tints the sprite with the horse colour, then resets to white so later draws are not
            // tinted.
            g.setColor((color >> 16 & 0xFF) / 255f, (color >> 8 & 0xFF) / 255f, (color & 0xFF) / 255f, 1f);
            g.blit(Gfx.HORSE, hx, ry + 1, frame * 24f, 0, 24, 16, 48, 16);
            g.setColor(1f, 1f, 1f, 1f);

            if (finish > 0) {
                Gfx.small(g, ordinal(finish), TRACK_X - 17, ry + 5, 0.85f,
                        finish == 1 ? 0xFFFFD84A : 0xFFDDDDDD);
            }
        }

        // bet panel
        Gfx.rect(g, 8, 198, 404, 1, 0x66000000);
        for (int i = 0; i < Gfx.CHIP_VALUES.length; i++) {
            int idx = i;
            // Chips below the minimum bet are drawn disabled.
            chipButton(g, mx, my, 14 + i * 28, 205, i, i == chipSel, Gfx.CHIP_VALUES[i] >= min, () -> chipSel = idx);
        }
        Gfx.small(g, "Bet per click: " + Gfx.money(amt), 14, 238, 0.85f, 0xFFB0C8A0);

        int ty = 203;
        // After a finish it lists up to three results. Otherwise it shows the stake and up to
        // three of the player's bets, plus a "+N more" count.
        if (phase.equals("FINISHED")) {
            JsonArray res = arr("results");
            for (int i = 0; i < Math.min(3, res.size()); i++) {
                Gfx.small(g, res.get(i).getAsString(), 160, ty, 0.9f, i == 0 ? 0xFFFFD84A : 0xFFDDDDDD);
                ty += 11;
            }
        } else {
            JsonArray mine = arr("mine");
            Gfx.small(g, "Your bets: " + Gfx.money(lng("stake", 0)), 160, ty, 0.9f, 0xFFFFFFFF);
            ty += 11;
            for (int i = 0; i < Math.min(3, mine.size()); i++) {
                JsonObject b = mine.get(i).getAsJsonObject();
                Gfx.small(g, str(b, "type", "?") + " #" + lng(b, "lane", 0) + "  "
                        + Gfx.money(lng(b, "amount", 0)) + " @ " + odds(b.get("odds").getAsDouble()),
                        160, ty, 0.85f, 0xFFB0C8A0);
                ty += 10;
            }
            if (mine.size() > 3) Gfx.small(g, "+" + (mine.size() - 3) + " more", 160, ty, 0.8f, 0xFF8A9A80);
        }
        // Cancelling works only during betting and only when the player has a stake.
        button(g, mx, my, 322, 206, 88, 18, "Cancel my bets", betting && lng("stake", 0) > 0,
                0xFF7A3030, () -> send("cancel"));
        Gfx.small(g, "Watch the race from the stands!", 322, 230, 0.8f, 0x99FFFFFF);
    }

    /**
     * Idle view: start is enabled only when the track checks out, and problems are listed when it
     * doesn't.
     */
    private void drawIdle(GuiGraphics g, int mx, int my) {
        boolean ok = bool("trackOk");
        int y = 38;
        if (ok) {
            Gfx.center(g, "Track ready: " + num("lanes", 0) + " lanes, " + num("length", 0) + " blocks long",
                    210, y, 0xFF7CFF8A);
        } else {
            Gfx.text(g, "The track isn't ready yet:", 14, y, 0xFFFF8080);
            y += 11;
            JsonArray pr = arr("problems");
            for (int i = 0; i < pr.size() && i < 3; i++) {
                // Shows up to three problems, each wrapped to 380 pixels, with y advanced by
                // wrap's return value.
                y = wrap(g, "• " + pr.get(i).getAsString(), 18, y, 380, 0xFFFFB0B0);
            }
        }
        button(g, mx, my, 140, 92, 140, 30, "START A RACE", ok, 0xFF2F8A3A, () -> send("start"));
        button(g, mx, my, 140, 128, 140, 18, "Re-scan track", true, 0xFF444455, () -> send("scan"));

        String last = str("lastWinner", "");
        JsonArray res = arr("results");
        int ry = 154;
        if (!last.isEmpty()) {
            Gfx.center(g, "Last race winner: " + last, 210, ry, 0xFFFFD84A);
            ry += 11;
            // Skips the first results entry and shows up to the next two.
            for (int i = 1; i < Math.min(3, res.size()); i++) {
                Gfx.center(g, res.get(i).getAsString(), 210, ry, 0xFFCCCCCC);
                ry += 10;
            }
        }
        Gfx.rect(g, 8, 186, 404, 1, 0x44FFFFFF);
        int by = 191;
        String[] help = {
                "HOW TO BUILD A TRACK",
                "1. Place 2-8 Start Line blocks side by side (at least 1 block apart), all facing the way the horses run.",
                "2. Build a straight, walkable lane from each one: solid floor, 3 blocks of headroom.",
                "3. Put a Finish Line block at the end of every lane; all lanes must be equally long (20+ blocks).",
                "4. Keep the Race Board within " + num("radius", 40) + " blocks of the Start Lines, then hit Start. Bets pay from your carried money."
        };
        // The heading sits at by, and the numbered steps sit at by + 3 + i*10 in a smaller scale.
        for (int i = 0; i < help.length; i++) {
            if (i == 0) Gfx.small(g, help[i], 14, by, 0.85f, 0xFFFFE680);
            else Gfx.small(g, help[i], 14, by + 3 + i * 10, 0.78f, 0xFFB0C8A0);
        }
    }
}
