package com.zalletec.rangesgamble.client;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** Thin wrappers over GuiGraphics/Font plus game-sprite constants and money formatting. */
public final class Gfx {
    private Gfx() {}

    // game art sheets
    public static final ResourceLocation CHIPS = tex("chips"); // 80x16, 5 chips x 16px
    public static final ResourceLocation SYMBOLS = tex("slot_symbols");
    public static final ResourceLocation WHEEL = tex("wheel");
    public static final ResourceLocation HORSE = tex("horse");
    /**
     * The values are in ascending order and match the sprite order in CHIPS; chipIndex relies on
     * that order.
     */
    public static final int[] CHIP_VALUES = {5, 25, 100, 500, 1000};

    private static ResourceLocation tex(String name) {
        return ResourceLocation.fromNamespaceAndPath("rangesgamble", "textures/gui/" + name + ".png");
    }

    public static Font font() {
        return Minecraft.getInstance().font;
    }

    public static void rect(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + h, color);
    }

    public static void frame(GuiGraphics g, int x, int y, int w, int h, int border, int fill) {
        g.fill(x, y, x + w, y + h, border);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, fill);
    }

    public static void text(GuiGraphics g, String s, int x, int y, int color) {
        g.drawString(font(), s, x, y, color, true);
    }

    public static void center(GuiGraphics g, String s, int cx, int y, int color) {
        g.drawString(font(), s, cx - font().width(s) / 2, y, color, true);
    }

    public static void right(GuiGraphics g, String s, int rx, int y, int color) {
        g.drawString(font(), s, rx - font().width(s), y, color, true);
    }

    public static int width(String s) {
        return font().width(s);
    }

    /** Draw a string at (x,y) scaled by {@code scale}. */
    public static void small(GuiGraphics g, String s, float x, float y, float scale, int color) {
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(scale, scale, 1f);
        g.drawString(font(), s, 0, 0, color, true);
        g.pose().popPose();
    }

    public static void smallCenter(GuiGraphics g, String s, float cx, float y, float scale, int color) {
        small(g, s, cx - font().width(s) * scale / 2f, y, scale, color);
    }

    /** Currency unit from the latest game state; empty means dollars. */
    public static String unit = "";

    public static String money(long amount) {
        String s = String.format(Locale.US, "%,d", amount);
        // 1234567 formats as "$1,234,567", or as "1,234,567 " followed by the unit when Gfx.unit
        // is set.
        return unit.isEmpty() ? "$" + s : s + " " + unit;
    }

    /**
     * Short amount: a million and up maps to whole M ($2,500,000 -> 2M), exact thousands
     * below that to K ($10,000 -> 10K); other amounts stay literal.
     */
    public static String compact(long v) {
        // This truncates rather than rounds: 2,999,999 gives 2M. 1,500 is not an exact thousand,
        // so it stays "1500". Negative amounts stay literal.
        if (v >= 1_000_000) return (v / 1_000_000) + "M";
        if (v >= 1_000 && v % 1_000 == 0) return (v / 1_000) + "K";
        return Long.toString(v);
    }

    /** Chip denomination index for a wager (greedy against the 5 sprite values). */
    public static int chipIndex(long wager) {
        int idx = 0;
        // The result is the largest value not above the wager: 600 gives index 3 (500). Wagers
        // under 5 still give index 0.
        for (int i = 0; i < CHIP_VALUES.length; i++) if (wager >= CHIP_VALUES[i]) idx = i;
        return idx;
    }

    /** One chip (16px wide slice of the 80px sheet) at (x, y). */
    public static void chip(GuiGraphics g, int idx, int x, int y) {
        // The u offset selects the idx-th 16px column of the 80x16 sheet.
        g.blit(CHIPS, x, y, 16f * idx, 0f, 16, 16, 80, 16);
    }

    /** Playing card (codes like "AS", "TH", "2C"); null or "??" draws the card back. */
    public static void card(GuiGraphics g, int x, int y, int w, int h, String code) {
        if (code == null || code.equals("??")) {
            frame(g, x, y, w, h, 0xFF111111, 0xFF8A1C1C); // card back
            for (int yy = y + 3; yy < y + h - 3; yy += 4)
                for (int xx = x + 3 + ((yy - y) / 4 % 2) * 2; xx < x + w - 3; xx += 4)
                    rect(g, xx, yy, 2, 2, 0xFFE0B040);
            return;
        }
        frame(g, x, y, w, h, 0xFF202020, 0xFFF6F3E8);
        // code needs at least two characters. Any suit letter other than H, D or S draws as clubs.
        char suit = code.charAt(1);
        boolean red = suit == 'H' || suit == 'D';
        int color = red ? 0xFFC42525 : 0xFF1A1A1A;
        String rank = code.charAt(0) == 'T' ? "10" : String.valueOf(code.charAt(0));
        String sym = switch (suit) {
            case 'H' -> "♥";
            case 'D' -> "♦";
            case 'S' -> "♠";
            default -> "♣";
        };
        float s = Math.max(0.55f, Math.min(1.0f, w / 28f)); // 28 wide -> 1.0, 18 wide -> ~0.64
        g.pose().pushPose();
        g.pose().translate(x + 2, y + 2, 0);
        g.pose().scale(s, s, 1f);
        g.drawString(font(), rank, 0, 0, color, false);
        g.drawString(font(), sym, 0, 8, color, false);
        g.pose().popPose();
        float big = Math.max(1f, w / 16f);  // 28 wide -> 1.75, 18 wide -> 1.125
        g.pose().pushPose();
        // The large symbol is centred, with its width and its half-height estimate scaled by big.
        g.pose().translate(x + w / 2f - font().width(sym) * big / 2f, y + h / 2f - 3f * big + 2f, 0);
        g.pose().scale(big, big, 1f);
        g.drawString(font(), sym, 0, 0, color, false);
        g.pose().popPose();
    }

    public static int mix(int a, int b, float t) {
        int ar = (a >> 16) & 255, ag = (a >> 8) & 255, ab = a & 255;
        int br = (b >> 16) & 255, bg = (b >> 8) & 255, bb = b & 255;
        // Each RGB channel is blended linearly and the inputs' alpha is discarded in favour of
        // opaque. For example, black mixed with white at 0.25 gives 0xFF3F3F3F, since 63.75
        // truncates to 63.
        return 0xFF000000 | ((int) (ar + (br - ar) * t) << 16)
                | ((int) (ag + (bg - ag) * t) << 8) | (int) (ab + (bb - ab) * t);
    }
}
