// Stand-in for Catnip's VecHelper: only the block-centre helper.
package net.createmod.catnip.math;

import net.minecraft.core.Vec3i;
import net.minecraft.world.phys.Vec3;

public final class VecHelper {
    private VecHelper() {
    }

    public static Vec3 getCenterOf(Vec3i pos) {
        return Vec3.atCenterOf(pos);
    }
}
