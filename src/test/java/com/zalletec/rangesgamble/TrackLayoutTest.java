/*
 * Tests the track scan around a race board by building a track one step at a time. It expects
 * exactly one reported problem at each step, until the scan accepts the track and reports its
 * lanes, length and facing. The later parts check a north-facing layout and its lane order, a
 * start line with no floor under it, and a lane that runs into unloaded chunks.
 */
package com.zalletec.rangesgamble;

import static org.junit.jupiter.api.Assertions.*;

import com.zalletec.rangesgamble.horse.TrackLayout;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The track scan around a race board: each problem, and the lanes of a good track. */
class TrackLayoutTest {
    /**
     * Set by the test before the helper methods below use them.
     */
    Host h;
    ServerPlayer p;

    void put(Block b, int x, int y, int z, Direction d) {
        h.place(p, b, new BlockPos(x, y, z), d);
    }

    void start(int x, int y, int z, Direction d) {
        put(RangesGamble.START_LINE.get(), x, y, z, d);
    }

    /**
     * Finish lines are always placed at y 64, facing east.
     */
    void finish(int x, int z) {
        put(RangesGamble.FINISH_LINE.get(), x, 64, z, Direction.EAST);
    }

    String problem(int bx, int bz) {
        TrackLayout t = TrackLayout.scan(h.server.overworld(), new BlockPos(bx, 64, bz));
        // Only the first problem is returned, or an empty string when there is none.
        return t.problems.isEmpty() ? "" : t.problems.get(0);
    }

    @Test
    void scanReportsEachProblemThenAcceptsTheTrack(@TempDir Path dir) {
        h = Host.start(dir);
        p = h.join("Alex", 0);
        ServerLevel l = h.server.overworld();
        // The board stands at -100, 64, -3, three blocks north of the first start line.
        assertEquals("No Start Line blocks within 40 blocks of the board.", problem(-100, -3));
        start(-100, 64, 0, Direction.EAST);
        assertEquals("A race needs at least 2 lanes (found 1 Start Line).", problem(-100, -3));
        start(-100, 64, 1, Direction.EAST);
        // Start lines in adjacent blocks are too close; the lanes below are two apart.
        assertTrue(problem(-100, -3).startsWith("Lanes 1 and 2 are too close"));
        l.removeBlock(new BlockPos(-100, 64, 1), false);
        start(-100, 64, 2, Direction.SOUTH);
        assertEquals("All Start Lines must face the same direction (check the one at -100, 64, 2).", problem(-100, -3));
        // Placing again at the same position replaces the south-facing line.
        start(-100, 64, 2, Direction.EAST);
        assertEquals("Lane 1: no Finish Line found within 256 blocks.", problem(-100, -3));
        finish(-75, 0);
        finish(-76, 2);
        // The finish lines are 25 and 24 blocks from their starts.
        assertEquals("All lanes must be the same length: lane 1 is 25 blocks but lane 2 is 24.", problem(-100, -3));
        l.removeBlock(new BlockPos(-76, 64, 2), false);
        finish(-75, 2);
        // Stone at head height on lane 2, 10 blocks from its start.
        put(Blocks.STONE, -90, 65, 2, Direction.EAST);
        assertTrue(problem(-100, -3).startsWith("Lane 2 is blocked 10 blocks from the start at -90, 64, 2 "));
        // a one-block step up and back down is walkable; the lane follows it
        put(Blocks.STONE, -90, 64, 2, Direction.EAST);
        l.removeBlock(new BlockPos(-90, 65, 2), false);
        finish(-85, 0);
        // Closer finish lines, 15 blocks out, are found first and make the track too short.
        finish(-85, 2);
        TrackLayout t = TrackLayout.scan(l, new BlockPos(-100, 64, -3));
        assertEquals(java.util.List.of("The track is only 15 blocks long; make it at least 20."), t.problems);
        assertFalse(t.valid());
        l.removeBlock(new BlockPos(-85, 64, 0), false);
        l.removeBlock(new BlockPos(-85, 64, 2), false);
        t = TrackLayout.scan(l, new BlockPos(-100, 64, -3));
        assertTrue(t.valid());
        // With the near finish lines removed, the scan reaches the ones 25 blocks out.
        assertEquals(25, t.length);
        assertEquals(Direction.EAST, t.facing);
        assertEquals(new BlockPos(-100, 64, 0), t.lanes.get(0).start);
        // The lane rises onto the step at 10 blocks and is back at 64 one block later.
        assertEquals(65.0, t.lanes.get(1).at(10).y);
        assertEquals(64.0, t.lanes.get(1).at(11).y);
        // Positions between blocks fall between path points: -99.5 + 12.5 = -87.
        assertEquals(-87.0, t.lanes.get(1).at(12.5).x);
        // One path point per block of length, plus EXTRA, plus one.
        assertEquals(25 + TrackLayout.EXTRA + 1, t.lanes.get(0).path.length);

        // north-facing lanes run left to right: lane 1 is the west one
        for (int x = 0; x < 18; x += 2) start(x, 64, 100, Direction.NORTH);
        assertEquals("Too many Start Lines (9); the maximum is 8.", problem(0, 103));
        for (int x = 0; x < 16; x += 2) finish(x, 80);
        l.removeBlock(new BlockPos(16, 64, 100), false);
        t = TrackLayout.scan(l, new BlockPos(0, 64, 103));
        assertTrue(t.valid());
        assertEquals(8, t.lanes.size());
        assertEquals(0, t.lanes.get(0).start.getX());
        // The lanes are numbered from west to east: lane 1 at x 0, lane 8 at x 14.
        assertEquals(14, t.lanes.get(7).start.getX());

        start(200, 70, -100, Direction.EAST);
        start(200, 70, -98, Direction.EAST);
        // Start lines at y 70 stand with no solid floor below them.
        assertEquals("Lane 1: the Start Line has no solid floor with 3 blocks of headroom.", problem(200, -103));
        start(200, 64, -100, Direction.EAST);
        start(200, 64, -98, Direction.EAST);
        l.removeBlock(new BlockPos(200, 70, -100), false);
        l.removeBlock(new BlockPos(200, 70, -98), false);
        // Lane 1 stops at x 256, 56 blocks east of its start at 200.
        assertEquals("Lane 1 runs into unloaded chunks 56 blocks from the start.", problem(200, -103));
    }
}
