/*
 * Runs a whole race on a track built in the world: the board checks the track, the player bets on
 * each lane, the horses and jockeys spawn, race to the finish, and only the winning bet pays.
 * After the race its entities are removed and the board goes back to idle. track() is also used by
 * RaceRulesTest.
 */
package com.zalletec.rangesgamble;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalletec.rangesgamble.horse.RaceTrack;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.npc.Villager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J13: a race on a track built in the world, driven from the race board. */
class RaceTest {
    /**
     * The board stands three blocks north of lane 1's start line at -100, 64, 0.
     */
    static final BlockPos BOARD = new BlockPos(-100, 64, -3);

    /** A race board and Start Lines 2 apart facing east with Finish Lines len ahead; p stands by the board. */
    static ServerPlayer track(Host h, int emeralds, int lanes, int len) {
        ServerPlayer p = h.join("Alex", emeralds);
        // Moved next to the board so that using it reaches it.
        p.moveTo(-99.5, 64, 0.5, 0, 0);
        h.place(p, RangesGamble.RACE_BOARD.get(), BOARD, Direction.NORTH);
        for (int i = 0; i < lanes; i++) {
            // Lanes sit at z 0, 2, 4, ..., two apart.
            h.place(p, RangesGamble.START_LINE.get(), new BlockPos(-100, 64, 2 * i), Direction.EAST);
            h.place(p, RangesGamble.FINISH_LINE.get(), new BlockPos(-100 + len, 64, 2 * i), Direction.EAST);
        }
        // Using the board opens it and sends the scanned track state.
        p.useBlock(BOARD);
        return p;
    }

    static String phase(ServerPlayer p) {
        return Host.state(p).get("phase").getAsString();
    }

    @Test
    void raceOnBuiltTrackPaysTheWinBet(@TempDir Path dir) {
        Host h = Host.start(dir);
        ServerPlayer p = track(h, 1000, 4, 25);
        JsonObject s = Host.state(p);
        // The scan accepts the track and reports its lane count and length.
        assertTrue(s.get("trackOk").getAsBoolean());
        assertEquals(4, s.get("lanes").getAsInt());
        assertEquals(25, s.get("length").getAsInt());

        Host.act(p, "start", 0, "");
        h.ticks(1); // the odds are ready once the tick has let the work off-thread finish
        assertEquals("BETTING", phase(p));
        // One bet of 10 on each lane, 40 in all.
        for (int lane = 1; lane <= 4; lane++) Host.act(p, "bet", 10, "W" + lane);
        assertEquals(960, Host.emeralds(p));

        List<Entity> all = h.server.overworld().getAllEntities();
        // A horse and a jockey for each of the 4 lanes.
        assertEquals(8, all.size());
        // Lane 1's horse is expected first, then its jockey.
        Horse horse = (Horse) all.get(0);
        Villager jockey = (Villager) all.get(1);
        // The jockey rides the horse.
        assertSame(horse, jockey.getVehicle());
        assertTrue(horse.getTags().contains(RaceTrack.TAG) && jockey.getTags().contains(RaceTrack.TAG));
        // Lane 1's name starts with the red #1 in formatting codes; the horse name follows in
        // white.
        assertTrue(horse.getCustomName().getString().matches("§c#1 §f.+"));
        // Lane 1's colour dyes both the horse armour and the jockey's helmet.
        assertEquals(0xE03030, horse.getItemBySlot(EquipmentSlot.BODY).get(DataComponents.DYED_COLOR).rgb());
        assertEquals(0xE03030, jockey.getItemBySlot(EquipmentSlot.HEAD).get(DataComponents.DYED_COLOR).rgb());

        // 800 ticks of betting, 100 of countdown and 20 of racing.
        h.ticks(800 + 100 + 20); // betting, countdown, one second of racing
        assertEquals("RACING", phase(p));
        // One action-bar message for each countdown second, 5 down to 1.
        for (int n = 5; n >= 1; n--) assertTrue(p.messages.contains("[Alex action bar] Race #1 starts in " + n + "..."), "" + n);
        // The horse has moved east of its start, keeps to the middle of lane 1 at z 0.5, and
        // carries the jockey along.
        assertTrue(horse.getX() > -98 && horse.getZ() == 0.5 && jockey.getX() == horse.getX());

        // Gives up after 400 more ticks if the race has not finished.
        for (int i = 0; i < 400 && !phase(p).equals("FINISHED"); i++) h.ticks(1);
        int winner = 0;
        double odds = 0;
        for (JsonElement e : Host.state(p).getAsJsonArray("horses")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("finish").getAsInt() == 1) {
                winner = o.get("lane").getAsInt();
                odds = o.get("win").getAsDouble();
            }
        }
        // Only the winning lane's bet pays, 10 x its win odds floored; the other three stakes are
        // lost.
        assertEquals(960 + (long) Math.floor(10 * odds), Host.emeralds(p));
        assertTrue(p.messages.contains("[Alex title] Winner: #" + winner));
        // After 300 ticks the racers are gone and the board is idle again.
        h.ticks(300);
        assertTrue(h.server.overworld().getAllEntities().isEmpty());
        assertEquals("IDLE", phase(p));
    }
}
