// Stand-in for the game's com.mojang.brigadier.builder.LiteralArgumentBuilder: only what the mod and the stand-in host call.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/** One literal node of a command tree. */
public class LiteralArgumentBuilder<S> {
    private final String literal;
    private final List<LiteralArgumentBuilder<S>> children = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = s -> true;

    /**
     * Public here; Brigadier's constructor is protected, reached through literal().
     */
    public LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public LiteralArgumentBuilder<S> executes(Command<S> cmd) {
        this.command = cmd;
        return this;
    }

    /**
     * Brigadier merges children sharing a literal; this stub keeps duplicates.
     */
    public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> child) {
        children.add(child);
        return this;
    }

    public LiteralArgumentBuilder<S> requires(Predicate<S> p) {
        this.requirement = p;
        return this;
    }

    public String getLiteral() { return literal; }

    public Command<S> getCommand() { return command; }

    public Predicate<S> getRequirement() { return requirement; }

    public List<LiteralArgumentBuilder<S>> getChildren() { return Collections.unmodifiableList(children); }
}
