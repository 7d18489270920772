// Stand-in for the game's net.minecraft.commands.CommandSourceStack: only what the mod and the stand-in host call.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

import java.util.function.Consumer;
import java.util.function.Supplier;

/** Who runs a command: a name, an operator level and where feedback goes. */
public class CommandSourceStack {
    private final String name;
    private final int permissionLevel;
    private final Consumer<Component> output;

    public CommandSourceStack(String name, int permissionLevel, Consumer<Component> output) {
        this.name = name;
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    public void sendSuccess(Supplier<Component> msg, boolean broadcastToOps) {
        output.accept(msg.get());
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }
}
