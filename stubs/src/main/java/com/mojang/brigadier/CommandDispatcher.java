// Stand-in for the game's com.mojang.brigadier.CommandDispatcher: only what the mod and the stand-in host call.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private final List<LiteralArgumentBuilder<S>> roots = new ArrayList<>();

    /**
     * Brigadier returns the built LiteralCommandNode; this stub returns nothing.
     */
    public void register(LiteralArgumentBuilder<S> root) {
        roots.add(root);
    }

    /** Runs a command typed without the slash, e.g. "gamble status". */
    public int execute(String input, S source) {
        List<LiteralArgumentBuilder<S>> level = roots;
        LiteralArgumentBuilder<S> node = null;
        for (String word : input.trim().split(" +")) {
            node = find(level, word, source);
            if (node == null) break;
            level = node.getChildren();
        }
        if (node == null || node.getCommand() == null) {
            // Brigadier throws CommandSyntaxException here, not IllegalArgumentException.
            throw new IllegalArgumentException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source));
    }

    private LiteralArgumentBuilder<S> find(List<LiteralArgumentBuilder<S>> nodes, String word, S source) {
        for (LiteralArgumentBuilder<S> n : nodes) {
            if (n.getLiteral().equals(word) && n.getRequirement().test(source)) return n;
        }
        return null;
    }
}
