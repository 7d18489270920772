// Stand-in for the game's net.minecraft.server.level.ServerLevel: a flat world (stone at y=63 over a loaded square
// around the origin) that keeps the blocks placed in it, its entities and the items dropped in it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

public class ServerLevel extends Level {
    /** The loaded square: x and z in [-LOADED, LOADED). */
    public static final int LOADED = 256;
    public static final int FLOOR_Y = 63;

    public record Dropped(double x, double y, double z, ItemStack stack) {}

    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final Map<BlockPos, BlockState> placed = new HashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    public final List<Dropped> drops = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionDataStorage dataStorage) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = dataStorage;
    }

    @Override
    public MinecraftServer getServer() { return server; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public boolean hasChunkAt(BlockPos pos) {
        return pos.getX() >= -LOADED && pos.getX() < LOADED && pos.getZ() >= -LOADED && pos.getZ() < LOADED;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = placed.get(pos);
        if (s != null) return s;
        return pos.getY() == FLOOR_Y && hasChunkAt(pos) ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored, nothing is notified and the build height is not checked. An unchanged
        // state is still stored and gives true, where the game returns false.
        if (!hasChunkAt(pos)) return false;
        placed.put(pos.immutable(), state);
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean moved) {
        // This always sets air and ignores moved. The game leaves the block's fluid, such as water
        // from a waterlogged block, and adds a flag when moved.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** The placed blocks, as a list of {x, y, z, id, facing}. */
    public ListTag saveBlocks() {
        ListTag list = new ListTag();
        placed.forEach((pos, state) -> {
            CompoundTag c = new CompoundTag();
            c.putInt("x", pos.getX());
            c.putInt("y", pos.getY());
            c.putInt("z", pos.getZ());
            c.putString("id", String.valueOf(BuiltInRegistries.BLOCK.getKey(state.getBlock())));
            if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
                c.putString("facing", state.getValue(BlockStateProperties.HORIZONTAL_FACING).getName());
            }
            list.add(c);
        });
        return list;
    }

    public void loadBlocks(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.getCompound(i);
            Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(c.getString("id")));
            if (block == null) continue;
            BlockState state = block.defaultBlockState();
            Direction facing = Direction.byName(c.getString("facing"));
            if (facing != null && state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
                state = state.setValue(BlockStateProperties.HORIZONTAL_FACING, facing);
            }
            setBlock(new BlockPos(c.getInt("x"), c.getInt("y"), c.getInt("z")), state, 3);
        }
    }

    /** Posts EntityJoinLevelEvent; a cancelled entity stays out of the level. */
    public boolean addFreshEntity(Entity e) {
        EntityJoinLevelEvent event = new EntityJoinLevelEvent(e, this);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return false;
        // A second entity with the same UUID replaces the first here; the game refuses it.
        entities.put(e.getUUID(), e);
        return true;
    }

    public Entity getEntity(UUID id) {
        Entity e = entities.get(id);
        if (e != null && e.isRemoved()) {
            entities.remove(id);
            return null;
        }
        return e;
    }

    /** The entities in the level, in the order they joined. */
    public List<Entity> getAllEntities() {
        entities.values().removeIf(Entity::isRemoved);
        return new ArrayList<>(entities.values());
    }

    /** Particles have no effect here. */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        // The game returns how many players the particles were sent to.
        return 0;
    }
}
