// Stand-in for Blaze3D's PoseStack: a stack of translate-then-scale transforms instead of matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public final class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(0, 0, 0, 1, 1, 1));
    }

    public void pushPose() {
        poses.push(poses.peek());
    }

    public void popPose() {
        poses.pop();
    }

    public void translate(double x, double y, double z) {
        Pose p = poses.pop();
        // A translation after a scale moves in the scaled space.
        poses.push(new Pose(p.x + x * p.scaleX, p.y + y * p.scaleY, p.z + z * p.scaleZ, p.scaleX, p.scaleY, p.scaleZ));
    }

    public void scale(float x, float y, float z) {
        Pose p = poses.pop();
        poses.push(new Pose(p.x, p.y, p.z, p.scaleX * x, p.scaleY * y, p.scaleZ * z));
    }

    public Pose last() {
        return poses.peek();
    }

    // A point p maps to (x, y, z) + scale * p.
    public record Pose(double x, double y, double z, double scaleX, double scaleY, double scaleZ) {
    }
}
