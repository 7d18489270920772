/*
 * Tests slot machines staked in emeralds, each with its own progressive jackpot. Every bet feeds
 * 10% into the pool, and three sevens pay the whole pool, which then resets to the seed of 200.
 * Both tests share one server started once, so a machine and its pool persist between them. The
 * use helper reseeds the table's random source so spins repeat. The spin helper checks stake and
 * win against the inventory and returns the pool afterwards.
 */
package com.zalletec.rangesgamble.game;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalletec.rangesgamble.GambleData;
import com.zalletec.rangesgamble.RangesGamble;
import com.zalletec.rangesgamble.client.SlotsScreen;
import com.zalletec.rangesgamble.logic.SlotMath;
import com.zalletec.rangesgamble.net.Net;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J9: slot machines staking emeralds, each machine with its own progressive jackpot (seed 200, 10% of each bet). */
class SlotsTest {
    /**
     * Static so BeforeAll can write the config into it before the server starts.
     */
    @TempDir static Path dir;
    static MinecraftServer server;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // These values must be in place before ModLoader.load reads the config.
        Files.writeString(dir.resolve("config/rangesgamble-common.toml"),
                "[currency]\nmode = \"ITEM\"\n[slots]\njackpotSeed = 200\njackpotPercent = 10.0\n");
        ModLoader.load(dir, true);
        (server = new MinecraftServer(dir)).start();
    }

    /** p right-clicks the machine at pos (placed when missing); its wheel is seeded so the spins are known. */
    static void use(ServerPlayer p, BlockPos pos) {
        // A machine already at pos is reused, so its pool carries over.
        if (!p.level().getBlockState(pos).is(RangesGamble.SLOTS.get())) p.placeBlock(RangesGamble.SLOTS.get(), pos);
        p.useBlock(pos);
        // Seeding to 1 after each use makes the following spins repeat; the tick sends the
        // machine's state.
        TableManager.tableOf(p.getUUID()).rng.setSeed(1);
        server.tick();
    }

    static ServerPlayer join(String name, int emeralds) {
        ServerPlayer p = server.login(name);
        p.getInventory().add(new ItemStack(Items.EMERALD, emeralds));
        return p;
    }

    static JsonObject state(ServerPlayer p) {
        return JsonParser.parseString(((Net.State) Minecraft.clientOf(p).lastReceived).json()).getAsJsonObject();
    }

    /**
     * "you" is this player's seat index in the seats array.
     */
    static JsonObject seat(ServerPlayer p) {
        JsonObject s = state(p);
        return s.getAsJsonArray("seats").get(s.get("you").getAsInt()).getAsJsonObject();
    }

    /** SPIN as the screen sends it; checks stake and win in emeralds and returns the machine's jackpot. */
    static long spin(ServerPlayer p, long bet) {
        long before = p.getInventory().countItem(Items.EMERALD);
        Minecraft.runAs(Minecraft.clientOf(p), () -> PacketDistributor.sendToServer(new Net.Action("spin", bet, "")));
        server.tick();
        assertEquals(bet, seat(p).get("bet").getAsLong());
        // The stake is taken and any win paid in the same tick the spin is handled.
        assertEquals(before - bet + seat(p).get("win").getAsLong(), p.getInventory().countItem(Items.EMERALD));
        // 50 ticks let the spin finish before the pool is read.
        for (int i = 0; i < 50; i++) server.tick();
        return state(p).get("jackpot").getAsLong();
    }

    @Test
    void eachMachineKeepsItsOwnJackpotFedByThePercentOfEachBet() {
        ServerPlayer p = join("Alice", 1000);
        BlockPos one = new BlockPos(2, 64, 0), two = new BlockPos(2, 64, 3);
        use(p, one);
        assertInstanceOf(SlotsScreen.class, Minecraft.clientOf(p).screen);
        assertEquals(200, state(p).get("jackpot").getAsLong());
        // A 100 bet adds 10, giving 210. The 15 bet then moves it to 212.
        assertEquals(210, spin(p, 100));
        assertEquals(212, spin(p, 15));
        long left = p.getInventory().countItem(Items.EMERALD);
        // 501 is over the 500 limit: it is refused with a toast and no emeralds leave the
        // inventory.
        Minecraft.runAs(Minecraft.clientOf(p), () -> PacketDistributor.sendToServer(new Net.Action("spin", 501, "")));
        server.tick();
        assertEquals("Bet $5 - $500.", state(p).get("toast").getAsString());
        assertEquals(left, p.getInventory().countItem(Items.EMERALD));
        use(p, two);
        assertEquals(200, state(p).get("jackpot").getAsLong());
        // The second machine starts its own pool at 200, and 500 adds 50.
        assertEquals(250, spin(p, 500));
        use(p, one);
        assertEquals(212, state(p).get("jackpot").getAsLong());
        // Pools are stored by dimension and block position, so returning to the first machine
        // still finds 212.
        assertEquals(250, GambleData.get(server).jackpots.get("minecraft:overworld|2,64,3"));
    }

    @Test
    void threeSevensPayTheWholePoolAndResetItToTheSeed() {
        ServerPlayer p = join("Bob", 500), watcher = join("Carol", 0);
        use(p, new BlockPos(2, 64, -3));
        assertEquals(210, spin(p, 100));
        // Finds the first seed whose spin hits the jackpot; setting it after use replaces the seed
        // of 1.
        long seed = 0;
        while (!SlotMath.spin(new Random(seed)).jackpot) seed++;
        TableManager.tableOf(p.getUUID()).rng.setSeed(seed);
        long before = p.getInventory().countItem(Items.EMERALD);
        // The pool of 210 plus this bet's 10 is paid as 220, a net gain of 120. The pool then
        // resets to 200.
        assertEquals(200, spin(p, 100));
        assertTrue(seat(p).get("jackpot").getAsBoolean());
        assertEquals(220, seat(p).get("win").getAsLong());
        assertEquals(before + 120, p.getInventory().countItem(Items.EMERALD));
        // Every player online, including one not at the machine, is told of the jackpot.
        assertTrue(watcher.messages.contains("[Carol chat] [Casino] Bob hit the JACKPOT for $220!"), watcher.messages.toString());
        // The next bet of 100 feeds the reset pool back to 210.
        assertEquals(210, spin(p, 100));
    }
}
