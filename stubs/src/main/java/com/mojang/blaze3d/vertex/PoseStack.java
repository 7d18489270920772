// Stand-in for the game's com.mojang.blaze3d.vertex.PoseStack: only what the mod and the stand-in host call.
package com.mojang.blaze3d.vertex;

import java.awt.geom.AffineTransform;
import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Quaternionf;

/** A stack of 2D transforms; the z parts are ignored. */
public class PoseStack {
    private final Deque<AffineTransform> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new AffineTransform());
    }

    public void pushPose() {
        stack.push(new AffineTransform(stack.peek()));
    }

    public void popPose() {
        stack.pop();
    }

    public void translate(float x, float y, float z) {
        stack.peek().translate(x, y);
    }

    public void scale(float x, float y, float z) {
        stack.peek().scale(x, y);
    }

    /** Rotates about Z by the quaternion's angle (the quaternion is taken as a Z rotation). */
    public void mulPose(Quaternionf q) {
        stack.peek().rotate(2 * Math.atan2(q.z, q.w));
    }

    /** Host: the current transform. */
    public AffineTransform transform() {
        return stack.peek();
    }
}
