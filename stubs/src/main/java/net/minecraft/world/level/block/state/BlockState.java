// Stand-in for the game's net.minecraft.world.level.block.state.BlockState: only what the mod and the stand-in host call.
package net.minecraft.world.level.block.state;

import java.util.Map;
import java.util.StringJoiner;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraft.world.level.block.state.properties.Property;

/** A block with values for its properties. Canonical per combination; equal by value as well. */
public final class BlockState {
    private static final FluidState NO_FLUID = new FluidState();

    private final Block block;
    private final Map<Property<?>, Object> values;

    public BlockState(Block block, Map<Property<?>, Object> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block b) {
        return block == b;
    }

    public boolean hasProperty(Property<?> p) {
        return values.containsKey(p);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Property<T> p) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + this);
        return (T) values.get(p);
    }

    public <T> BlockState setValue(Property<T> p, T v) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + this);
        if (!p.getPossibleValues().contains(v)) throw new IllegalArgumentException("Cannot set property " + p + " to " + v + " on " + this);
        if (v.equals(values.get(p))) return this;
        Map<Property<?>, Object> next = new java.util.LinkedHashMap<>(values);
        next.put(p, v);
        return block.getStateDefinition().getState(next);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return block.getShape(this, level, pos, CollisionContext.empty());
    }

    /** Empty for blocks made with noCollission(), else the block's shape. */
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return block.hasCollision ? getShape(level, pos) : Shapes.empty();
    }

    /**
     * Always empty here, whereas in the game a waterlogged block or a fluid block returns the
     * state of its fluid.
     */
    public FluidState getFluidState() {
        return NO_FLUID;
    }

    public BlockState rotate(Rotation r) {
        return block.rotate(this, r);
    }

    public BlockState mirror(Mirror m) {
        return block.mirror(this, m);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(block) * 31 + values.hashCode();
    }

    @Override
    public String toString() {
        // Prints the bare registry id, such as minecraft:stone[facing=north], whereas the game
        // prints the block's own toString, giving Block{minecraft:stone}[facing=north].
        String id = String.valueOf(BuiltInRegistries.BLOCK.getKey(block));
        if (values.isEmpty()) return id;
        StringJoiner j = new StringJoiner(",", "[", "]");
        for (Map.Entry<Property<?>, Object> e : values.entrySet()) j.add(e.getKey().getName() + "=" + valueName(e.getKey(), e.getValue()));
        return id + j;
    }

    @SuppressWarnings("unchecked")
    private static <T> String valueName(Property<T> p, Object v) {
        return p.getName((T) v);
    }
}
