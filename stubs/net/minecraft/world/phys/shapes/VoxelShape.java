// Stand-in for Minecraft's VoxelShape: a block's shape, kept as one box (or none when empty).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

public final class VoxelShape {
    private final @Nullable AABB box;

    VoxelShape(@Nullable AABB box) {
        this.box = box;
    }

    public boolean isEmpty() {
        return box == null;
    }

    public AABB bounds() {
        if (box == null) {
            throw new UnsupportedOperationException("No bounds for empty shape.");
        }
        return box;
    }
}
