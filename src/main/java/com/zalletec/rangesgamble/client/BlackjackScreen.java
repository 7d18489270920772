/*
 * Draws the blackjack table from the latest state JSON: header, dealer row, a status line chosen
 * by phase, one 80-pixel column per seat, then a control strip. `you` is the viewer's seat index.
 * When it is -1 no controls are drawn, so the screen only watches. During betting the chip, clear,
 * rebet and deal buttons send bet actions. During play the `can` flags decide which of hit, stand,
 * double and split can be pressed. `drawSeat` and `betMarker` draw each seat's hands and bets.
 */
package com.zalletec.rangesgamble.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.client.gui.GuiGraphics;

public final class BlackjackScreen extends GameScreen {
    /**
     * Width of each seat column. Seat i starts at x = 8 + i*80 and is centred on x + 40.
     */
    private static final int SEAT_W = 80;

    public BlackjackScreen() {
        super("Blackjack");
    }

    @Override
    public String kindId() {
        return "blackjack";
    }

    @Override
    protected void draw(GuiGraphics g, int mx, int my) {
        feltBackground(g, 0xFF0E6B35);
        String phase = str("phase", "BETTING");
        // Defaults to -1 when the state has no seat for this viewer, which skips the controls
        // further down.
        int you = num("you", -1);

        Gfx.text(g, "BLACKJACK", 14, 12, 0xFFFFE680);
        Gfx.center(g, "Blackjack pays 3:2  •  Dealer stands on 17  •  Shoe " + num("shoe", 100) + "%", 210, 12, 0xFFB8E0C0);
        walletLabel(g, 406, 12);

        // ---- dealer hand ----
        JsonObject dealer = obj("dealer");
        // A missing `cards` array counts as empty, so no cards and no total are drawn.
        JsonArray dc = dealer.has("cards") ? dealer.getAsJsonArray("cards") : new JsonArray();
        Gfx.center(g, "DEALER", 210, 26, 0xFFFFFFFF);
        int n = dc.size();
        // Cards are 30 wide on a 34-pixel step, so a row spans n*34-4. For 3 cards that is 98,
        // giving x0 = 161 and cards at 161, 195 and 229, ending at 259, centred on 210.
        int x0 = 210 - (n * 34 - 4) / 2;
        for (int i = 0; i < n; i++) {
            Gfx.card(g, x0 + i * 34, 38, 30, 42, dc.get(i).getAsString());
        }
        if (n > 0) {
            Gfx.center(g, String.valueOf(lng(dealer, "total", 0)), 210, 84, 0xFFFFFFFF);
        }

        // ---- status line ----
        double t = timerLeft();
        String status;
        switch (phase) {
            case "BETTING":
                // A negative `timerLeft` means no countdown. Rounding up shows 0.2 seconds as "1s"
                // rather than "0s".
                status = t >= 0 ? "Betting closes in " + (int) Math.ceil(t) + "s" : "Place a bet to start the round";
                break;
            case "PLAYING":
                int ts = num("turnSeat", -1);
                // The turn seat is checked against the seat count before it is read, so an
                // out-of-range index shows "?".
                String who = (ts >= 0 && ts < arr("seats").size()) ? str(arr("seats").get(ts).getAsJsonObject(), "name", "?") : "?";
                status = (ts == you ? "Your turn" : who + "'s turn") + (t >= 0 ? " (" + (int) Math.ceil(t) + "s)" : "");
                break;
            case "DEALER":
                status = "Dealer plays...";
                break;
            default:
                status = "Round over";
                break;
        }
        Gfx.center(g, status, 210, 96, 0xFFFFE680);

        // ---- seats ----
        JsonArray seats = arr("seats");
        for (int i = 0; i < seats.size(); i++) {
            drawSeat(g, i, seats.get(i).getAsJsonObject(), i == you, phase);
        }

        // ---- player controls ----
        Gfx.rect(g, 8, 192, 404, 1, 0x66000000);
        // Without a seat, only the divider above is drawn and no buttons appear.
        if (you < 0) return;
        JsonObject can = obj("can");
        long minBet = lng("min", 10), maxBet = lng("max", 1000);
        if (phase.equals("BETTING")) {
            JsonObject me = seats.get(you).getAsJsonObject();
            long bet = lng(me, "bet", 0);
            boolean ready = bool(me, "ready");
            for (int i = 0; i < Gfx.CHIP_VALUES.length; i++) {
                int amt = Gfx.CHIP_VALUES[i];
                // A chip is enabled only if it keeps the bet at or below the maximum and the shown
                // wallet covers the chip. With bet 950, max 1000 and a 100 chip, the chip stays
                // disabled. `amt` is a fresh local on each pass, so every lambda sends its own
                // value.
                chipButton(g, mx, my, 14 + i * 30, 203, i, false, bet + amt <= maxBet && shownWallet >= amt,
                        () -> send("bet", amt, ""));
            }
            button(g, mx, my, 172, 206, 50, 22, "Clear", bet > 0, 0xFF7A3030, () -> send("clear"));
            long last = lng("lastBet", 0);
            // Rebet only works with no bet placed and a previous bet above zero. The label shows
            // that amount.
            button(g, mx, my, 226, 206, 56, 22, last > 0 ? "Rebet " + Gfx.compact(last) : "Rebet", bet == 0 && last > 0, 0xFF355E8A, () -> send("rebet"));
            // Once the seat is ready the button reads "Waiting..." and stays disabled until the
            // phase changes.
            button(g, mx, my, 286, 206, 56, 22, ready ? "Waiting..." : "DEAL", bet >= minBet && !ready, 0xFF2F8A3A, () -> send("deal"));
            Gfx.text(g, "Bet: " + Gfx.money(bet), 350, 204, 0xFFFFFFFF);
            Gfx.text(g, "Min " + Gfx.compact(minBet) + " / Max " + Gfx.compact(maxBet), 350, 216, 0xFFB8E0C0);
        } else if (phase.equals("PLAYING") && bool(can, "act")) {
            button(g, mx, my, 40, 206, 74, 24, "HIT", true, 0xFF2F8A3A, () -> send("hit"));
            button(g, mx, my, 122, 206, 74, 24, "STAND", true, 0xFF8A3030, () -> send("stand"));
            button(g, mx, my, 204, 206, 74, 24, "DOUBLE", bool(can, "double"), 0xFF355E8A, () -> send("double"));
            button(g, mx, my, 286, 206, 74, 24, "SPLIT", bool(can, "split"), 0xFF7A5A20, () -> send("split"));
        } else {
            // PLAYING without `act` means another seat is acting, DEALER shows nothing, and any
            // other phase means the round has ended.
            Gfx.center(g, phase.equals("PLAYING") ? "Waiting for the other players..." : phase.equals("DEALER") ? "" : "Next round starting soon", 210, 214, 0xFFB8E0C0);
        }
        Gfx.center(g, "Right-click the table again to sit back down if you close this window.", 210, 238, 0x88FFFFFF);
    }

