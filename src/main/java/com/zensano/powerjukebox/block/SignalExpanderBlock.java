/*
 * A plain block whose entity holds an expander's link. When it is replaced by a different block,
 * it first unlinks the entity so the jukebox can forget the expander and everything downstream.
 */
package com.zensano.powerjukebox.block;

import com.zensano.powerjukebox.blockentity.SignalExpanderBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class SignalExpanderBlock extends Block implements EntityBlock {

    public SignalExpanderBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SignalExpanderBlockEntity(pos, state);
    }

    /**
     * The jukebox drops this expander together with everything downstream of it.
     */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A state change that keeps this block leaves the link untouched.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof SignalExpanderBlockEntity expander) {
            expander.disconnect();
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
