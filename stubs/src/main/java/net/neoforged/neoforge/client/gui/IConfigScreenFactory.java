// Stand-in for the loader's net.neoforged.neoforge.client.gui.IConfigScreenFactory: only what the mod and the stand-in host call.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModContainer;

/** Makes a mod's config screen; registered as the mod container's extension point. */
@FunctionalInterface
public interface IConfigScreenFactory {
    Screen createScreen(ModContainer container, Screen parent);
}
