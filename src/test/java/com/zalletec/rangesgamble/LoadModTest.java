/*
 * Loads the mod and checks what it registers: a block with a matching block item for each game
 * name, the casino creative tab and its item order, the state and action payloads, and the common
 * config file.
 */
package com.zalletec.rangesgamble;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J1: the stand-in loader loads the mod as the game's loader does. */
class LoadModTest {
    /**
     * Registry paths of every casino block; the tab order checked below differs from this list.
     */
    static final List<String> NAMES = List.of("blackjack", "roulette", "texas_holdem", "five_card_poker", "slots",
            "race_board", "start_line", "finish_line");

    @Test
    void loadRegistersBlocksItemsTabPayloadsAndConfig(@TempDir Path dir) {
        Host.start(dir);
        for (String n : NAMES) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("rangesgamble", n);
            assertNotNull(BuiltInRegistries.BLOCK.get(id), n);
            // The item for each id must be the block item of the block registered under the same
            // id.
            assertSame(BuiltInRegistries.BLOCK.get(id), ((BlockItem) BuiltInRegistries.ITEM.get(id)).getBlock(), n);
        }
        // The deferred holder and the registry return the same block instance.
        assertSame(RangesGamble.BLACKJACK.get(), BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("rangesgamble", "blackjack")));

        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(ResourceLocation.fromNamespaceAndPath("rangesgamble", "casino"));
        assertEquals("Range's Gamble Casino", tab.getDisplayName().getString());
        List<String> order = tab.getDisplayItems().stream().map(ItemStack::getItem)
                .map(i -> BuiltInRegistries.ITEM.getKey(i).getPath()).toList();
        // Display order of the creative tab: card tables first, then roulette, slots and the race
        // blocks.
        assertEquals(List.of("blackjack", "texas_holdem", "five_card_poker", "roulette", "slots", "race_board",
                "start_line", "finish_line"), order);

        assertNotNull(PayloadRegistrar.find(ResourceLocation.fromNamespaceAndPath("rangesgamble", "state"), true));
        assertNotNull(PayloadRegistrar.find(ResourceLocation.fromNamespaceAndPath("rangesgamble", "action"), false));
        // The common config spec is the one the mod registered, and loading writes its file to the
        // config folder.
        assertSame(Config.SPEC, Host.mod.getConfig(ModConfig.Type.COMMON));
        assertTrue(Files.exists(dir.resolve("config/rangesgamble-common.toml")));
    }
}
