/*
 * Client screen for a single-zero roulette table that mirrors server state and sends player bets.
 * onState reads the phase, result and spin id from the latest state, starts a timed wheel
 * animation once per new spin id, and keeps the selected chip at or above the table minimum. draw
 * spins the wheel and ball from that timing, then lays out the board. Each board spot registers a
 * click region that sends a bet with the selected chip's value. Results are shown only outside the
 * BETTING phase.
 */
package com.zalletec.rangesgamble.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.math.Axis;

import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;

public final class RouletteScreen extends GameScreen {

    // pocket order around the wheel (single zero)
    private static final int[] WHEEL = {0, 32, 15, 19, 4, 21, 2, 25, 17, 34, 6, 27, 13, 36, 11,
            30, 8, 23, 10, 5, 24, 16, 33, 1, 20, 14, 31, 9, 22, 18, 29, 7, 28, 12, 35, 3, 26};
    /**
     * Red pockets; colorOf treats every other non-zero number as black.
     */
    private static final Set<Integer> RED = Set.of(1, 3, 5, 7, 9, 12, 14, 16, 18, 19, 21, 23, 25,
            27, 30, 32, 34, 36);

    private static final int CX = 84, CY = 120, GX = 176, GY = 36;

    /**
     * Index into Gfx.CHIP_VALUES, changed by chip buttons and by onState when the table minimum
     * rises.
     */
    private int chipSel;
    /**
     * Spin id whose animation is running, plus its wall-clock window in milliseconds; -1 means no
     * spin has been animated yet.
     */
    private long animSpinId = -1, animStart, animEnd;
    private double animTotal = 8500;
    private int resultNum = -1;

    public RouletteScreen() {
        super("Roulette");
    }

    @Override
    public String kindId() {
        return "roulette";
    }

    @Override
    protected void onState() {
        String phase = str("phase", "BETTING");
        resultNum = num("result", -1);
        long id = lng("spinId", 0);
        // Starting only on a new spin id keeps repeated SPINNING updates from restarting the
        // animation.
        if (phase.equals("SPINNING") && id != animSpinId) {
            animSpinId = id;
            animTotal = lng("spinMsTotal", 8500);
            // Working back from the time left lets a player who opens mid-spin join at the right
            // point: with total 8500 and 3000 left, animStart falls 5500 ms in the past and
            // progress starts near 0.65.
            animEnd = System.currentTimeMillis() + lng("spinMsLeft", 8500);
            animStart = animEnd - (long) animTotal;
        }
        long min = lng("min", 5);
        // If the chip is below the minimum, the first chip that meets it is chosen; if none does,
        // the selection stays unchanged.
        if (Gfx.CHIP_VALUES[chipSel] < min) {
            for (int i = 0; i < Gfx.CHIP_VALUES.length; i++) {
                if (Gfx.CHIP_VALUES[i] >= min) {
                    chipSel = i;
                    break;
                }
            }
        }
    }

    private static int colorOf(int n) {
        return n == 0 ? 0xFF1E8A3A : RED.contains(n) ? 0xFFB02020 : 0xFF1C1C1C;
    }

    /**
     * Position of a number in WHEEL; a number not on the wheel maps to 0, the zero pocket.
     */
    private static int pocketOf(int n) {
        for (int i = 0; i < WHEEL.length; i++) {
            if (WHEEL[i] == n) return i;
        }
        return 0;
    }

