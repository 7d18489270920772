// Stand-in for the loader's net.neoforged.neoforge.client.gui.ConfigurationScreen: only what the mod and the stand-in host call.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Lists the mod's COMMON config values as "section.key = value" lines. */
public class ConfigurationScreen extends Screen {
    private final ModContainer mod;

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.literal(mod.getModId()));
        this.mod = mod;
    }

    /** Host: the header line, then one line per config value. */
    public List<String> lines() {
        List<String> out = new ArrayList<>();
        out.add("Config of " + mod.getModId() + " (common)");
        ModConfigSpec spec = mod.getConfig(ModConfig.Type.COMMON);
        if (spec != null) {
            for (ModConfigSpec.ConfigValue<?> v : spec.getValues()) {
                out.add(String.join(".", v.getPath()) + " = " + v.get());
            }
        }
        return out;
    }

    /** Drawn as in the file: a "[section]" line, then "  key = value" lines; a second column once the screen is full. */
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackground(g, mouseX, mouseY, partialTick);
        List<String> rows = new ArrayList<>(lines().subList(0, 1));
        ModConfigSpec spec = mod.getConfig(ModConfig.Type.COMMON);
        String section = "";
        for (ModConfigSpec.ConfigValue<?> v : spec == null ? List.<ModConfigSpec.ConfigValue<?>>of() : spec.getValues()) {
            List<String> path = v.getPath();
            String s = String.join(".", path.subList(0, path.size() - 1));
            if (!s.equals(section)) rows.add("[" + (section = s) + "]");
            rows.add("  " + path.get(path.size() - 1) + " = " + v.get());
        }
        Font font = new Font();
        int x = 6, y = 6;
        for (String line : rows) {
            if (y + font.lineHeight > height) { x += width / 2; y = 6; }
            g.drawString(font, line, x, y, 0xFFFFFFFF, true);
            y += font.lineHeight;
        }
    }
}
