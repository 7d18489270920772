// Stand-in for the loader's net.neoforged.neoforge.network.PacketDistributor: only what the mod and the stand-in host call.
package net.neoforged.neoforge.network;

import java.util.function.Consumer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Sends payloads between the server and the in-process clients, through their codecs. */
public final class PacketDistributor {
    private PacketDistributor() {}

    /** Delivers to the player's client (if one is connected) and runs the playToClient handler there. */
    public static void sendToPlayer(ServerPlayer p, CustomPacketPayload payload) {
        Minecraft client = Minecraft.clientOf(p);
        if (client == null) return;
        Minecraft.runAs(client, () -> deliver(payload, true, client.player, copy -> client.lastReceived = copy));
    }

    /** Delivers from the current client to the server, as its player, and runs the playToServer handler. */
    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        if (client == null) return;
        deliver(payload, false, client.player, copy -> {});
    }

    private static void deliver(CustomPacketPayload payload, boolean toClient, Player player,
                                Consumer<CustomPacketPayload> received) {
        PayloadRegistrar.Registration<?> reg = PayloadRegistrar.find(payload.type().id(), toClient);
        if (reg == null) {
            throw new IllegalStateException("No " + (toClient ? "playToClient" : "playToServer")
                    + " registration for payload " + payload.type().id());
        }
        IPayloadContext ctx = new IPayloadContext() {
            @Override public void enqueueWork(Runnable task) { task.run(); }
            @Override public Player player() { return player; }
        };
        handle(reg, payload, ctx, received);
    }

    /** Encodes the payload into a buffer, decodes a copy and hands the copy to the handler. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(PayloadRegistrar.Registration<T> reg,
            CustomPacketPayload payload, IPayloadContext ctx, Consumer<CustomPacketPayload> received) {
        ByteBuf buf = Unpooled.buffer();
        reg.codec().encode(buf, (T) payload);
        T copy = reg.codec().decode(buf);
        buf.release();
        received.accept(copy);
        reg.handler().handle(copy, ctx);
    }
}
