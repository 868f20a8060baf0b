// Stand-in for Ponder's SceneBuildingUtil: grid positions, selections and vectors for scene code.
package net.createmod.ponder.api.scene;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public final class SceneBuildingUtil {
    private final Grid grid = new Grid();
    private final Select select = new Select();
    private final Vectors vector = new Vectors();

    public Grid grid() {
        return grid;
    }

    public Select select() {
        return select;
    }

    public Vectors vector() {
        return vector;
    }

    public static final class Grid {
        public BlockPos at(int x, int y, int z) {
            return new BlockPos(x, y, z);
        }
    }

    public static final class Select {
        public Selection position(BlockPos pos) {
            return new Selection(new LinkedHashSet<>(Set.of(pos)));
        }

        public Selection fromTo(BlockPos from, BlockPos to) {
            Set<BlockPos> positions = new LinkedHashSet<>();
            for (int x = Math.min(from.getX(), to.getX()); x <= Math.max(from.getX(), to.getX()); x++) {
                for (int y = Math.min(from.getY(), to.getY()); y <= Math.max(from.getY(), to.getY()); y++) {
                    for (int z = Math.min(from.getZ(), to.getZ()); z <= Math.max(from.getZ(), to.getZ()); z++) {
                        positions.add(new BlockPos(x, y, z));
                    }
                }
            }
            return new Selection(positions);
        }
    }

    public static final class Vectors {
        public Vec3 centerOf(BlockPos pos) {
            return Vec3.atCenterOf(pos);
        }

        public Vec3 topOf(BlockPos pos) {
            return blockSurface(pos, Direction.UP);
        }

        public Vec3 blockSurface(BlockPos pos, Direction face) {
            return centerOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        }
    }
}
