/*
 * Draws a poker table for either Texas Hold'em or five-card draw, chosen by the constructor flag,
 * using keyed state values, and builds the local player's click controls. draw paints the felt,
 * header, timer, pot, and community cards or draw prompt. It then places each seat, rotated so the
 * local player sits at the bottom, shows the last two log lines, and hands off to controls. Two
 * pieces of client-side state last between states: the raise target and the discard selection.
 * onState resets each one only when acting or drawing begins. Toggle and adjust clicks change only
 * that local state, while real actions go out through send.
 */
package com.zalletec.rangesgamble.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;

import net.minecraft.client.gui.GuiGraphics;

/** Texas Hold'em and 5-card draw: green-felt table render plus the betting/draw controls. */
public final class PokerScreen extends GameScreen {

    /**
     * Seat anchors as {center x, top y}, indexed by position relative to the local player. Index 0
     * is bottom center, and the order runs round through the left side, the top and the right
     * side.
     */
    private static final int[][] POS = {{210, 158}, {66, 116}, {66, 44}, {210, 12}, {354, 44}, {354, 116}};

    private final boolean draw;
    /**
     * One flag per card of the local hand during the draw phase. Only indices 0 to 4 can be
     * toggled, and controls sends them as a '1'/'0' mask.
     */
    private final boolean[] discard = new boolean[5];
    /**
     * Total bet the raise button will send. controls clamps it into [minRaiseTo, maxRaiseTo] every
     * frame.
     */
    private long raiseTo;
    /**
     * canAct and needDraw from the previous onState call, kept to detect the moment each turns
     * true.
     */
    private boolean wasActing, wasDrawing;

    public PokerScreen(boolean draw) {
        super(draw ? "5-Card Draw" : "Texas Hold'em");
        this.draw = draw;
    }

    @Override
    public String kindId() {
        return draw ? "draw" : "holdem";
    }

    @Override
    protected void onState() {
        boolean acting = bool("canAct");
        // Resetting only on the rising edge keeps the -, +, Pot and other adjustments across
        // repeated states while still acting. Resetting on every call would snap the target back
        // to the minimum.
        if (acting && !wasActing) {
            raiseTo = lng("minRaiseTo", 0);
        }
        wasActing = acting;
        boolean drawing = bool("needDraw");
        // Discards clear only when a draw starts, so toggles made during the draw survive state
        // refreshes.
        if (drawing && !wasDrawing) {
            Arrays.fill(discard, false);
        }
        wasDrawing = drawing;
    }

    /**
     * Fills a rounded rectangle row by row. Each of the top r rows is inset by r minus the
     * circle's half-width at that row, the bottom rows mirror it, and one block fills the middle h
     * - 2r rows. With r = 40, row 0 is inset 40 on each side, and row 39 is inset round(40 -
     * sqrt(1599)) = 0.
     */
    private static void roundRect(GuiGraphics g, int x, int y, int w, int h, int r, int c) {
        for (int dy = 0; dy < r; dy++) {
            double d = r - Math.sqrt((double) r * r - (double) (r - dy) * (r - dy));
            int dx = (int) Math.round(d);
            Gfx.rect(g, x + dx, y + dy, w - 2 * dx, 1, c);
            Gfx.rect(g, x + dx, y + h - 1 - dy, w - 2 * dx, 1, c);
        }
        Gfx.rect(g, x, y + r, w, h - 2 * r, c);
    }

