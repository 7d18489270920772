// Stand-in for the loader's net.neoforged.neoforge.common.NeoForge: only what the mod and the stand-in host call.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

/** Home of the game event bus. */
public final class NeoForge {
    private NeoForge() {}

    /** The game bus: every game event is posted here. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
