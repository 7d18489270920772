package com.zalletec.rangesgamble.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalletec.rangesgamble.net.Net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Base class for every game screen. The whole table is rendered inside one 420x250
 * virtual viewport (VW x VH) that is centered, scaled down to fit and cursor-mapped.
 * Subclasses lay out absolutely in that viewport and register buttons via {@link #button}.
 */
public abstract class GameScreen extends Screen {
    public static final int VW = 420;
    public static final int VH = 250;

    private record Hit(int x, int y, int w, int h, Runnable action, boolean enabled) {}

    /** Latest state snapshot from the server; empty {} until the first packet arrives. */
    protected JsonObject st = new JsonObject();
    /** Local ms when the current snapshot landed - lets timers count down locally. */
    protected long stateAtMs = System.currentTimeMillis();

    private final List<Hit> hits = new ArrayList<>();
    private float scale = 1f;
    private int ox;
    private int oy;
    private boolean leaveSuppressed;

    // toast message currently shown
    private String toast = "";
    /** A toast queued with a delay, shown once its time arrives. */
    private String pendingToast = "";
    private long toastUntil;
    /** When the pending toast is shown. */
    private long toastShowAt;
    /** Wallet value shown in the header; follows each snapshot while walletLive() is true. */
    protected long shownWallet;
    private boolean walletInit;

    protected GameScreen(String title) {
        super(Component.literal(title));
    }

    public abstract String kindId();

    /** Render the game body in virtual coordinates (0,0 .. VW,VH). */
    protected abstract void draw(GuiGraphics g, int mx, int my);

    /** Hook after a new snapshot is installed. */
    protected void onState() {
    }

    /** Delay before a toast is revealed. */
    protected long toastDelayMs() {
        return 0;
    }

    /** Whether the shown wallet follows every snapshot immediately. */
    protected boolean walletLive() {
        return true;
    }

    /** Installs a new state snapshot from the server. */
    public final void update(JsonObject json) {
        this.st = json;
        // The unit is a static shared by every screen; a snapshot without "unit" switches money
        // formatting back to dollars.
        Gfx.unit = json.has("unit") ? json.get("unit").getAsString() : "";
        this.stateAtMs = System.currentTimeMillis();
        long wallet = lng("wallet", 0);
        // The first snapshot always seeds the shown wallet, even when walletLive() is false, so
        // the header never starts at 0.
        if (!walletInit) { shownWallet = wallet; walletInit = true; }
        // onState() runs before the toast is queued and before the live wallet update, so it still
        // sees the previous shownWallet.
        onState();
        if (json.has("toast")) {
            pendingToast = json.get("toast").getAsString();
            // The delay counts from when the snapshot arrived. A newer toast replaces one that is
            // still pending.
            toastShowAt = stateAtMs + toastDelayMs();
        }
        if (walletLive()) shownWallet = wallet;
    }

    /** Close without sending leave. */
    public final void suppressLeave() {
        this.leaveSuppressed = true;
    }

    // ---------- state-field helpers ----------

    protected final long lng(String k, long d) {
        // A missing key or a JSON null yields the default. A non-numeric value makes getAsLong
        // throw.
        return st.has(k) && !st.get(k).isJsonNull() ? st.get(k).getAsLong() : d;
    }

    protected final int num(String k, int d) {
        // This is a narrowing cast, so values outside the int range wrap.
        return (int) lng(k, d);
    }

    protected final String str(String k, String d) {
        return st.has(k) && !st.get(k).isJsonNull() ? st.get(k).getAsString() : d;
    }

    protected final boolean bool(String k) {
        return st.has(k) && !st.get(k).isJsonNull() && st.get(k).getAsBoolean();
    }

    protected final JsonArray arr(String k) {
        // A missing key or a non-array value gives a fresh empty array; changes to it are not
        // stored in st.
        return st.has(k) && st.get(k).isJsonArray() ? st.getAsJsonArray(k) : new JsonArray();
    }

    protected final JsonObject obj(String k) {
        return st.has(k) && st.get(k).isJsonObject() ? st.getAsJsonObject(k) : new JsonObject();
    }

    // Null-safe JsonObject-arg overloads for reading fields of nested objects such as array elements.
    protected static long lng(JsonObject o, String k, long d) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsLong() : d;
    }

    protected static String str(JsonObject o, String k, String d) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : d;
    }

    protected static boolean bool(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean();
    }

    /** Seconds remaining on the state's "timer" field (ticks down locally), or -1 if none. */
    protected final double timerLeft() {
        long t = lng("timer", -1);
        if (t < 0) return -1;
        // The countdown runs locally from the snapshot's arrival: timer 10 with 2.5 s elapsed
        // gives 7.5, and the result never goes below 0.
        double elapsed = (System.currentTimeMillis() - stateAtMs) / 1000.0;
        return Math.max(0, t - elapsed);
    }

    // ---------- actions ----------

    protected final void send(String action, long amount, String arg) {
        // With no server connection the action is dropped silently.
        if (Minecraft.getInstance().getConnection() == null) return; // not connected to a server
        PacketDistributor.sendToServer(new Net.Action(action, amount, arg));
    }

    protected final void send(String action) {
        send(action, 0, "");
    }

    // ---------- input ----------

    protected final void hit(int x, int y, int w, int h, Runnable action) {
        hits.add(new Hit(x, y, w, h, action, true));
    }

    /** Button with a beveled face; registers its own hit target. */
    protected final boolean button(GuiGraphics g, int mx, int my, int x, int y, int w, int h,
                                   String label, boolean enabled, int color, Runnable action) {
        // The hover bounds are half-open, matching the click test in mouseClicked.
        boolean hov = enabled && mx >= x && my >= y && mx < x + w && my < y + h;
        int base = enabled ? color : 0xFF3A3A3A;
        int fill = hov ? Gfx.mix(base, 0xFFFFFFFF, 0.25f) : base;
        Gfx.rect(g, x, y, w, h, 0xFF000000);
        // This draws a 1-unit lighter strip along the top edge; the main fill below starts one row
        // lower, which gives the bevel.
        Gfx.rect(g, x + 1, y + 1, w - 2, h - 2, Gfx.mix(fill, 0xFFFFFFFF, 0.18f));
        Gfx.rect(g, x + 1, y + 2, w - 2, h - 3, fill);
        // The label is vertically centred on the assumption that it is 8 units tall.
        Gfx.center(g, label, x + w / 2, y + (h - 8) / 2 + 1, enabled ? 0xFFFFFFFF : 0xFF8A8A8A);
        hits.add(new Hit(x, y, w, h, action, enabled));
        return hov;
    }

    protected final boolean button(GuiGraphics g, int mx, int my, int x, int y, int w, int h,
                                   String label, boolean enabled, Runnable action) {
        return button(g, mx, my, x, y, w, h, label, enabled, 0xFF2F6B3A, action);
    }

    /** Enlarged clickable chip face; {@code idx} selects the chip value and sprite. */
    protected final void chipButton(GuiGraphics g, int mx, int my, int x, int y, int idx,
                                    boolean selected, boolean enabled, Runnable action) {
        // The chip face counts as 22x30 for hover.
        boolean hov = enabled && mx >= x && my >= y && mx < x + 22 && my < y + 30;
        if (selected) Gfx.frame(g, x - 1, y - 1, 24, 32, 0xFFFFD84A, 0x55000000);
        else if (hov) Gfx.frame(g, x - 1, y - 1, 24, 32, 0xFFAAAAAA, 0x33000000);
        // The gray tint must be reset after the sprite, or it would darken everything drawn later.
        if (!enabled) g.setColor(0.45f, 0.45f, 0.45f, 1f);
        g.pose().pushPose();
        g.pose().translate(x - 1, y, 0);
        g.pose().scale(1.5f, 1.5f, 1f);
        // The 16px sprite drawn at 1.5x spans 24 units from x-1, which is the same span the hit
        // target registers.
        Gfx.chip(g, idx, 0, 0);
        g.pose().popPose();
        g.setColor(1f, 1f, 1f, 1f);
        // idx must be 0..4 to index CHIP_VALUES.
        Gfx.center(g, Gfx.compact(Gfx.CHIP_VALUES[idx]), x + 11, y + 24, enabled ? 0xFFFFFFFF : 0xFF888888);
        hits.add(new Hit(x - 1, y, 24, 30, action, enabled));
    }

    // ---------- frame ----------

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
        renderBackground(g, mouseX, mouseY, partial);
        // The scale is capped at 1, so the viewport can shrink but never grows; 8 spare units keep
        // a margin. For example, on a 300x200 screen the scale is min(300/428, 200/258), about
        // 0.70.
        scale = Math.min(1f, Math.min(width / (VW + 8f), height / (VH + 8f)));
        ox = Math.round((width - VW * scale) / 2f);
        oy = Math.round((height - VH * scale) / 2f);
        // This maps the cursor into viewport units: with ox 50 and scale 0.5, mouseX 150 becomes
        // 200. The hover maths in draw() uses these values.
        int mx = (int) Math.floor((mouseX - ox) / scale);
        int my = (int) Math.floor((mouseY - oy) / scale);

        g.pose().pushPose();
        g.pose().translate(ox, oy, 0);
        g.pose().scale(scale, scale, 1f);
        // Click targets are rebuilt on every frame by draw(), so clicks only reach what the last
        // rendered frame registered.
        hits.clear();
        draw(g, mx, my);
        drawToast(g);
        g.pose().popPose();
    }

    private void drawToast(GuiGraphics g) {
        long now = System.currentTimeMillis();
        if (!pendingToast.isEmpty() && now >= toastShowAt) {
            toast = pendingToast; // promote the queued message once its delay elapses
            pendingToast = "";
            // Once promoted, a toast stays visible for 3.5 s.
            toastUntil = now + 3500;
        }
        if (toast.isEmpty() || now > toastUntil) return;
        int w = Gfx.width(toast) + 16;
        int x = (VW - w) / 2;
        int y = 4;
        Gfx.frame(g, x, y, w, 15, 0xFFFFD84A, 0xEE1A1A1A);
        Gfx.center(g, toast, VW / 2, y + 4, 0xFFFFE680);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int btn) {
        if (btn == 0) {
            int mx = (int) Math.floor((mouseX - ox) / scale);
            int my = (int) Math.floor((mouseY - oy) / scale);
            // The scan runs newest-first so a target registered later, and drawn on top, wins
            // where targets overlap.
            for (int i = hits.size() - 1; i >= 0; i--) {
                Hit h = hits.get(i);
                if (mx >= h.x && my >= h.y && mx < h.x + h.w && my < h.y + h.h) {
                    if (h.enabled) h.action.run();
                    // A disabled target still consumes the click, so nothing underneath it fires.
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, btn);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }

    @Override
    public void removed() {
        // Any close, including being replaced by another screen, sends "leave" unless
        // suppressLeave() was called first.
        if (!leaveSuppressed) send("leave");
        super.removed();
    }

    // ---------- table helpers ----------

    /** Dark wood rail with a felt inset of the given color. */
    protected final void feltBackground(GuiGraphics g, int felt) {
        Gfx.rect(g, 0, 0, VW, VH, 0xFF2B1B0E); // rail
        // The layers are an outer rail, a lighter inner rail, then the felt, with darkened strips
        // along the felt's top and bottom edges.
        Gfx.rect(g, 3, 3, VW - 6, VH - 6, 0xFF4A2F17);
        Gfx.rect(g, 6, 6, VW - 12, VH - 12, felt);
        Gfx.rect(g, 6, 6, VW - 12, 2, Gfx.mix(felt, 0xFF000000, 0.35f));
        Gfx.rect(g, 6, VH - 8, VW - 12, 2, Gfx.mix(felt, 0xFF000000, 0.35f));
    }

    /** Shown wallet right-aligned at (rx,y). */
    protected final void walletLabel(GuiGraphics g, int rx, int y) {
        Gfx.right(g, "Carried: " + Gfx.money(shownWallet), rx, y, 0xFFFFE680);
    }
}