    /**
     * Draws one seat column: name with an away tag, then either the pending bet or every hand with
     * its cards, total, result and bet.
     */
    private void drawSeat(GuiGraphics g, int i, JsonObject s, boolean mine, String phase) {
        int x = 8 + i * SEAT_W;
        if (bool(s, "empty")) {
            Gfx.center(g, "Empty seat", x + 40, 140, 0x55FFFFFF);
            return;
        }
        int turnSeat = num("turnSeat", -1);
        int turnHand = num("turnHand", 0);
        Gfx.center(g, str(s, "name", "?") + (bool(s, "away") ? " (away)" : ""), x + 40, 108, mine ? 0xFFFFE680 : 0xFFFFFFFF);
        JsonArray hands = s.has("hands") ? s.getAsJsonArray("hands") : new JsonArray();
        long pending = lng(s, "bet", 0);
        // Before cards are dealt, a pending bet is drawn as a chip. Otherwise "no bet" appears,
        // but only while betting is open.
        if (hands.isEmpty()) {
            if (pending > 0) betMarker(g, x + 40 - 14, 150, pending);
            else if (phase.equals("BETTING")) Gfx.center(g, "no bet", x + 40, 150, 0x66FFFFFF);
            if (bool(s, "ready")) Gfx.center(g, "ready", x + 40, 176, 0xFF9AE59A);
            return;
        }
        boolean split = hands.size() > 1;
        // Split hands use smaller cards and a tighter step so that two hands fit side by side in
        // the 80-pixel column.
        int cw = split ? 18 : 24, ch = split ? 26 : 34, step = split ? 8 : 14;
        for (int h = 0; h < hands.size(); h++) {
            JsonObject ho = hands.get(h).getAsJsonObject();
            JsonArray cs = ho.has("cards") ? ho.getAsJsonArray("cards") : new JsonArray();
            // Split hand h starts at x + 2 + h*38. A single hand is centred instead: 3 cards span
            // 24 + 14*2 = 52, so hx = x + (80 - 52) / 2 = x + 14.
            int hx = x + (split ? 2 + h * 38 : (SEAT_W - (cw + step * Math.max(0, cs.size() - 1))) / 2);
            boolean active = phase.equals("PLAYING") && turnSeat == i && turnHand == h;
            if (active) {
                // A gold frame marks the hand currently acting, padded 3 pixels around the card
                // fan.
                Gfx.frame(g, hx - 3, 118, cw + step * Math.max(0, cs.size() - 1) + 6, ch + 8, 0xFFFFD84A, 0x22FFFFFF);
            }
            for (int c = 0; c < cs.size(); c++) {
                Gfx.card(g, hx + c * step, 121, cw, ch, cs.get(c).getAsString());
            }
            int cx = hx + (cw + step * Math.max(0, cs.size() - 1)) / 2;
            long total = lng(ho, "total", 0);
            // The "soft" prefix is dropped at 21, so a soft 21 reads as plain 21.
            String t = (bool(ho, "soft") && total < 21 ? "soft " : "") + total;
            // Totals above 21 are drawn red to show a bust.
            Gfx.smallCenter(g, t, cx, 121 + ch + 3, split ? 0.85f : 1f, total > 21 ? 0xFFFF8080 : 0xFFFFFFFF);
            String res = str(ho, "result", "");
            if (!res.isEmpty()) {
                // WIN and BLACKJACK are green, PUSH is yellow, and any other result is red.
                int col = res.equals("WIN") || res.equals("BLACKJACK") ? 0xFF7CFF8A : res.equals("PUSH") ? 0xFFFFE680 : 0xFFFF7070;
                Gfx.smallCenter(g, res, cx, 121 + ch + 14, split ? 0.8f : 1f, col);
            }
            betMarker(g, hx, 121 + ch + 26, lng(ho, "bet", 0));
        }
    }

    /**
     * Draws a chip picked by `Gfx.chipIndex` for the amount, with a compact label to its right.
     */
    private void betMarker(GuiGraphics g, int x, int y, long amount) {
        Gfx.chip(g, Gfx.chipIndex(amount), x, y - 3);
        Gfx.text(g, Gfx.compact(amount), x + 18, y + 1, 0xFFFFFFFF);
    }


}
