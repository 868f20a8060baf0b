// Stand-in for Create's DisplaySource: turns a linked block entity into lines for a display target.
package com.simibubi.create.api.behaviour.display;

import com.simibubi.create.api.registry.SimpleRegistry;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;
import java.util.List;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.entity.BlockEntityType;

public abstract class DisplaySource {
    public static final List<MutableComponent> EMPTY = List.of();
    public static final SimpleRegistry.Multi<BlockEntityType<?>, DisplaySource> BY_BLOCK_ENTITY =
            SimpleRegistry.Multi.create();

    public abstract List<MutableComponent> provideText(DisplayLinkContext context, DisplayTargetStats stats);

    public int getPassiveRefreshTicks() {
        return 100;
    }
}
