/*
 * Builds a horse-race track from blocks around a betting board. It finds Start Line blocks within
 * a configured radius and ±12 blocks vertically, and requires 2 to 8 of them, all facing one way
 * and at least one block apart sideways. It then walks each lane forward along that facing,
 * following a walkable floor that changes by at most one block per step, until a Finish Line, and
 * records EXTRA run-out points after it. Each check that fails adds a message to problems, and
 * most return at once, leaving lanes partly filled. Lane.at turns a distance into a world point by
 * interpolating along a lane's path.
 */
package com.zalletec.rangesgamble.horse;

import com.zalletec.rangesgamble.Config;
import com.zalletec.rangesgamble.RangesGamble;
import com.zalletec.rangesgamble.block.GameBlocks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Lane geometry picked up from the blocks around the betting board. */
public final class TrackLayout {
    public static final int MAX_LANES = 8;
    /** Shortest allowed track. */
    public static final int MIN_LENGTH = 20;
    /** Path blocks kept past the finish line. */
    public static final int EXTRA = 12;

    /**
     * Path index equals blocks travelled from the start, so index length is the finish point.
     */
    public static final class Lane {
        public BlockPos start;
        public int length;
        /** Walkable surface centres, one per block from the start, <code>length + EXTRA + 1</code> points. */
        public Vec3[] path;

        /**
         * Clamps to just under the last index so path[i + 1] stays in range, which needs a path of
         * at least two points. For dist 3.25 the result lies a quarter of the way from path[3] to
         * path[4].
         */
        public Vec3 at(double dist) {
            double d = Math.max(0, Math.min(path.length - 1.0001, dist));
            int i = (int) Math.floor(d);
            double f = d - i;
            Vec3 a = path[i], b = path[i + 1];
            return new Vec3(a.x + (b.x - a.x) * f, a.y + (b.y - a.y) * f, a.z + (b.z - a.z) * f);
        }
    }

    public final List<Lane> lanes = new ArrayList<>();
    /**
     * Messages for players. Any entry makes valid() false even when lanes were filled.
     */
    public final List<String> problems = new ArrayList<>();
    /**
     * Stays NORTH when scan stops before reading a Start Line.
     */
    public Direction facing = Direction.NORTH;
    /** Common finish distance for every lane. */
    public int length;

    public boolean valid() {
        return problems.isEmpty() && lanes.size() >= 2;
    }

    /**
     * A block is passable only when it has no collision shape and holds no fluid.
     */
    private static boolean walkable(ServerLevel level, BlockPos p) {
        BlockState s = level.getBlockState(p);
        return s.getCollisionShape(level, p).isEmpty() && s.getFluidState().isEmpty();
    }

    /**
     * Walkable surface top at this column, scanning from a block above {@code refY} down
     * to two below it. Needs three empty blocks of headroom above the surface.
     */
    private static double floorTop(ServerLevel level, int x, int z, int refY, double prevTop) {
        // Scans four blocks from refY + 1 down and returns the first collidable block with three
        // passable blocks above it. The step limit fails the column outright, so with prevTop 64.0
        // a full block at 65 (top 66) returns NaN instead of looking lower. Slabs give half-block
        // tops.
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        for (int yb = refY + 1; yb >= refY - 2; yb--) {
            mp.set(x, yb, z);
            BlockState s = level.getBlockState(mp);
            VoxelShape col = s.getCollisionShape(level, mp);
            if (col.isEmpty()) continue;
            double top = yb + col.max(Direction.Axis.Y);
            // Never step up more than one block from the previous column.
            if (!Double.isNaN(prevTop) && top - prevTop > 1.01) return Double.NaN;
            boolean clear = true;
            for (int k = 1; k <= 3 && clear; k++) clear = walkable(level, mp.set(x, yb + k, z));
            if (clear) return top;
        }
        return Double.NaN;
    }

    private static boolean isFinish(ServerLevel level, int x, int z, double top) {
        // The 1e-4 keeps a top just under an integer from rounding down. A top of 64.0 checks y 63
        // to 65, including the floor block itself.
        int base = (int) Math.floor(top + 1e-4);
        for (int y = base - 1; y <= base + 1; y++) {
            if (level.getBlockState(new BlockPos(x, y, z)).is(RangesGamble.FINISH_LINE.get())) return true;
        }
        return false;
    }

