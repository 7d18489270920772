// Stand-in for the loader's net.neoforged.neoforge.event.server.ServerStoppingEvent: only what the mod and the stand-in host call.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

/** Game bus: the server begins stopping; players, levels and data storage still work. */
public class ServerStoppingEvent extends Event {
    /** The mod reads nothing from this event, so the server is not kept. */
    public ServerStoppingEvent(MinecraftServer server) {
    }
}
