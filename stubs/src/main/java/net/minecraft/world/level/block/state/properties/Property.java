// Stand-in for the game's net.minecraft.world.level.block.state.properties.Property: only what the mod and the stand-in host call.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;

/** A named block-state property with its allowed values (the first is the default). */
public abstract class Property<T> {
    private final String name;
    private final List<T> values;

    protected Property(String name, Collection<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String getName() {
        return name;
    }

    public Collection<T> getPossibleValues() {
        return values;
    }

    /** The value as written in a state string, e.g. "north". */
    public abstract String getName(T value);

    @Override
    public String toString() {
        return name;
    }
}
