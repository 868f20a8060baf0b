// Stand-in for Minecraft's BakedModel with NeoForge's model-data hooks; every model draws in the solid layer.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public interface BakedModel {
    default ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData modelData) {
        return modelData;
    }

    default Iterable<RenderType> getRenderTypes(BlockState state, RandomSource random, ModelData data) {
        // Always solid here; NeoForge uses the state's layers.
        return List.of(RenderType.solid());
    }
}