    @Override
    protected void draw(GuiGraphics g, int mx, int my) {
        // table: rail, wood, felt
        Gfx.rect(g, 0, 0, 420, 250, 0xFF1A120A);
        Gfx.rect(g, 3, 3, 414, 244, 0xFF2B1B0E);
        // Wood rail, felt edge and felt are nested rounded rects; the felt is blue for draw and
        // green for hold'em.
        roundRect(g, 30, 6, 360, 196, 40, 0xFF4A2F17);
        roundRect(g, 36, 12, 348, 184, 36, draw ? 0xFF14528A : 0xFF0E6B35);
        roundRect(g, 46, 22, 328, 164, 30, draw ? 0xFF175F9C : 0xFF117A3D);

        String phase = str("phase", "WAITING");
        int you = num("you", -1), toAct = num("toAct", -1);
        JsonArray seats = arr("seats");
        int street = num("street", 0);
        // Draw has three stages. Hold'em clamps street into 0..3 so the name lookup can't index
        // outside the array.
        String stage = draw
                ? (street == 0 ? "Betting 1" : street == 1 ? "Draw" : "Betting 2")
                : new String[]{"Pre-flop", "Flop", "Turn", "River"}[Math.max(0, Math.min(3, street))];
        Gfx.text(g, draw ? "5-CARD DRAW" : "TEXAS HOLD'EM", 12, 8, 0xFFFFE680);
        Gfx.small(g, "Blinds " + Gfx.money(lng("sb", 5)) + "/" + Gfx.money(lng("bb", 10))
                + "  •  " + (phase.equals("WAITING") ? "Waiting" : stage), 12, 19, 0.8f, 0xFFD8F0DC);
        walletLabel(g, 410, 8);

        double t = timerLeft();
        // A negative timerLeft hides the line. The label checks the draw phase first, then the
        // local turn, then a valid seat index, and otherwise says "Next hand". A time of 3.2 shows
        // as "4s" because of ceil.
        if (t >= 0) {
            String who = phase.equals("DRAWING") ? "Drawing"
                    : toAct == you && you >= 0 ? "YOUR TURN"
                    : toAct >= 0 && toAct < seats.size() ? str(seats.get(toAct).getAsJsonObject(), "name", "?")
                    : "Next hand";
            Gfx.small(g, who + ": " + (int) Math.ceil(t) + "s", 12, 28, 0.85f,
                    toAct == you && you >= 0 ? 0xFFFFD84A : 0xFFFFFFFF);
        }

        long pot = lng("pot", 0);
        if (pot > 0) {
            Gfx.chip(g, Gfx.chipIndex(pot), 180, 62);
            Gfx.text(g, "Pot " + Gfx.money(pot), 198, 66, 0xFFFFFFFF);
        }
        if (!draw) {
            JsonArray comm = arr("community");
            // Centers five 28-wide slots on a 32-pixel pitch: the width is 5*32-4 = 156, so x0 =
            // 210-78 = 132. Slots without a card yet get an empty frame.
            int x0 = 210 - (5 * 32 - 4) / 2;
            for (int i = 0; i < 5; i++) {
                if (i < comm.size()) Gfx.card(g, x0 + i * 32, 78, 28, 40, comm.get(i).getAsString());
                else Gfx.frame(g, x0 + i * 32, 78, 28, 40, 0x55000000, 0x22000000);
            }
        } else {
            Gfx.center(g, phase.equals("DRAWING") ? "Choose your discards" : "Five card draw - best five cards win",
                    210, 92, 0x99FFFFFF);
        }

        for (int i = 0; i < seats.size() && i < 6; i++) {
            // Rotates so the local seat maps to POS[0]. floorMod keeps rel in 0..5; for example
            // you = 4 and i = 1 give floorMod(-3, 6) = 3, the top spot. Spectators (you < 0) use
            // the raw index, and the loop stops at six because POS has six slots.
            int rel = you >= 0 ? Math.floorMod(i - you, 6) : i;
            drawSeat(g, mx, my, seats.get(i).getAsJsonObject(), i, POS[rel][0], POS[rel][1], rel == 0 && you >= 0, toAct == i);
        }

        JsonArray log = arr("log");
        int ly = 188;
        // Starts two entries from the end, so at most the last two log lines show.
        for (int k = Math.max(0, log.size() - 2); k < log.size(); k++) {
            Gfx.small(g, log.get(k).getAsString(), 12, ly, 0.85f, 0xFFD8F0DC);
            ly += 9;
        }

        controls(g, mx, my, phase, you, seats);
    }

