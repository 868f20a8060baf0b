// Stand-in for Create's DisplaySource: turns a linked block entity into lines for a display target.
package com.simibubi.create.api.behaviour.display;

import com.simibubi.create.api.registry.CreateRegistries;
import com.simibubi.create.api.registry.SimpleRegistry;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;

public abstract class DisplaySource {
    public static final List<MutableComponent> EMPTY = List.of();
    public static final SimpleRegistry.Multi<BlockEntityType<?>, DisplaySource> BY_BLOCK_ENTITY =
            SimpleRegistry.Multi.create();

    public abstract List<MutableComponent> provideText(DisplayLinkContext context, DisplayTargetStats stats);

    public int getPassiveRefreshTicks() {
        return 100;
    }

    // The name a Display Link lists this source by: <namespace>.display_source.<path> of its registry id.
    @SuppressWarnings("unchecked")
    public Component getName() {
        Registry<DisplaySource> registry = (Registry<DisplaySource>) BuiltInRegistries.REGISTRY.get(CreateRegistries.DISPLAY_SOURCE.location());
        ResourceLocation id = registry.getKey(this);
        return Component.translatable(id.getNamespace() + ".display_source." + id.getPath());
    }
}
