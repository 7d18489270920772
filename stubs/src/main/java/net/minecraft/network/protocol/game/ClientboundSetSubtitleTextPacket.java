// Stand-in for the game's net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket: only what the mod and the stand-in host call.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetSubtitleTextPacket(Component text) implements Packet<Object> {
}
