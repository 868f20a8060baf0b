package com.zensano.powerjukebox.item;

import com.zensano.powerjukebox.blockentity.SpeakerBlockEntity;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Puts a speaker into cover selection for the player using it; that player's next block item used
 * on the speaker becomes its cover.
 */
public final class SpeakerCoverItem extends Item {

    public SpeakerCoverItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        // Used on anything but a speaker, it does nothing and passes.
        if (!(level.getBlockEntity(context.getClickedPos()) instanceof SpeakerBlockEntity speaker)) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            // Selection is recorded on the server only, for the player using the item.
            speaker.beginCoverSelection(context.getPlayer());
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