    @Override
    protected void draw(GuiGraphics g, int mx, int my) {
        feltBackground(g, 0xFF0B5A30);
        String phase = str("phase", "BETTING");
        boolean seated = bool("seated");
        long nowMs = System.currentTimeMillis();

        Gfx.text(g, "ROULETTE", 14, 12, 0xFFFFE680);
        Gfx.center(g, " ", 110, 12, 0xFFB8E0C0);
        walletLabel(g, 406, 12);

        double t = timerLeft();
        String status = switch (phase) {
            case "BETTING" -> t >= 0 ? "Place your bets - " + (int) Math.ceil(t) + "s"
                    : "Place a bet to start the spin";
            case "SPINNING" -> "No more bets!";
            default -> resultNum >= 0 ? "Result: " + resultNum : "";
        };
        Gfx.center(g, status, 84, 26, 0xFFFFE680);

        // ---- wheel ----
        double finalAngle = resultNum >= 0 ? -pocketOf(resultNum) * 360.0 / 37.0 : 0;
        // finalAngle turns the wheel back by the pocket's index times 360/37 degrees, so 32 at
        // index 1 gives about -9.73. The spinning state ends at animEnd even if the phase is still
        // SPINNING, and the wheel then rests at finalAngle.
        boolean spinning = phase.equals("SPINNING") && nowMs < animEnd;
        // Progress u is clamped to 0..1 so a late frame or a clock jump cannot overshoot the ease.
        double u = Math.max(0, Math.min(1, (nowMs - animStart) / animTotal));
        double angle;
        if (spinning) {
            // At u = 0 the wheel sits 1080 degrees behind finalAngle, and the cubic term reaches
            // zero at u = 1, so the spin lands exactly on the result.
            angle = finalAngle - 1080 * Math.pow(1 - u, 3); // 3 turns decelerating
        } else if (resultNum >= 0 && !phase.equals("BETTING")) {
            angle = finalAngle;
        } else {
            // Advances one degree every 90 ms, about one turn per 32.4 s.
            angle = (nowMs / 90.0) % 360.0; // idle rotation
        }
        Gfx.rect(g, CX - 77, CY - 77, 154, 154, 0xFF3B2A14); // rim
        g.pose().pushPose();
        g.pose().translate(CX, CY, 0);
        g.pose().mulPose(Axis.ZP.rotationDegrees((float) angle));
        g.blit(Gfx.WHEEL, -72, -72, 0, 0, 144, 144, 144, 144);
        g.pose().popPose();
        Gfx.rect(g, CX - 3, CY - 80, 6, 6, 0xFFFFD84A); // marker at top

        // ---- ball ----
        boolean showBall = spinning || (resultNum >= 0 && !phase.equals("BETTING"));
        if (showBall) {
            double a;
            double r;
            if (spinning) {
                // The ball makes 1800 degrees (five turns) at u = 0 down to 0 at u = 1, ending
                // straight up under the marker.
                a = Math.toRadians(1800 * (1 - u) * (1 - u)); // opposite the wheel, decelerating
                // Radius stays 67 until u = 0.7, then drops linearly to 56 by u = 0.95; at u =
                // 0.825 it is 61.5.
                r = u < 0.7 ? 67 : 67 - 11 * Math.min(1, (u - 0.7) / 0.25);
            } else {
                a = 0;
                r = 56;
            }
            // Sine for x and negative cosine for y put angle 0 at the top of the wheel.
            int bx = (int) Math.round(CX + r * Math.sin(a));
            int by = (int) Math.round(CY - r * Math.cos(a));
            Gfx.rect(g, bx - 2, by - 2, 5, 5, 0xFF555555);
            Gfx.rect(g, bx - 1, by - 1, 3, 3, 0xFFFFFFFF);
        }
        if (resultNum >= 0 && !spinning && !phase.equals("BETTING")) {
            Gfx.rect(g, CX - 18, CY - 12, 36, 24, colorOf(resultNum));
            // centered number
            g.pose().pushPose();
            // At scale 2 the text is twice its width, so shifting left by one width centres it on
            // CX.
            g.pose().translate(CX - Gfx.width(String.valueOf(resultNum)), CY - 7, 0);
            g.pose().scale(2f, 2f, 1f);
            g.drawString(Gfx.font(), String.valueOf(resultNum), 0, 0, 0xFFFFFFFF, true);
            g.pose().popPose();
        }

        // ---- last numbers ----
        JsonArray hist = arr("history");
        Gfx.text(g, "Last:", 14, 204, 0xFFB8E0C0);
        // Shows at most 12 history entries, in the order the array gives them.
        for (int i = 0; i < hist.size() && i < 12; i++) {
            int n = hist.get(i).getAsInt();
            Gfx.rect(g, 14 + i * 13, 215, 12, 12, colorOf(n));
            Gfx.smallCenter(g, String.valueOf(n), 14 + i * 13 + 6, 218, 0.7f, 0xFFFFFFFF);
        }

        // ---- betting board ----
        JsonObject mine = obj("mine");
        // Spots accept bets only while betting and seated; otherwise their clicks do nothing and
        // they get no hover highlight.
        boolean betting = phase.equals("BETTING") && seated;

        spot(g, mx, my, GX, GY, 18, 51, "N0", "0", 0xFF1E8A3A, mine, betting);
        for (int c = 0; c < 12; c++) {
            for (int r = 0; r < 3; r++) {
                // The top row holds multiples of three: c = 0, r = 0 gives 3, and r = 2 gives 1.
                int n = c * 3 + (3 - r);
                spot(g, mx, my, GX + 18 + c * 17, GY + r * 17, 17, 17,
                        "N" + n, String.valueOf(n), colorOf(n), mine, betting);
            }
        }
        for (int r = 0; r < 3; r++) {
            // Row r is column bet C(3 - r), so the top row's 2:1 spot is C3, matching the numbers
            // beside it.
            spot(g, mx, my, GX + 222, GY + r * 17, 14, 17, "C" + (3 - r), "2:1", 0xFF0B4A28, mine, betting);
        }
        String[] dz = {"1st 12", "2nd 12", "3rd 12"};
        for (int i = 0; i < 3; i++) {
            // Each dozen is 68 px wide, four 17 px number columns.
            spot(g, mx, my, GX + 18 + i * 68, GY + 53, 68, 16, "D" + (i + 1), dz[i], 0xFF0B4A28, mine, betting);
        }
        String[] out = {"1-18", "EVEN", "RED", "BLACK", "ODD", "19-36"};
        String[] ids = {"LOW", "EVEN", "RED", "BLACK", "ODD", "HIGH"};
        for (int i = 0; i < 6; i++) {
            spot(g, mx, my, GX + 18 + i * 34, GY + 71, 34, 16, ids[i], out[i],
                    ids[i].equals("RED") ? 0xFFB02020 : ids[i].equals("BLACK") ? 0xFF1C1C1C : 0xFF0B4A28,
                    mine, betting);
        }

        // ---- chips + actions ----
        long min = lng("min", 5);
        for (int i = 0; i < Gfx.CHIP_VALUES.length; i++) {
            // Copies the loop index for the lambda, which cannot capture the changing i.
            int idx = i;
            chipButton(g, mx, my, 180 + i * 30, 130, i, i == chipSel,
                    Gfx.CHIP_VALUES[i] >= min, () -> chipSel = idx);
        }
        long total = lng("myTotal", 0);
        Gfx.text(g, "Your bets: " + Gfx.money(total), 180, 166, 0xFFFFFFFF);
        button(g, mx, my, 334, 130, 36, 16, "Undo", betting && total > 0, 0xFF7A5A20, () -> send("undo"));
        button(g, mx, my, 374, 130, 36, 16, "Clear", betting && total > 0, 0xFF7A3030, () -> send("clear"));
        button(g, mx, my, 334, 150, 76, 16, "Repeat last", betting && bool("canRebet"), 0xFF355E8A, () -> send("rebet"));
        button(g, mx, my, 334, 170, 76, 20, "SPIN NOW", betting && total > 0, 0xFF2F8A3A, () -> send("spin"));

        JsonArray pl = arr("players");
        Gfx.text(g, "At the table:", 180, 182, 0xFFB8E0C0);
        for (int i = 0; i < pl.size() && i < 8; i++) {
            JsonObject p = pl.get(i).getAsJsonObject();
            String s = str(p, "name", "?") + " " + (lng(p, "total", 0) > 0 ? Gfx.compact(lng(p, "total", 0)) : "-");
            Gfx.small(g, s, 180 + (i % 2) * 80, 193 + (i / 2) * 10, 0.85f,
                    bool(p, "ready") ? 0xFF9AE59A : 0xFFFFFFFF);
        }

        Gfx.small(g, "Min chip " + Gfx.compact(min) + "  Max/spot " + Gfx.compact(lng("maxSpot", 500))
                + "  Max total " + Gfx.compact(lng("maxTotal", 2500)), 180, 238, 0.8f, 0x99FFFFFF);
        if (!seated) Gfx.center(g, "Not seated", 210, 120, 0xFFFF8080);
    }

