/*
 * Draws a block entity's cover block state on top of the speaker, using the same baked model as
 * the world renderer. It draws nothing if no cover is set or the block entity has no level. The
 * model is slightly scaled up around the block centre, then drawn once for each render type the
 * model reports. Each pass shares one position-seeded random source and one model data lookup, and
 * the pose is pushed and popped around the whole draw.
 */
package com.zensano.powerjukebox.client.render;

import com.zensano.powerjukebox.blockentity.SpeakerBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public final class SpeakerCoverRenderer implements BlockEntityRenderer<SpeakerBlockEntity> {
    public SpeakerCoverRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(SpeakerBlockEntity speaker, float partialTick, PoseStack poseStack,
            MultiBufferSource buffers, int packedLight, int packedOverlay) {
        BlockState coverState = speaker.getCoverState();

        // No cover set means only the speaker's own model shows.
        if (coverState == null) {
            return;
        }

        // The model data lookup and the batched draw both read the level, so a detached block
        // entity is skipped.
        if (speaker.getLevel() == null) {
            return;
        }

        poseStack.pushPose();
        // Slightly inflate the cover so it draws over the speaker's own faces
        poseStack.translate(-0.001D, -0.001D, -0.001D);
        // Shifting by -0.001 and then scaling by 1.002 grows the unit cube evenly about its
        // centre: 0 maps to -0.001 and 1 maps to -0.001 + 1.002 = 1.001.
        poseStack.scale(1.002F, 1.002F, 1.002F);

        BlockRenderDispatcher blockRenderer = Minecraft.getInstance().getBlockRenderer();
        BakedModel model = blockRenderer.getBlockModel(coverState);

        // Starts from empty model data and lets the model fill in what it needs from the level at
        // this position.
        ModelData modelData = model.getModelData(
                speaker.getLevel(),
                speaker.getBlockPos(),
                coverState,
                ModelData.EMPTY
        );

        // One random source, seeded by position as the draw reseeds it, is passed both to the
        // render-type query and to the draw, so both pick the same variant for this cover.
        RandomSource random = RandomSource.create(coverState.getSeed(speaker.getBlockPos()));

        // A model can span several layers, such as solid and cutout, and each one needs its own
        // buffer from the source.
        for (RenderType renderType : model.getRenderTypes(coverState, random, modelData)) {
            VertexConsumer buffer = buffers.getBuffer(renderType);

            // The false argument turns off culling against neighbouring blocks, so every face of
            // the cover is drawn, even against solid neighbours.
            blockRenderer.renderBatched(
                    coverState,
                    speaker.getBlockPos(),
                    speaker.getLevel(),
                    poseStack,
                    buffer,
                    false,
                    random,
                    modelData,
                    renderType
            );
        }

        poseStack.popPose();
    }
}
