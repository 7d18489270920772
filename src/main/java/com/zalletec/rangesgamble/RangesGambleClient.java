/*
 * Loaded only on the physical client; it gives the mod NeoForge's generic configuration screen
 * built from its registered config.
 */
package com.zalletec.rangesgamble;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

// Client-only entry point: registers the config screen.
@Mod(value = RangesGamble.MODID, dist = Dist.CLIENT)
public class RangesGambleClient {

    public RangesGambleClient(ModContainer container) {
        // The cast fixes the target type for the constructor reference, which is called with the
        // container and the parent screen.
        container.registerExtensionPoint(IConfigScreenFactory.class,
                (IConfigScreenFactory) ConfigurationScreen::new);
    }
}
