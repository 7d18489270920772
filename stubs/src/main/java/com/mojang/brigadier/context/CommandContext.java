// Stand-in for the game's com.mojang.brigadier.context.CommandContext: only what the mod and the stand-in host call.
package com.mojang.brigadier.context;

public class CommandContext<S> {
    private final S source;

    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() { return source; }
}
