// Stand-in for the game's net.minecraft.world.level.block.state.StateDefinition: only what the mod and the stand-in host call.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.state.properties.Property;

/** The properties of an owner (a block) and its states, one cached state per combination of values. */
public class StateDefinition<O, S> {
    private final O owner;
    private final List<Property<?>> properties;
    private final BiFunction<O, Map<Property<?>, Object>, S> factory;
    private final Map<Map<Property<?>, Object>, S> states = new HashMap<>();

    private StateDefinition(O owner, List<Property<?>> properties, BiFunction<O, Map<Property<?>, Object>, S> factory) {
        this.owner = owner;
        this.properties = List.copyOf(properties);
        this.factory = factory;
    }

    /** The state with every property at its first value. */
    public S any() {
        Map<Property<?>, Object> values = new LinkedHashMap<>();
        for (Property<?> p : properties) values.put(p, p.getPossibleValues().iterator().next());
        return getState(values);
    }

    /** The canonical state for these values (in property order). */
    S getState(Map<Property<?>, Object> values) {
        return states.computeIfAbsent(Collections.unmodifiableMap(new LinkedHashMap<>(values)), v -> factory.apply(owner, v));
    }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... props) {
            for (Property<?> p : props) if (!properties.contains(p)) properties.add(p);
            return this;
        }

        /** Builds the definition; factory makes a state from its owner and values. */
        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Object>, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
