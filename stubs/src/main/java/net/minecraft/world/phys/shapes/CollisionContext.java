// Stand-in for the game's net.minecraft.world.phys.shapes.CollisionContext: only what the mod and the stand-in host call.
package net.minecraft.world.phys.shapes;

/** Who a shape is asked for; carries nothing here. */
public interface CollisionContext {
    /** The context used when no entity is involved (BlockState.getShape). */
    static CollisionContext empty() {
        return new CollisionContext() {
        };
    }
}