    /**
     * Draws one betting spot with hover tint and a gold outline and amount badge when the player's
     * own bets (mine) hold an amount under this id.
     */
    private void spot(GuiGraphics g, int mx, int my, int x, int y, int w, int h, String id, String label,
                      int color, JsonObject mine, boolean enabled) {
        boolean over = enabled && mx >= x && my >= y && mx < x + w && my < y + h;
        Gfx.rect(g, x, y, w, h, 0xFFE8E0C8);      // border line
        Gfx.rect(g, x + 1, y + 1, w - 2, h - 2, over ? Gfx.mix(color, 0xFFFFFFFF, 0.25f) : color);
        // Labels over three characters are drawn at 0.8 scale and centred by hand; 6.4 is the 8 px
        // text height at that scale.
        if (label.length() > 3) Gfx.small(g, label, x + (w - Gfx.width(label) * 0.8f) / 2f, y + (h - 6.4f) / 2f + 0.5f, 0.8f, 0xFFFFFFFF);
        else Gfx.center(g, label, x + w / 2, y + (h - 8) / 2 + 1, 0xFFFFFFFF);
        long amt = mine.has(id) ? mine.get(id).getAsLong() : 0;
        if (amt > 0) {
            int gold = 0xFFFFD84A;
            Gfx.rect(g, x, y, w, 1, gold);
            Gfx.rect(g, x, y + h - 1, w, 1, gold);
            Gfx.rect(g, x, y, 1, h, gold);
            Gfx.rect(g, x + w - 1, y, 1, h, gold);
            String s = Gfx.compact(amt);
            float sw = Gfx.width(s) * 0.6f;
            // Dark backing box behind the 0.6-scale amount in the spot's lower-right corner.
            Gfx.rect(g, (int) (x + w - sw - 2), y + h - 7, (int) sw + 2, 7, 0xDD000000);
            Gfx.small(g, s, x + w - sw - 1, y + h - 6, 0.6f, 0xFFFFE680);
        }
        // A disabled spot still registers its region with an empty action.
        hit(x, y, w, h, enabled ? () -> {
            long chip = Gfx.CHIP_VALUES[chipSel];
            send("bet", chip, id);
        } : () -> {
        });
    }
}