    /**
     * Draws one seat. Empty seats get only a label. Otherwise an 88-wide plate centered on cx
     * shows name, bot tag, stack, bet chip, dealer marker, winnings or last action above, and
     * cards below. The border is yellow when acting, green after a win and black otherwise.
     */
    private void drawSeat(GuiGraphics g, int mx, int my, JsonObject s, int idx, int cx, int py, boolean me, boolean acting) {
        if (bool(s, "empty")) {
            Gfx.center(g, "Empty", cx, py + 8, 0x44FFFFFF);
            return;
        }
        boolean folded = bool(s, "folded"), inHand = bool(s, "inHand");
        long won = lng(s, "won", 0);
        int px = cx - 44;
        int border = acting ? 0xFFFFD84A : (won > 0 ? 0xFF7CFF8A : 0xFF000000);
        Gfx.frame(g, px, py, 88, 26, border, folded ? 0xAA201818 : 0xCC101010);

        String name = str(s, "name", "?");
        if (name.length() > 11) name = name.substring(0, 11);
        Gfx.text(g, name, px + 4, py + 3, folded ? 0xFF888888 : me ? 0xFFFFE680 : 0xFFFFFFFF);
        if (bool(s, "bot")) Gfx.small(g, "BOT", px + 70, py + 3, 0.7f, 0xFF88AAFF);
        Gfx.small(g, Gfx.money(lng(s, "chips", 0)), px + 4, py + 15, 0.9f, 0xFFFFD84A);

        long bet = lng(s, "bet", 0);
        if (bet > 0) {
            Gfx.chip(g, Gfx.chipIndex(bet), px + 52, py + 12);
            Gfx.small(g, Gfx.compact(bet), px + 66, py + 16, 0.8f, 0xFFFFFFFF);
        }
        if (num("button", -1) == idx) { // dealer button marker
            Gfx.rect(g, px - 8, py + 8, 10, 10, 0xFFFFFFFF);
            Gfx.center(g, "D", px - 3, py + 9, 0xFF000000);
        }

        // A positive win amount replaces the action text and takes its colour first.
        String act = won > 0 ? "+" + Gfx.money(won) : str(s, "action", "");
        if (!act.isEmpty()) {
            int col = won > 0 ? 0xFF7CFF8A : folded ? 0xFF999999 : act.equals("All-in") ? 0xFFFF7070 : 0xFFE8F0C0;
            Gfx.smallCenter(g, act, cx, py - 8, 0.85f, col);
        }
        if (bool(s, "away")) Gfx.smallCenter(g, "away", cx, py + 27, 0.8f, 0xFFAAAAAA);

        JsonArray cards = s.has("cards") ? s.getAsJsonArray("cards") : new JsonArray();
        int n = cards.size();
        if (n == 0) return;
        if (me) {
            // The local hand uses 26-wide cards on a 30 pitch at a fixed y. For five cards x0 = cx
            // - (150-4)/2 = cx - 73.
            int step = 30, x0 = cx - (n * step - 4) / 2;
            boolean choosing = bool("needDraw");
            for (int i = 0; i < n; i++) {
                int cardX = x0 + i * step;
                // Cards chosen for discard are lifted 8 pixels.
                int cy = 120 - (choosing && i < 5 && discard[i] ? 8 : 0);
                Gfx.card(g, cardX, cy, 26, 36, cards.get(i).getAsString());
                if (folded) Gfx.rect(g, cardX, cy, 26, 36, 0x88000000);
                if (choosing && i < 5) {
                    final int k = i;
                    if (discard[i]) Gfx.small(g, "X", cardX + 9, cy + 12, 1.6f, 0xFFFF3030);
                    // The hit box spans y 112 to 156, covering both the lifted (112-148) and
                    // resting (120-156) positions, so a card stays clickable after it moves. k
                    // copies i for the lambda.
                    hit(cardX, 112, 26, 44, () -> discard[k] = !discard[k]);
                }
            }
            String hand = str(s, "hand", "");
            if (!hand.isEmpty()) Gfx.small(g, hand, x0 + n * step + 4, 134, 0.9f, 0xFFFFE680);
        } else {
            int step = draw ? 11 : 10, cw = 16, ch = 22;
            // Opponent cards overlap at a 10 or 11 pitch with 16-wide cards, giving a span of
            // n*step + (cw - step). Two hold'em cards span 26, so x0 = cx - 13.
            int x0 = cx - (n * step + (cw - step)) / 2;
            for (int i = 0; i < n; i++) {
                Gfx.card(g, x0 + i * step, py + 28, cw, ch, cards.get(i).getAsString());
                if (folded) Gfx.rect(g, x0 + i * step, py + 28, cw, ch, 0x99000000);
            }
            String hand = str(s, "hand", "");
            if (!hand.isEmpty() && !folded) Gfx.smallCenter(g, hand, cx, py + 52, 0.8f, 0xFFFFE680);
        }
    }

