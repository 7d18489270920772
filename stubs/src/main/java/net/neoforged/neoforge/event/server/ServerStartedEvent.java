// Stand-in for the loader's net.neoforged.neoforge.event.server.ServerStartedEvent: only what the mod and the stand-in host call.
package net.neoforged.neoforge.event.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

/** Game bus: the server has started (levels exist, config loaded). */
public class ServerStartedEvent extends Event {
    private final MinecraftServer server;

    public ServerStartedEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