    public static TrackLayout scan(ServerLevel level, BlockPos center) {
        TrackLayout t = new TrackLayout();
        int r = Config.HORSE_SCAN_RADIUS.get();

        List<BlockPos> starts = new ArrayList<>();
        BlockPos.MutableBlockPos mp = new BlockPos.MutableBlockPos();
        for (int x = center.getX() - r; x <= center.getX() + r; x++) {
            for (int z = center.getZ() - r; z <= center.getZ() + r; z++) {
                // Columns in unloaded chunks are skipped, so scanning never loads chunks.
                if (!level.hasChunkAt(mp.set(x, center.getY(), z))) continue;
                for (int y = center.getY() - 12; y <= center.getY() + 12; y++) {
                    mp.set(x, y, z);
                    // mp is reused for every position, so each match is copied before storing.
                    if (level.getBlockState(mp).is(RangesGamble.START_LINE.get())) starts.add(mp.immutable());
                }
            }
        }
        if (starts.isEmpty()) {
            t.problems.add("No Start Line blocks within " + r + " blocks of the board.");
            return t;
        }
        if (starts.size() > MAX_LANES) {
            t.problems.add("Too many Start Lines (" + starts.size() + "); the maximum is " + MAX_LANES + ".");
            return t;
        }
        if (starts.size() < 2) {
            t.problems.add("A race needs at least 2 lanes (found 1 Start Line).");
            return t;
        }

        // Every Start Line must have FACING, and the first one sets the direction the others are
        // checked against.
        t.facing = level.getBlockState(starts.get(0)).getValue(GameBlocks.FACING);
        for (BlockPos p : starts) {
            if (level.getBlockState(p).getValue(GameBlocks.FACING) != t.facing) {
                t.problems.add("All Start Lines must face the same direction (check the one at " + p.toShortString() + ").");
                return t;
            }
        }

        // Order lanes side to side, left to right when looking along the facing.
        Direction right = t.facing.getClockWise();
        starts.sort(Comparator.comparingInt(b -> b.getX() * right.getStepX() + b.getZ() * right.getStepZ()));
        for (int i = 1; i < starts.size(); i++) {
            BlockPos a = starts.get(i - 1), b = starts.get(i);
            // A gap below 2 means the lanes are adjacent or in the same sideways column. For
            // example, x 10 and x 11 give 1 and are rejected.
            int sep = (b.getX() - a.getX()) * right.getStepX() + (b.getZ() - a.getZ()) * right.getStepZ();
            if (sep < 2) {
                t.problems.add("Lanes " + i + " and " + (i + 1) + " are too close; leave at least one block between Start Lines.");
                return t;
            }
        }

        int max = Config.HORSE_MAX_LENGTH.get();
        int dx = t.facing.getStepX(), dz = t.facing.getStepZ();
        for (int laneIndex = 0; laneIndex < starts.size(); laneIndex++) {
            BlockPos s = starts.get(laneIndex);
            Lane l = new Lane();
            l.start = s;
            List<Vec3> pts = new ArrayList<>();
            // The start's floor is searched around the Start Line's own Y.
            double prev = floorTop(level, s.getX(), s.getZ(), s.getY(), Double.NaN);
            if (Double.isNaN(prev)) {
                t.problems.add("Lane " + (laneIndex + 1) + ": the Start Line has no solid floor with 3 blocks of headroom.");
                return t;
            }
            pts.add(new Vec3(s.getX() + 0.5, prev, s.getZ() + 0.5));
            int finishAt = -1;
            // The loop reaches max + EXTRA so a finish at the maximum length still gets its full
            // run-out.
            for (int dist = 1; dist <= max + EXTRA; dist++) {
                // Only the run-out past a finish may lie beyond the maximum length.
                if (finishAt < 0 && dist > max) break;
                int x = s.getX() + dx * dist, z = s.getZ() + dz * dist;
                if (!level.hasChunkAt(mp.set(x, s.getY(), z))) {
                    if (finishAt < 0) {
                        t.problems.add("Lane " + (laneIndex + 1) + " runs into unloaded chunks " + dist + " blocks from the start.");
                        return t;
                    }
                    // Past the finish, an unloaded or blocked column repeats the last point, so
                    // the horse pauses there instead of the scan failing.
                    pts.add(pts.get(pts.size() - 1));
                    continue;
                }
                // Each column is searched around the previous surface, which lets the lane follow
                // slopes one block at a time.
                double top = floorTop(level, x, z, (int) Math.floor(prev), prev);
                if (Double.isNaN(top)) {
                    if (finishAt < 0) {
                        t.problems.add("Lane " + (laneIndex + 1) + " is blocked " + dist + " blocks from the start at "
                                + x + ", " + (int) Math.floor(prev) + ", " + z
                                + " (needs a floor, 3 blocks of headroom, steps of 1 block at most).");
                        return t;
                    }
                    pts.add(pts.get(pts.size() - 1));
                    continue;
                }
                prev = top;
                pts.add(new Vec3(x + 0.5, top, z + 0.5));
                // Only the first Finish Line counts. The loop stops EXTRA blocks after it.
                if (finishAt < 0 && isFinish(level, x, z, top)) finishAt = dist;
                if (finishAt >= 0 && dist >= finishAt + EXTRA) break;
            }
            if (finishAt < 0) {
                t.problems.add("Lane " + (laneIndex + 1) + ": no Finish Line found within " + max + " blocks.");
                return t;
            }
            while (pts.size() < finishAt + EXTRA + 1) pts.add(pts.get(pts.size() - 1));
            l.length = finishAt;
            l.path = pts.toArray(new Vec3[0]);
            t.lanes.add(l);
        }

        // All lanes must share one finish distance, because the race uses a single length.
        t.length = t.lanes.get(0).length;
        for (int i = 1; i < t.lanes.size(); i++) {
            if (t.lanes.get(i).length != t.length) {
                t.problems.add("All lanes must be the same length: lane 1 is " + t.length
                        + " blocks but lane " + (i + 1) + " is " + t.lanes.get(i).length + ".");
                return t;
            }
        }
        // A short track keeps its lanes but still records a problem, so valid() is false.
        if (t.length < MIN_LENGTH) {
            t.problems.add("The track is only " + t.length + " blocks long; make it at least " + MIN_LENGTH + ".");
        }
        return t;
    }
}
