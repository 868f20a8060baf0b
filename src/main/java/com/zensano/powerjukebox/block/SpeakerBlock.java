/*
 * A wrenchable speaker block with a SpeakerBlockEntity. Its ticker plays sound on clients and runs
 * the entity's server tick. Item use handles group naming and cover placement, and the connector
 * falls through to its own use. A sneaking empty hand or a sneak-wrench removes a cover, and
 * breaking the block unlinks it and drops its cover.
 */
package com.zensano.powerjukebox.block;

import com.zensano.powerjukebox.blockentity.SpeakerBlockEntity;
import com.zensano.powerjukebox.client.sound.JukeboxSoundManager;
import com.zensano.powerjukebox.registry.ModBlockEntities;
import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class SpeakerBlock extends Block implements EntityBlock, IWrenchable {

    public SpeakerBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SpeakerBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Other block entity types get no ticker.
        if (type != ModBlockEntities.SPEAKER.get()) {
            return null;
        }
        // Clients drive the shared sound manager, while the server runs the speaker's own tick.
        BlockEntityTicker<SpeakerBlockEntity> ticker = level.isClientSide
                ? (tickLevel, pos, tickState, speaker) -> JukeboxSoundManager.tick(speaker)
                : (tickLevel, pos, tickState, speaker) -> SpeakerBlockEntity.serverTick(speaker);
        return (BlockEntityTicker<T>) ticker;
    }

    /**
     * A renamed name tag sets the group; while a cover selection is open, a block item becomes the
     * cover. Everything else goes on to the held item, such as the connector.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // With no speaker entity, the item's own use is left to run.
        if (!(level.getBlockEntity(pos) instanceof SpeakerBlockEntity speaker)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Only a tag with a custom name counts; a plain name tag falls through.
        if (stack.is(Items.NAME_TAG) && stack.has(DataComponents.CUSTOM_NAME)) {
            if (!level.isClientSide) {
                // The group becomes the plain string of the tag's name. The tag is not consumed
                // here.
                speaker.setGroupName(stack.getHoverName().getString());
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        if (speaker.isCoverSelectionActive() && stack.getItem() instanceof BlockItem) {
            // Only the server knows who began the selection. A refused block ends the use too, so it
            // is not placed against the speaker.
            if (!level.isClientSide) {
                speaker.tryApplyCover(player, stack);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Removal only counts when removeCover reports success; otherwise the click passes.
        if (player.isShiftKeyDown() && level.getBlockEntity(pos) instanceof SpeakerBlockEntity speaker
                && speaker.removeCover(player)) {
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        return InteractionResult.PASS;
    }

    @Override
    public InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        // The cover is removed first; with no removable cover, the wrench's default sneak
        // behaviour runs instead.
        if (context.getLevel().getBlockEntity(context.getClickedPos()) instanceof SpeakerBlockEntity speaker
                && speaker.removeCover(context.getPlayer())) {
            return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
        }
        return IWrenchable.super.onSneakWrenched(state, context);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The speaker leaves its jukebox before its cover is popped as an item; a state change of
        // the same block does neither.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof SpeakerBlockEntity speaker) {
            speaker.disconnect();
            popResource(level, pos, speaker.getCoverDrop());
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
