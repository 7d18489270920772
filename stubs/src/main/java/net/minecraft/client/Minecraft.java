// Stand-in for the game's net.minecraft.client.Minecraft: only what the mod and the stand-in host call.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

/**
 * One player's client. Clients are kept in join order; the first is the local client.
 * Every entry point here runs as this client (runAs), so the mod's Minecraft.getInstance() is this one.
 */
public class Minecraft {
    private static final List<Minecraft> CLIENTS = new ArrayList<>();
    private static Minecraft current;

    public Screen screen;
    public Font font = new Font();
    /** The server-side player this client plays as. */
    public Player player;
    public CustomPacketPayload lastReceived;
    public int width = 480, height = 270;
    private ClientPacketListener connection;

    public Minecraft(Player player) {
        this.player = player;
    }

    /** The current client: the one set by runAs, else the first connected (null if none). */
    public static Minecraft getInstance() {
        if (current != null) return current;
        return CLIENTS.isEmpty() ? null : CLIENTS.get(0);
    }

    public static Minecraft connect(Player p) {
        Minecraft mc = new Minecraft(p);
        mc.connection = new ClientPacketListener();
        CLIENTS.add(mc);
        return mc;
    }

    public static Minecraft clientOf(Player p) {
        for (Minecraft mc : CLIENTS) if (mc.player == p) return mc;
        return null;
    }

    /** The connection goes first: what the closing screen sends no longer reaches the server. */
    public void disconnect() {
        connection = null;
        setScreen(null);
        CLIENTS.remove(this);
    }

    public static void runAs(Minecraft c, Runnable r) {
        Minecraft old = current;
        current = c;
        try {
            r.run();
        } finally {
            current = old;
        }
    }

    /** Forgets every client. */
    public static void reset() {
        CLIENTS.clear();
        current = null;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setScreen(Screen s) {
        runAs(this, () -> {
            Screen old = screen;
            if (old != null) old.removed();
            screen = s;
            if (s != null) s.init(width, height);
        });
    }

    /** Paints the open screen (or a plain background) into a new width x height image. */
    public BufferedImage render() {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        runAs(this, () -> {
            GuiGraphics g = new GuiGraphics(img);
            g.fill(0, 0, width, height, 0xFF404040);
            if (screen != null) screen.render(g, -1, -1, 0f);
        });
        return img;
    }

    /** Left click at (x, y): renders once so the click targets exist, then passes it to the screen. */
    public boolean click(double x, double y) {
        render();
        boolean[] done = {false};
        runAs(this, () -> done[0] = screen != null && screen.mouseClicked(x, y, 0));
        return done[0];
    }

    public void escape() {
        setScreen(null);
    }
}
