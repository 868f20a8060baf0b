// Stand-in for Create's Contraption: blocks keyed by position relative to the anchor, and the entity carrying them.
package com.simibubi.create.content.contraptions;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

public class Contraption {
    public BlockPos anchor = BlockPos.ZERO;
    public AbstractContraptionEntity entity;
    protected final Map<BlockPos, StructureBlockInfo> blocks = new HashMap<>();

    public Map<BlockPos, StructureBlockInfo> getBlocks() {
        return blocks;
    }
}
