// Stand-in for the game's net.minecraft.client.multiplayer.ClientPacketListener: only what the mod and the stand-in host call.
package net.minecraft.client.multiplayer;

/** A client's connection to the server; only its presence matters. */
public class ClientPacketListener {
}
