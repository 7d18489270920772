// Stand-in for the game's com.mojang.brigadier.Command: only what the mod and the stand-in host call.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

@FunctionalInterface
public interface Command<S> {
    int run(CommandContext<S> ctx);
}
