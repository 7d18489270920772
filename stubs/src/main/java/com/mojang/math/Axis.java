// Stand-in for the game's com.mojang.math.Axis: only what the mod and the stand-in host call.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    /** Rotation about +Z. */
    Axis ZP = deg -> new Quaternionf().rotationZ((float) Math.toRadians(deg));

    Quaternionf rotationDegrees(float deg);
}
