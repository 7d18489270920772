/*
 * Defines the game table blocks and the two race line blocks. The abstract `Gaming` base holds a
 * horizontal facing, a fixed shape and a `GameKind`; using the block on the server passes that
 * kind to `TableManager.open`. The six table subclasses differ only in the kind and shape they
 * pass up, plus the codec they return. `StartLine` repeats the facing logic on its own but takes
 * the player's direction unchanged. `FinishLine` has no state property and only a flat shape.
 */
package com.zalletec.rangesgamble.block;

import com.mojang.serialization.MapCodec;
import com.zalletec.rangesgamble.GameKind;
import com.zalletec.rangesgamble.game.TableManager;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The six game table blocks plus the race start and finish lines. Each table carries a
 * {@link GameKind} and opens that kind's game when used. Tables face the placing player.
 */
public final class GameBlocks {

    private GameBlocks() {
    }

    /**
     * Shared by `Gaming` and `StartLine`. As a horizontal property it only takes the four compass
     * values, never up or down.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    /**
     * Table shape, 13/16 of a block tall.
     */
    private static final VoxelShape TABLE = Block.box(0, 0, 0, 16, 13, 16);

    /**
     * One-pixel-high floor strip used by the race lines.
     */
    private static final VoxelShape FLAT = Block.box(0, 0, 0, 16, 1, 16);

    /**
     * Base for blocks that open a game when used.
     */
    public static abstract class Gaming extends Block {
        /**
         * Read on every use and handed to `TableManager.open`, so this value alone decides which
         * game the block opens.
         */
        public final GameKind kind;
        /**
         * Returned for every state, so rotating the block never changes its outline.
         */
        private final VoxelShape shape;

        protected Gaming(BlockBehaviour.Properties props, GameKind kind, VoxelShape shape) {
            super(props);
            this.kind = kind;
            this.shape = shape;
            // `FACING` already exists here because the `Block` constructor builds
            // `stateDefinition` through `createBlockStateDefinition` before this line runs.
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
            b.add(FACING);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext ctx) {
            // The opposite of the player's view turns the table's front toward them. A player
            // looking north places a table that faces south.
            return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection().getOpposite());
        }

        @Override
        protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
            return shape;
        }

        @Override
        protected BlockState rotate(BlockState s, Rotation r) {
            // Applied when a structure or template is rotated. Only the facing turns, because the
            // shape is the same on every side.
            return s.setValue(FACING, r.rotate(s.getValue(FACING)));
        }

        @Override
        protected BlockState mirror(BlockState s, Mirror m) {
            // A mirror becomes the rotation that maps the current facing onto its mirrored
            // direction, so the same `rotate` logic does the work.
            return s.rotate(m.getRotation(s.getValue(FACING)));
        }

        @Override
        protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
                                                   Player player, BlockHitResult hit) {
            // The client only reports success so the hand swings. The game itself is opened only
            // on the server.
            if (level.isClientSide) return InteractionResult.SUCCESS;
            // Both pattern checks must hold. If either fails, nothing opens but the use is still
            // consumed below.
            if (player instanceof ServerPlayer sp && level instanceof ServerLevel sl) {
                TableManager.open(sp, sl, pos, kind);
            }
            // `CONSUME` ends the interaction on the server without any further use handling.
            return InteractionResult.CONSUME;
        }
    }

    /**
     * Blackjack table.
     */
    public static final class Blackjack extends Gaming {
        /**
         * `simpleCodec` rebuilds the block from its properties through the one-argument
         * constructor, and `codec()` must hand back this same instance.
         */
        public static final MapCodec<Blackjack> CODEC = simpleCodec(Blackjack::new);

        public Blackjack(BlockBehaviour.Properties p) {
            super(p, GameKind.BLACKJACK, TABLE);
        }

        @Override
        protected MapCodec<? extends Block> codec() {
            return CODEC;
        }
    }

    /**
     * Roulette wheel.
     */
    public static final class Roulette extends Gaming {
        public static final MapCodec<Roulette> CODEC = simpleCodec(Roulette::new);

        public Roulette(BlockBehaviour.Properties p) {
            super(p, GameKind.ROULETTE, TABLE);
        }

        @Override
        protected MapCodec<? extends Block> codec() {
            return CODEC;
        }
    }

    /**
     * Hold'em table.
     */
    public static final class Holdem extends Gaming {
        public static final MapCodec<Holdem> CODEC = simpleCodec(Holdem::new);

        public Holdem(BlockBehaviour.Properties p) {
            super(p, GameKind.HOLDEM, TABLE);
        }

        @Override
        protected MapCodec<? extends Block> codec() {
            return CODEC;
        }
    }

    /**
     * 5-card table.
     */
    public static final class FiveCard extends Gaming {
        public static final MapCodec<FiveCard> CODEC = simpleCodec(FiveCard::new);

        public FiveCard(BlockBehaviour.Properties p) {
            // The five-card table opens the `DRAW_POKER` kind.
            super(p, GameKind.DRAW_POKER, TABLE);
        }

        @Override
        protected MapCodec<? extends Block> codec() {
            return CODEC;
        }
    }

    /**
     * Slot machine.
     */
    public static final class Slots extends Gaming {
        public static final MapCodec<Slots> CODEC = simpleCodec(Slots::new);

        public Slots(BlockBehaviour.Properties p) {
            // A full cube, unlike the 13-pixel `TABLE` used by the card and roulette tables.
            super(p, GameKind.SLOTS, Block.box(0, 0, 0, 16, 16, 16));
        }

        @Override
        protected MapCodec<? extends Block> codec() {
            return CODEC;
        }
    }

    /**
     * Race board.
     */
    public static final class RaceBoard extends Gaming {
        public static final MapCodec<RaceBoard> CODEC = simpleCodec(RaceBoard::new);

        public RaceBoard(BlockBehaviour.Properties p) {
            // The race board opens the `HORSES` kind and also uses a full cube.
            super(p, GameKind.HORSES, Block.box(0, 0, 0, 16, 16, 16));
        }

        @Override
        protected MapCodec<? extends Block> codec() {
            return CODEC;
        }
    }

    /**
     * Flat race start line; faces the direction the placing player looks.
     */
    public static final class StartLine extends Block {
        public static final MapCodec<StartLine> CODEC = simpleCodec(StartLine::new);

        public StartLine(BlockBehaviour.Properties p) {
            super(p);
            // Not a `Gaming` subclass, so it adds and defaults `FACING` itself, in the same way as
            // the tables.
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
        }

        @Override
        protected MapCodec<? extends Block> codec() {
            return CODEC;
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
            b.add(FACING);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext ctx) {
            // No `getOpposite`: the line faces where the player looks, so placing it while facing
            // east gives an east-facing line.
            return defaultBlockState().setValue(FACING, ctx.getHorizontalDirection());
        }

        @Override
        protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
            return FLAT;
        }

        @Override
        protected BlockState rotate(BlockState s, Rotation r) {
            return s.setValue(FACING, r.rotate(s.getValue(FACING)));
        }

        @Override
        protected BlockState mirror(BlockState s, Mirror m) {
            return s.rotate(m.getRotation(s.getValue(FACING)));
        }
    }

    /**
     * Flat race finish line.
     */
    public static final class FinishLine extends Block {
        public static final MapCodec<FinishLine> CODEC = simpleCodec(FinishLine::new);

        /**
         * No property and no default-state override, so this block has a single state.
         */
        public FinishLine(BlockBehaviour.Properties p) {
            super(p);
        }

        @Override
        protected MapCodec<? extends Block> codec() {
            return CODEC;
        }

        @Override
        protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
            return FLAT;
        }
    }
}
