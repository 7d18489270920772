/*
 * Routes each state JSON from the server to a game screen. A message whose kind matches the open
 * screen updates it in place. Otherwise a new screen is built for that kind and the old one is
 * told not to send a leave.
 */
package com.zalletec.rangesgamble.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;

public final class ClientPackets {

    private ClientPackets() {
    }

    public static void onState(String json) {
        JsonObject o;
        try {
            o = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            // Malformed JSON, or JSON that is not an object, is dropped silently.
            return;
        }
        if (!o.has("kind")) return;
        String kind = o.get("kind").getAsString();

        Minecraft mc = Minecraft.getInstance();
        if (mc.screen instanceof GameScreen gs && gs.kindId().equals(kind)) {
            gs.update(o);
            return;
        }
        GameScreen screen = switch (kind) {
            case "blackjack" -> new BlackjackScreen();
            case "slots" -> new SlotsScreen();
            case "roulette" -> new RouletteScreen();
            // Hold'em and draw poker share one screen class, told apart by a flag.
            case "holdem", "draw" -> new PokerScreen(kind.equals("draw"));
            case "horses" -> new RaceBoardScreen();
            default -> null;
        };
        if (screen == null) return;

        if (mc.screen instanceof GameScreen old) {
            // The old screen is replaced, not closed by the player, so it is told to skip its
            // leave.
            old.suppressLeave();
        }
        screen.update(o);
        mc.setScreen(screen);
    }
}
