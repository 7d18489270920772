// Stand-in for the loader's net.neoforged.neoforge.registries.DeferredRegister: only what the mod and the stand-in host call.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;

/**
 * Collects a mod's entries for one registry; register(bus) puts them all into the game's registry
 * at once, calling each supplier exactly once, in declaration order.
 */
public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String modId;
    private final List<Entry<T, ?>> entries = new ArrayList<>();
    private boolean registered;

    private record Entry<T, I extends T>(DeferredHolder<T, I> holder, Supplier<? extends I> supplier, ResourceLocation id) {
        void register(Registry<T> registry) {
            holder.bind(registry.register(id, supplier.get()));
        }
    }

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String modId) {
        this.registryKey = registryKey;
        this.modId = modId;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registry, String modId) {
        return new DeferredRegister<>(registry, modId);
    }

    public static Blocks createBlocks(String modId) {
        return new Blocks(modId);
    }

    public static Items createItems(String modId) {
        return new Items(modId);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(modId, name);
        return add(new DeferredHolder<>(id), supplier, id);
    }

    /** Registers every entry now (the bus is not needed for that); a second call does nothing. */
    public void register(IEventBus modBus) {
        if (registered) return;
        registered = true;
        Registry<T> registry = BuiltInRegistries.byKey(registryKey);
        for (Entry<T, ?> e : entries) e.register(registry);
    }

    /** Adds an entry; one declared after register(bus) is registered right away. */
    <I extends T, H extends DeferredHolder<T, I>> H add(H holder, Supplier<? extends I> supplier, ResourceLocation id) {
        Entry<T, I> e = new Entry<>(holder, supplier, id);
        entries.add(e);
        if (registered) e.register(BuiltInRegistries.byKey(registryKey));
        return holder;
    }

    String modId() {
        return modId;
    }

    /** The block register. */
    public static class Blocks extends DeferredRegister<Block> {
        protected Blocks(String modId) {
            super(Registries.BLOCK, modId);
        }

        public <B extends Block> DeferredBlock<B> registerBlock(String name,
                Function<BlockBehaviour.Properties, ? extends B> factory, BlockBehaviour.Properties props) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(modId(), name);
            return add(new DeferredBlock<B>(id), () -> factory.apply(props), id);
        }
    }

    /** The item register. */
    public static class Items extends DeferredRegister<Item> {
        protected Items(String modId) {
            super(Registries.ITEM, modId);
        }

        /** A plain BlockItem for the block. */
        public DeferredItem<BlockItem> registerSimpleBlockItem(String name, Supplier<? extends Block> block) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(modId(), name);
            return add(new DeferredItem<BlockItem>(id), () -> new BlockItem(block.get()), id);
        }
    }
}
