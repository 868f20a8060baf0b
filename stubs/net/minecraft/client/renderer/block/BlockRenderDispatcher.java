// Stand-in for Minecraft's BlockRenderDispatcher: hands out block models and records each batched draw.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public final class BlockRenderDispatcher {
    private final Map<BlockState, BakedModel> models = new HashMap<>();
    private final List<Drawn> rendered = new ArrayList<>();

    public BakedModel getBlockModel(BlockState state) {
        return models.computeIfAbsent(state, s -> new BakedModel() {
        });
    }

    public void renderBatched(BlockState state, BlockPos pos, BlockAndTintGetter level, PoseStack poseStack,
            VertexConsumer consumer, boolean checkSides, RandomSource random, ModelData modelData, RenderType renderType) {
        // Nothing is written to the consumer here, unlike the game, which tessellates the model's
        // quads into it.
        rendered.add(new Drawn(state, pos, poseStack.last(), consumer, renderType));
    }

    // Host read: every draw since start, oldest first; tests may clear it.
    public List<Drawn> getRendered() {
        return rendered;
    }

    public record Drawn(BlockState state, BlockPos pos, PoseStack.Pose pose, VertexConsumer consumer, RenderType renderType) {
    }
}
