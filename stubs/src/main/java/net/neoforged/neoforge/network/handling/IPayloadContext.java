// Stand-in for the loader's net.neoforged.neoforge.network.handling.IPayloadContext: only what the mod and the stand-in host call.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** What a payload handler knows about the delivery. */
public interface IPayloadContext {
    /** Runs the task on the receiving side's main thread (here: right away, on the calling thread). */
    void enqueueWork(Runnable task);

    /** On the server the sending ServerPlayer, on a client that client's player. */
    Player player();
}
