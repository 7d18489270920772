// Stand-in for the game's net.minecraft.world.level.block.state.properties.DirectionProperty: only what the mod and the stand-in host call.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;

import net.minecraft.core.Direction;

/** A property whose values are directions. */
public class DirectionProperty extends Property<Direction> {
    public DirectionProperty(String name, Collection<Direction> values) {
        super(name, values);
    }

    @Override
    public String getName(Direction value) {
        return value.getName();
    }
}
