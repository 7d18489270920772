/*
 * Checks block placement: tables turn to face the placer while start and finish lines follow the
 * look direction, rotate and mirror change the facing, and four blocks have the heights expected
 * of their shapes.
 */
package com.zalletec.rangesgamble;

import static org.junit.jupiter.api.Assertions.*;

import com.zalletec.rangesgamble.block.GameBlocks;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J6: placing casino blocks, their facing under rotate/mirror, and their shapes. */
class PlacementTest {
    @Test
    void tablesFaceThePlacerLinesFaceTheLookDirection(@TempDir Path dir) {
        Host h = Host.start(dir);
        ServerPlayer p = h.join("Alex", 0);
        ServerLevel level = h.server.overworld();
        BlockPos table = new BlockPos(2, 64, 0), line = new BlockPos(0, 64, 3);
        // The player looks east, so the table faces back west toward them.
        h.place(p, RangesGamble.BLACKJACK.get(), table, Direction.EAST);
        h.place(p, RangesGamble.START_LINE.get(), line, Direction.SOUTH);
        assertEquals(Direction.WEST, level.getBlockState(table).getValue(GameBlocks.FACING));
        // A line keeps the player's look direction instead.
        assertEquals(Direction.SOUTH, level.getBlockState(line).getValue(GameBlocks.FACING));
    }

    @Test
    void rotateAndMirrorTurnTheFacing() {
        // The default state faces north.
        BlockState north = RangesGamble.ROULETTE.get().defaultBlockState();
        // A quarter turn clockwise takes north to east.
        assertEquals(Direction.EAST, north.rotate(Rotation.CLOCKWISE_90).getValue(GameBlocks.FACING));
        // LEFT_RIGHT swaps north and south; FRONT_BACK leaves north alone but swaps east and west.
        assertEquals(Direction.SOUTH, north.mirror(Mirror.LEFT_RIGHT).getValue(GameBlocks.FACING));
        assertEquals(Direction.NORTH, north.mirror(Mirror.FRONT_BACK).getValue(GameBlocks.FACING));
        BlockState line = RangesGamble.START_LINE.get().defaultBlockState().setValue(GameBlocks.FACING, Direction.EAST);
        assertEquals(Direction.WEST, line.mirror(Mirror.FRONT_BACK).getValue(GameBlocks.FACING));
    }

    @Test
    void shapesAsCoded(@TempDir Path dir) {
        ServerLevel level = Host.start(dir).server.overworld();
        BlockPos at = new BlockPos(0, 64, 0);
        // The blackjack table collides up to 13/16 of a block.
        assertEquals(13 / 16.0, RangesGamble.BLACKJACK.get().defaultBlockState().getCollisionShape(level, at).max(Direction.Axis.Y), 1e-9);
        // Slots fill the whole block height.
        assertEquals(1.0, RangesGamble.SLOTS.get().defaultBlockState().getCollisionShape(level, at).max(Direction.Axis.Y), 1e-9);
        // The finish line's outline shape is only 1/16 high.
        assertEquals(1 / 16.0, RangesGamble.FINISH_LINE.get().defaultBlockState().getShape(level, at).max(Direction.Axis.Y), 1e-9);
        // The start line has no collision, so a racer can walk through it.
        assertTrue(RangesGamble.START_LINE.get().defaultBlockState().getCollisionShape(level, at).isEmpty());
    }
}
