// Stand-in for the game's net.minecraft.world.level.block.state.BlockBehaviour: only what the mod and the stand-in host call.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Base of Block: the overridable behaviour that BlockState calls, and the block Properties. */
public abstract class BlockBehaviour {
    protected final boolean hasCollision;

    /**
     * Keeps only hasCollision, whereas the game's constructor also copies explosion resistance,
     * sound type, occlusion and the other settings into the block.
     */
    protected BlockBehaviour(Properties properties) {
        this.hasCollision = properties.hasCollision;
    }

    protected abstract MapCodec<? extends Block> codec();

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    /** The outline shape; the full cube unless overridden. */
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.block();
    }

    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state;
    }

    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** Block settings; only hasCollision changes behaviour here. */
    public static class Properties {
        private MapColor mapColor;
        private float destroyTime;
        private float explosionResistance;
        private SoundType soundType;
        private boolean canOcclude = true;
        private boolean hasCollision = true;

        public static Properties of() {
            return new Properties();
        }

        public Properties mapColor(MapColor color) {
            this.mapColor = color;
            return this;
        }

        public Properties strength(float hardness, float resistance) {
            this.destroyTime = hardness;
            this.explosionResistance = resistance;
            return this;
        }

        public Properties strength(float both) {
            return strength(both, both);
        }

        public Properties sound(SoundType sound) {
            this.soundType = sound;
            return this;
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties noCollission() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }
    }
}
