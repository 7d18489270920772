// Stand-in for the game's net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket: only what the mod and the stand-in host call.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut) implements Packet<Object> {
}
