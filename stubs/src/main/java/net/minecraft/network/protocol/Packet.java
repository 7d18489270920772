// Stand-in for the game's net.minecraft.network.protocol.Packet: only what the mod and the stand-in host call.
package net.minecraft.network.protocol;

/** Marker for packets sent to a connection; T is the listener side. */
public interface Packet<T> {
}
