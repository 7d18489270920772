// Stand-in for the game's net.minecraft.client.gui.screens.Screen: only what the mod and the stand-in host call.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A GUI screen; Minecraft.setScreen gives it its size and calls init(). */
public class Screen {
    private final Component title;
    public int width;
    public int height;

    protected Screen(Component title) {
        this.title = title;
    }

    protected void init() {
    }

    /** Host: sets the size and calls init() (Minecraft.setScreen, from another package, needs it). */
    public void init(int width, int height) {
        this.width = width;
        this.height = height;
        init();
    }

    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    }

    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xC0101010);
    }

    public boolean mouseClicked(double x, double y, int button) {
        return false;
    }

    public boolean isPauseScreen() {
        return true;
    }

    public void removed() {
    }
}
