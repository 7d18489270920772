// Stand-in for the game's net.minecraft.server.network.ServerGamePacketListenerImpl: shows the title packets the mod sends.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        // Only title and subtitle packets do anything here; the game sends every packet.
        if (packet instanceof ClientboundSetTitleTextPacket t) player.show("title", t.text().getString());
        else if (packet instanceof ClientboundSetSubtitleTextPacket s) player.show("subtitle", s.text().getString());
    }
}
