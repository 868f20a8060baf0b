// Stand-in for Create's DisplayLinkContext: the level, the linked source position and the source's settings.
package com.simibubi.create.content.redstone.displayLink;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class DisplayLinkContext {
    private final Level level;
    private final BlockPos sourcePos;
    /**
     * Starts empty for each context; Create keeps it on the link.
     */
    private final CompoundTag sourceConfig = new CompoundTag();

    public DisplayLinkContext(Level level, BlockPos sourcePos) {
        this.level = level;
        this.sourcePos = sourcePos;
    }

    public Level level() {
        return level;
    }

    public BlockEntity getSourceBlockEntity() {
        return level.getBlockEntity(sourcePos);
    }

    // Settings chosen in the link's screen, e.g. "Label".
    public CompoundTag sourceConfig() {
        return sourceConfig;
    }
}
