/*
 * A kinetic jukebox block on a horizontal axis, defaulting to Z, that owns a
 * PoweredJukeboxBlockEntity. Its ticker runs the sound manager on clients and serverTick on the
 * server. The connector skips the block's interaction, while an empty hand opens the menu. A
 * rising redstone edge skips a track. Removal stops playback, drops connections and pops every
 * disc and upgrade.
 */
package com.zensano.powerjukebox.block;

import com.zensano.powerjukebox.blockentity.PoweredJukeboxBlockEntity;
import com.zensano.powerjukebox.client.sound.JukeboxSoundManager;
import com.zensano.powerjukebox.item.SpeakerConnectorItem;
import com.zensano.powerjukebox.registry.ModBlockEntities;
import com.simibubi.create.content.kinetics.base.HorizontalAxisKineticBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.items.ItemStackHandler;

public final class PoweredJukeboxBlock extends HorizontalAxisKineticBlock implements EntityBlock {

    public PoweredJukeboxBlock(Properties properties) {
        super(properties);
        // The Ponder scenes drive it from a Z-axis cogwheel on its south side.
        registerDefaultState(defaultBlockState().setValue(HORIZONTAL_AXIS, Direction.Axis.Z));
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PoweredJukeboxBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Any other block entity type gets no ticker.
        if (type != ModBlockEntities.POWERED_JUKEBOX.get()) {
            return null;
        }
        BlockEntityTicker<PoweredJukeboxBlockEntity> ticker = level.isClientSide
                ? (tickLevel, pos, tickState, jukebox) -> JukeboxSoundManager.tick(jukebox)
                : PoweredJukeboxBlockEntity::serverTick;
        // The unchecked cast holds because the type was just checked to be the jukebox's.
        return (BlockEntityTicker<T>) ticker;
    }

    /**
     * The connector selects the jukebox through its own useOn, so it must not open the menu.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // Any other item passes to the default interaction, which with an empty hand becomes
        // useWithoutItem and opens the menu.
        return stack.getItem() instanceof SpeakerConnectorItem
                ? ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION
                : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The position goes to the client, whose menu constructor reads it back.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof PoweredJukeboxBlockEntity jukebox) {
            // The position is written into the open-menu buffer that PoweredJukeboxMenu's client
            // constructor reads.
            player.openMenu(jukebox, pos);
        }
        // On the client this gives SUCCESS, which swings the arm; on the server it gives CONSUME.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Only a rising edge skips, so a held signal plays on.
     */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
            boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighborBlock, neighborPos, movedByPiston);
        if (level.isClientSide || !(level.getBlockEntity(pos) instanceof PoweredJukeboxBlockEntity jukebox)) {
            return;
        }
        // Power from any side counts.
        boolean powered = level.hasNeighborSignal(pos);
        // With wasPowered false, a signal turning on skips a track. Further updates while it stays
        // on do not skip. Off and then on again skips once more.
        if (powered && !jukebox.wasPowered()) {
            jukebox.skipTrack(level);
        }
        // The state is stored on every update, so the next call can tell a new edge from a held
        // signal.
        jukebox.setPowered(powered);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The same-block check keeps a state change of this block, such as its axis, from dropping
        // items.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof PoweredJukeboxBlockEntity jukebox) {
            // Playback stops before the connections are dropped.
            jukebox.stopPlayback(level);
            jukebox.disconnectAllConnections();
            // Every disc slot and every upgrade slot is popped as an item at the block.
            for (ItemStackHandler handler : new ItemStackHandler[] {jukebox.getInventory(), jukebox.getUpgrades()}) {
                for (int slot = 0; slot < handler.getSlots(); slot++) {
                    popResource(level, pos, handler.getStackInSlot(slot));
                }
            }
        }
        // The parent runs last, after the block entity has been read.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
