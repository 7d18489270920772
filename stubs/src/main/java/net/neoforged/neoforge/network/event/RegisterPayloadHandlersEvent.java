// Stand-in for the loader's net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent: only what the mod and the stand-in host call.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Mod bus: posted once at startup so mods register their payload types. */
public class RegisterPayloadHandlersEvent extends Event {
    public RegisterPayloadHandlersEvent() {
    }

    /** Client and server are the same process here, so the version never mismatches. */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar();
    }
}
