// Stand-in for Ponder's Selection: a set of block positions in a scene.
package net.createmod.ponder.api.scene;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;

public final class Selection implements Iterable<BlockPos> {
    private final Set<BlockPos> positions;

    Selection(Set<BlockPos> positions) {
        this.positions = positions;
    }

    public Selection add(Selection other) {
        Set<BlockPos> union = new LinkedHashSet<>(positions);
        union.addAll(other.positions);
        return new Selection(union);
    }

    public boolean contains(BlockPos pos) {
        return positions.contains(pos);
    }

    @Override
    public Iterator<BlockPos> iterator() {
        return positions.iterator();
    }
}