    /**
     * Bottom control bar with three exclusive modes, checked in order: choosing discards, acting
     * on a bet, or idle status with buy-in. Each earlier mode returns early.
     */
    private void controls(GuiGraphics g, int mx, int my, String phase, int you, JsonArray seats) {
        Gfx.rect(g, 8, 204, 404, 1, 0x66000000);
        // Spectators get only the divider line.
        if (you < 0) return;
        JsonObject me = seats.get(you).getAsJsonObject();
        long chips = lng(me, "chips", 0);
        boolean canBuy = bool("canBuy");
        long minBuy = lng("minBuy", 200), maxBuy = lng("maxBuy", 2000), bb = lng("bb", 10);

        if (bool("needDraw")) {
            int count = 0;
            for (boolean b : discard) if (b) count++;
            Gfx.text(g, "Click cards to discard, then confirm", 14, 214, 0xFFFFFFFF);
            StringBuilder mask = new StringBuilder();
            // Discarding the first and third card gives "10100". With nothing chosen, the button
            // reads "Stand pat" and sends all zeros.
            for (boolean b : discard) mask.append(b ? '1' : '0');
            button(g, mx, my, 250, 208, 110, 28, count == 0 ? "Stand pat" : "Draw " + count + " card" + (count > 1 ? "s" : ""),
                    true, 0xFF2F8A3A, () -> send("draw", 0, mask.toString()));
            return;
        }
        if (bool("canAct")) {
            long toCall = lng("toCall", 0), minTo = lng("minRaiseTo", 0), maxTo = lng("maxRaiseTo", 0);
            long pot = lng("pot", 0), cur = lng("currentBet", 0);
            // Clamps the target each frame, so preset buttons and stale values stay in range. If
            // minTo exceeds maxTo the result is minTo, because max is applied last.
            raiseTo = Math.max(minTo, Math.min(maxTo, raiseTo));

            button(g, mx, my, 12, 208, 54, 26, "Fold", true, 0xFF8A3030, () -> send("fold"));
            button(g, mx, my, 70, 208, 84, 26, toCall == 0 ? "Check" : "Call " + Gfx.compact(toCall), true,
                    0xFF355E8A, () -> send(toCall == 0 ? "check" : "call"));
            boolean canRaise = bool("canRaise");
            // to holds the value as it is this frame, for the label and the send lambda. The label
            // switches to ALL-IN once the target reaches maxTo.
            long to = raiseTo;
            boolean all = raiseTo >= maxTo;
            button(g, mx, my, 158, 208, 120, 26,
                    all ? "ALL-IN " + Gfx.compact(to) : (cur == 0 ? "Bet " : "Raise to ") + Gfx.compact(to),
                    canRaise, 0xFFB02A2A, () -> send("raise", to, ""));
            // Plus and minus move the target by one big blind, with a floor of 1.
            long step = Math.max(bb, 1);
            button(g, mx, my, 284, 208, 20, 12, "-", canRaise, 0xFF444455, () -> raiseTo = Math.max(minTo, raiseTo - step));
            button(g, mx, my, 308, 208, 20, 12, "+", canRaise, 0xFF444455, () -> raiseTo = Math.min(maxTo, raiseTo + step));
            button(g, mx, my, 284, 222, 44, 12, "Min", canRaise, 0xFF444455, () -> raiseTo = minTo);
            // Pot-sized targets count the pot after calling, and the next frame's clamp bounds
            // them. With cur 20, pot 100 and toCall 20, half pot gives 20+60 = 80 and Pot gives
            // 140.
            button(g, mx, my, 332, 208, 38, 12, "1/2 pot", canRaise, 0xFF444455, () -> raiseTo = cur + (pot + toCall) / 2);
            button(g, mx, my, 332, 222, 38, 12, "Pot", canRaise, 0xFF444455, () -> raiseTo = cur + pot + toCall);
            button(g, mx, my, 374, 208, 38, 26, "All-in", canRaise, 0xFF7A3030, () -> raiseTo = maxTo);
            return;
        }

        // not acting: buy-in UI, status, cash out
        String status;
        // Status priority: needing a buy-in, then waiting for a hand, then sitting this hand out,
        // then waiting on others.
        if (chips == 0 && canBuy) status = "Buy in to play (" + Gfx.money(minBuy) + " - " + Gfx.money(maxBuy) + ")";
        else if (phase.equals("WAITING")) status = lng("timer", -1) >= 0 ? "Next hand starting..." : "Waiting for another player";
        else if (bool(me, "folded") || !bool(me, "inHand")) status = "Watching this hand";
        else status = "Waiting for other players";
        Gfx.text(g, status, 14, 207, 0xFFFFFFFF);
        Gfx.text(g, "Stack: " + Gfx.money(chips), 14, 220, 0xFFFFD84A);
        if (canBuy) {
            if (chips == 0) {
                // Midpoint rounded down to a multiple of the big blind, never below minBuy. With
                // 200/2000 and bb 30 it gives 1100/30*30 = 1080.
                long mid = Math.max(minBuy, ((minBuy + maxBuy) / 2) / Math.max(1, bb) * Math.max(1, bb));
                long[] amts = {minBuy, mid, maxBuy};
                String[] lbl = {"Min", "Mid", "Max"};
                for (int i = 0; i < 3; i++) {
                    long a = amts[i];
                    button(g, mx, my, 190 + i * 74, 208, 70, 26, lbl[i] + " " + Gfx.compact(a),
                            shownWallet >= a, 0xFF2F8A3A, () -> send("buyin", a, ""));
                }
            } else {
                // Topping up fills the stack to maxBuy. The button needs a positive amount that
                // the shown wallet covers.
                long top = maxBuy - chips;
                button(g, mx, my, 190, 208, 100, 26, "Top up " + Gfx.compact(Math.max(0, top)),
                        top > 0 && chips + top >= minBuy && shownWallet >= top, 0xFF2F8A3A, () -> send("buyin", top, ""));
                button(g, mx, my, 296, 208, 100, 26, "Cash out", true, 0xFF7A5A20, () -> send("cashout"));
            }
        }
    }
}
