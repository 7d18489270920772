/*
 * Tests roulette staked in emeralds and its payouts. Each action is sent as a client packet and
 * followed by one server tick; state is read back from the last State packet. The first test walks
 * one player through chips, undo, limits, clear, a seeded spin, rebet and history. The second
 * calls payout directly for every spot and pocket.
 */
package com.zalletec.rangesgamble.game;

import static com.zalletec.rangesgamble.game.RouletteTable.payout;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalletec.rangesgamble.RangesGamble;
import com.zalletec.rangesgamble.client.RouletteScreen;
import com.zalletec.rangesgamble.net.Net;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J10: roulette in emeralds (limits: 100 a spot, 300 a spin), and its payouts. */
class RouletteTest {
    MinecraftServer server;
    ServerPlayer p;

    /**
     * The one tick lets the server handle the action and send back fresh state.
     */
    void act(String act, long amount, String arg) {
        Minecraft.runAs(Minecraft.clientOf(p), () -> PacketDistributor.sendToServer(new Net.Action(act, amount, arg)));
        server.tick();
    }

    JsonObject state() {
        return JsonParser.parseString(((Net.State) Minecraft.clientOf(p).lastReceived).json()).getAsJsonObject();
    }

    long emeralds() { return p.getInventory().countItem(Items.EMERALD); }

    /** SPIN with the wheel seeded to land on n; returns the emeralds after the result. */
    long spinTo(int n) {
        // Finds the first seed whose first nextInt(37) is n; the later check on result confirms
        // the wheel lands there.
        long seed = 0;
        while (new Random(seed).nextInt(37) != n) seed++;
        TableManager.tableOf(p.getUUID()).rng.setSeed(seed);
        act("spin", 0, "");
        assertEquals("SPINNING", state().get("phase").getAsString());
        // 170 ticks let the spin finish and show its result.
        for (int i = 0; i < 170; i++) server.tick();
        assertEquals(n, state().get("result").getAsInt());
        return emeralds();
    }

    @Test
    void chipsUndoClearLimitsSpinRebetAndHistory(@TempDir Path dir) throws Exception {
        // These limits and ITEM mode must be written before ModLoader.load reads the config.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/rangesgamble-common.toml"),
                "[currency]\nmode = \"ITEM\"\n[roulette]\nmaxBetPerSpot = 100\nmaxTotalPerSpin = 300\n");
        ModLoader.load(dir, true);
        (server = new MinecraftServer(dir)).start();
        p = server.login("Alice");
        p.getInventory().add(new ItemStack(Items.EMERALD, 500));
        BlockPos pos = new BlockPos(2, 64, 0);
        p.placeBlock(RangesGamble.ROULETTE.get(), pos);
        p.useBlock(pos);
        assertInstanceOf(RouletteScreen.class, Minecraft.clientOf(p).screen);
        String[] layout = {"N17", "RED", "D2", "C2"};
        // The four chips total 25 + 5 + 5 + 5 = 40, so 500 drops to 460.
        for (String spot : layout) act("bet", spot.equals("N17") ? 25 : 5, spot);
        assertEquals(460, emeralds());
        // Undo takes back only the last chip, the 5 on C2.
        act("undo", 0, "");
        assertEquals(465, emeralds());
        assertFalse(state().getAsJsonObject("mine").has("C2"));
        // Each row is amount, spot and expected toast. N17 already holds 25, so 100 more passes
        // the 100 spot limit. N1 and N2 bring the spin to 35 + 200 = 235, so N3 would pass 300.
        // Only N1 and N2 are taken: 465 - 200 = 265.
        String[][] refused = {{"4", "N5", "Minimum chip is $5."}, {"5", "N37", "Minimum chip is $5."},
                {"100", "N17", "Spot limit is $100."}, {"100", "N1", null}, {"100", "N2", null},
                {"100", "N3", "Table limit is $300 per spin."}};
        for (String[] r : refused) {
            act("bet", Long.parseLong(r[0]), r[1]);
            if (r[2] != null) assertEquals(r[2], state().get("toast").getAsString());
        }
        assertEquals(265, emeralds());
        // Clear returns all 235 chips.
        act("clear", 0, "");
        assertEquals(500, emeralds());
        // Spinning with no chips on the table leaves the phase at BETTING.
        act("spin", 0, "");
        assertEquals("BETTING", state().get("phase").getAsString());

        for (String spot : layout) act("bet", spot.equals("N17") ? 25 : 5, spot);
        // 17 is black, in the 2nd dozen and the 2nd column: 25 x 36 + 5 x 3 + 5 x 3.
        assertEquals(460 + 930, spinTo(17));
        assertEquals("You won $890!", state().get("toast").getAsString());
        // After 110 ticks rebet is offered; it places the same 40 again.
        for (int i = 0; i < 110; i++) server.tick();
        assertTrue(state().get("canRebet").getAsBoolean());
        act("rebet", 0, "");
        assertEquals(1390 - 40, emeralds());
        // Zero loses all four chips, so 1350 stays.
        assertEquals(1350, spinTo(0));
        // History lists the newest result first.
        assertEquals("[0,17]", state().get("history").toString());
    }

    @Test
    void payoutsForEachKindOfSpotAndZero() {
        // Every outside spot loses on zero.
        List<String> spots = new ArrayList<>(List.of("RED", "BLACK", "ODD", "EVEN", "LOW", "HIGH", "D1", "D2", "D3", "C1", "C2", "C3"));
        for (String s : spots) assertEquals(0, payout(s, 10, 0), s);
        for (int n = 0; n <= 36; n++) spots.add("N" + n);
        // Every spot returns 36 units over the 37 pockets: 36x once, 3x twelve times, 2x eighteen times.
        for (String s : spots) {
            long total = 0;
            // With a stake of 1 the amount returned includes the stake, so the sum over all 37
            // pockets must be 36.
            for (int n = 0; n <= 36; n++) total += payout(s, 1, n);
            assertEquals(36, total, s);
        }
        // Each case is spot, a winning pocket, a losing pocket and the multiple of the stake
        // returned on the win.
        String[] cases = {"N0 0 1 36", "N17 17 18 36", "RED 1 2 2", "RED 36 35 2", "BLACK 2 1 2", "BLACK 35 36 2",
                "ODD 35 36 2", "EVEN 36 35 2", "LOW 18 19 2", "HIGH 19 18 2", "D1 12 13 3", "D2 13 12 3",
                "D2 24 25 3", "D3 25 24 3", "C1 34 35 3", "C2 35 36 3", "C3 36 34 3"};
        for (String c : cases) {
            String[] f = c.split(" ");
            assertEquals(10 * Long.parseLong(f[3]), payout(f[0], 10, Integer.parseInt(f[1])), c);
            assertEquals(0, payout(f[0], 10, Integer.parseInt(f[2])), c);
        }
    }
}
