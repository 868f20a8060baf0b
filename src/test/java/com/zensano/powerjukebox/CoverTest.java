/*
 * Checks covering a speaker with another block. Using the cover item opens a selection, the next
 * block used becomes the cover and is rendered over the speaker, and sneak-using with an empty
 * hand or a Create wrench takes it off. A second test checks which players and blocks are refused,
 * and that creative mode leaves the stack untouched.
 */
package com.zensano.powerjukebox;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllItems;
import com.zensano.powerjukebox.blockentity.SpeakerBlockEntity;
import com.zensano.powerjukebox.registry.ModBlockEntities;
import com.zensano.powerjukebox.registry.ModBlocks;
import com.zensano.powerjukebox.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class CoverTest {
    @Test
    void job13_speakerCover() {
        TestWorld w = new TestWorld();
        BlockPos sp = w.at(0, 0, 0);
        SpeakerBlockEntity s = w.place(sp, ModBlocks.SPEAKER.get());
        w.use(sp, ModItems.SPEAKER_COVER.toStack());
        ItemStack bricks = new ItemStack(Items.BRICKS, 5);
        // One brick is taken from the stack of 5, leaving 4.
        assertTrue(w.use(sp, bricks).consumesAction());
        assertEquals(Blocks.BRICKS.defaultBlockState(), s.getCoverState());
        assertEquals(4, bricks.getCount());

        SpeakerBlockEntity client = (SpeakerBlockEntity) Minecraft.getInstance().level.getBlockEntity(sp);
        BlockRenderDispatcher blocks = Minecraft.getInstance().getBlockRenderer();
        PoseStack pose = new PoseStack();
        // The buffer lambda returns null; the check reads the dispatcher's last recorded draw
        // instead.
        BlockEntityRenderers.create(ModBlockEntities.SPEAKER.get()).render(client, 0, pose, type -> null, 0, 0);
        BlockRenderDispatcher.Drawn drawn = blocks.getRendered().get(blocks.getRendered().size() - 1);
        assertEquals(Blocks.BRICKS.defaultBlockState(), drawn.state());
        assertEquals(sp, drawn.pos());
        // The cover is scaled by 1.002 along x, and the pose stack must end as it began, so every
        // push in the renderer is popped.
        assertEquals(1.002, drawn.pose().scaleX(), 1e-6);
        assertEquals(new PoseStack().last(), pose.last());

        w.player.setShiftKeyDown(true);
        // Sneaking with an empty hand removes the cover and gives the brick back.
        assertTrue(w.use(sp, ItemStack.EMPTY).consumesAction());
        assertFalse(s.hasCover());
        assertEquals(1, count(w.player, Items.BRICKS));

        w.player.setShiftKeyDown(false);
        w.use(sp, ModItems.SPEAKER_COVER.toStack());
        w.use(sp, new ItemStack(Items.BRICKS));
        w.player.setShiftKeyDown(true);
        // A sneaking wrench use removes the cover the same way.
        assertTrue(w.use(sp, AllItems.WRENCH.asStack()).consumesAction());
        assertFalse(s.hasCover());
        assertEquals(1, count(w.player, Items.BRICKS));
        int drawnBefore = blocks.getRendered().size();
        // With no cover, rendering adds no draws.
        BlockEntityRenderers.create(ModBlockEntities.SPEAKER.get()).render(client, 0, new PoseStack(), type -> null, 0, 0);
        assertEquals(drawnBefore, blocks.getRendered().size());
    }

    @Test
    void coverRefusalsAndCreative() {
        TestWorld w = new TestWorld();
        BlockPos sp = w.at(0, 0, 0);
        SpeakerBlockEntity s = w.place(sp, ModBlocks.SPEAKER.get());
        ServerPlayer other = new ServerPlayer(w.level, "Other");
        w.use(sp, ModItems.SPEAKER_COVER.toStack());
        ItemStack otherBricks = new ItemStack(Items.BRICKS);
        // A different player's bricks are not applied and stay at 1.
        use(other, sp, otherBricks);
        // A barrier is refused as a cover.
        w.use(sp, new ItemStack(new BlockItem(Blocks.BARRIER, new Item.Properties())));
        // A refused block ends the use, so the game does not go on to place it.
        ItemStack expanders = ModItems.SIGNAL_EXPANDER.toStack(3);
        assertTrue(w.use(sp, expanders).consumesAction());
        assertFalse(s.hasCover());
        assertEquals(1, otherBricks.getCount());
        assertEquals(3, expanders.getCount());
        // None of the three refusals ends the selection.
        assertTrue(s.isCoverSelectionActive());

        // In creative mode the cover is applied without taking the brick, and the selection
        // closes.
        w.player.getAbilities().instabuild = true;
        ItemStack bricks = new ItemStack(Items.BRICKS);
        w.use(sp, bricks);
        assertTrue(s.hasCover());
        assertEquals(1, bricks.getCount());
        assertFalse(s.isCoverSelectionActive());
    }

    /**
     * Simulates a right-click by any player on the top face of pos, with the stack put in the main
     * hand first.
     */
    private static void use(ServerPlayer p, BlockPos pos, ItemStack stack) {
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        p.gameMode.useItemOn(p, p.serverLevel(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    private static int count(ServerPlayer p, Item item) {
        // Sums the counts of every inventory slot holding the item.
        int n = 0;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            if (p.getInventory().getItem(i).is(item)) {
                n += p.getInventory().getItem(i).getCount();
            }
        }
        return n;
    }
}
