/*
 * Defines the two custom network messages used by the game and wires their handlers: a
 * server-to-client message carrying a JSON state string, and a client-to-server message carrying
 * an action name, a numeric amount and a string argument. register must be given the payload
 * registration event; each handler defers its work to the main thread with enqueueWork before
 * calling client or table code.
 */
package com.zalletec.rangesgamble.net;

import com.zalletec.rangesgamble.client.ClientPackets;
import com.zalletec.rangesgamble.game.TableManager;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class Net {

    private Net() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        // Both messages are registered under the version string "1", which each side must share.
        PayloadRegistrar r = event.registrar("1");

        r.playToClient(State.TYPE, State.CODEC, (packet, ctx) ->
                ctx.enqueueWork(() -> ClientPackets.onState(packet.json())));

        r.playToServer(Action.TYPE, Action.CODEC, (packet, ctx) ->
                ctx.enqueueWork(() -> {
                    // Only a ServerPlayer sender reaches the table logic; any other player type
                    // drops the action silently.
                    if (ctx.player() instanceof ServerPlayer sp) {
                        TableManager.action(sp, packet.act(), packet.amount(), packet.arg());
                    }
                }));
    }

    public record State(String json) implements CustomPacketPayload {
        public static final Type<State> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("rangesgamble", "state"));
        public static final StreamCodec<ByteBuf, State> CODEC =
                StreamCodec.composite(ByteBufCodecs.STRING_UTF8, State::json, State::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record Action(String act, long amount, String arg) implements CustomPacketPayload {
        public static final Type<Action> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath("rangesgamble", "action"));
        /**
         * Fields are written and read in this order, so reordering changes the wire format;
         * VAR_LONG makes small amounts take fewer bytes.
         */
        public static final StreamCodec<ByteBuf, Action> CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, Action::act,
                        ByteBufCodecs.VAR_LONG,    Action::amount,
                        ByteBufCodecs.STRING_UTF8, Action::arg,
                        Action::new);
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
