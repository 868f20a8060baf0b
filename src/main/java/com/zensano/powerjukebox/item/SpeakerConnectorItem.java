/*
 * Links speakers and signal expanders to a powered jukebox in two clicks, keeping the pending
 * connection source in the stack's custom data between clicks. useOn routes each click by block
 * entity type. A jukebox click stores a JUKEBOX selection. An expander click either connects that
 * expander to the selected source and then makes it the new source, or, with no other source
 * selected, selects an expander that already has a jukebox. A speaker click connects the speaker
 * and clears the selection. Connecting and messaging happen only on the server, while both sides
 * update the stored selection and return matching results.
 */
package com.zensano.powerjukebox.item;

import com.zensano.powerjukebox.blockentity.PoweredJukeboxBlockEntity;
import com.zensano.powerjukebox.blockentity.SignalExpanderBlockEntity;
import com.zensano.powerjukebox.blockentity.SpeakerBlockEntity;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class SpeakerConnectorItem extends Item {
    /**
     * Range in blocks used when the selected source's jukebox cannot be found, so the range check
     * still has a bound.
     */
    public static final int MAX_CONNECTION_DISTANCE = 32;
    /**
     * The selection is nested under this key inside the CUSTOM_DATA tag, so any other custom data
     * on the stack is left untouched.
     */
    private static final String DATA_KEY = "PowerJukeboxSpeakerConnector";

    public SpeakerConnectorItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Without a player there is no shift state to read and nobody to message, so the click
        // fails outright.
        if (player == null) {
            return InteractionResult.FAIL;
        }

        Level level = context.getLevel();
        BlockPos clickedPos = context.getClickedPos();
        ItemStack stack = context.getItemInHand();
        BlockEntity clickedBlockEntity = level.getBlockEntity(clickedPos);

        // Sneak-click disconnects a speaker or expander on the server only. The selection is
        // cleared on both sides for any clicked block, so client and server stack data stay alike.
        if (player.isShiftKeyDown()) {
            if (!level.isClientSide) {
                if (clickedBlockEntity instanceof SpeakerBlockEntity speaker) {
                    speaker.disconnect();
                    player.displayClientMessage(Component.translatable("message.powerjukebox.speaker_disconnected"), true);
                } else if (clickedBlockEntity instanceof SignalExpanderBlockEntity expander) {
                    expander.disconnect();
                    player.displayClientMessage(Component.translatable("message.powerjukebox.signal_expander_disconnected"), true);
                }
            }
            clearSelection(stack);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // A jukebox click replaces any pending selection, so the player can restart a chain at any
        // time.
        if (clickedBlockEntity instanceof PoweredJukeboxBlockEntity) {
            setSelection(stack, clickedPos, level.dimension().location(), SourceType.JUKEBOX);
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("message.powerjukebox.jukebox_selected"), true);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        if (clickedBlockEntity instanceof SignalExpanderBlockEntity expander) {
            return useOnSignalExpander(level, clickedPos, stack, player, expander);
        }

        if (clickedBlockEntity instanceof SpeakerBlockEntity speaker) {
            return useOnSpeaker(level, clickedPos, stack, player, speaker);
        }

        return InteractionResult.PASS;
    }

    /**
     * Connects the expander when a different source is selected, then makes it the source;
     * otherwise just selects it, if it is already linked.
     */
    private InteractionResult useOnSignalExpander(Level level, BlockPos expanderPos, ItemStack stack,
            Player player, SignalExpanderBlockEntity expander) {
        Optional<Selection> selection = getSelection(stack);
        // A selection on this same expander skips connecting and falls through to re-selection, so
        // an expander is never connected to itself.
        if (selection.isPresent() && !selection.get().pos().equals(expanderPos)) {
            Selection selected = selection.get();
            if (!isValidRange(level, selected, expanderPos)) {
                showTooFar(player, level, getSelectionRange(level, selected));
                return InteractionResult.FAIL;
            }

            if (!level.isClientSide) {
                PoweredJukeboxBlockEntity jukebox;
                BlockPos upstreamExpanderPos = null;
                // For an expander source, the jukebox is the one that expander is linked to, and
                // upstreamExpanderPos records it as the parent. A vanished block entity clears the
                // stale selection so the next click starts fresh.
                if (selected.sourceType() == SourceType.JUKEBOX) {
                    if (!(level.getBlockEntity(selected.pos()) instanceof PoweredJukeboxBlockEntity selectedJukebox)) {
                        showError(player, "message.powerjukebox.jukebox_missing");
                        clearSelection(stack);
                        return InteractionResult.FAIL;
                    }
                    jukebox = selectedJukebox;
                } else if (level.getBlockEntity(selected.pos()) instanceof SignalExpanderBlockEntity upstreamExpander
                        && upstreamExpander.getJukeboxPos() != null) {
                    if (!(level.getBlockEntity(upstreamExpander.getJukeboxPos()) instanceof PoweredJukeboxBlockEntity selectedJukebox)) {
                        showError(player, "message.powerjukebox.jukebox_missing");
                        clearSelection(stack);
                        return InteractionResult.FAIL;
                    }
                    jukebox = selectedJukebox;
                    upstreamExpanderPos = selected.pos();
                } else {
                    showError(player, "message.powerjukebox.signal_expander_missing");
                    clearSelection(stack);
                    return InteractionResult.FAIL;
                }

                // The selection is kept on a failed connection, so the player can retry on another
                // block.
                if (!jukebox.connectSignalExpander(expander, upstreamExpanderPos)) {
                    showError(player, "message.powerjukebox.signal_expander_connection_failed");
                    return InteractionResult.FAIL;
                }
                player.displayClientMessage(Component.translatable("message.powerjukebox.signal_expander_connected").withStyle(ChatFormatting.GREEN), true);
            }

            // The connected expander becomes the source, so chains grow one click at a time, for
            // example jukebox, then expander A, then expander B, then a speaker fed through B.
            setSelection(stack, expanderPos, level.dimension().location(), SourceType.SIGNAL_EXPANDER);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        // With no usable selection, an expander can only serve as a source once it knows its
        // jukebox.
        if (expander.getJukeboxPos() == null) {
            if (!level.isClientSide) {
                showError(player, "message.powerjukebox.select_jukebox_first");
            }
            return InteractionResult.FAIL;
        }

        setSelection(stack, expanderPos, level.dimension().location(), SourceType.SIGNAL_EXPANDER);
        if (!level.isClientSide) {
            player.displayClientMessage(Component.translatable("message.powerjukebox.signal_expander_selected"), true);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Connects the speaker to the selected jukebox, directly or through the selected expander,
     * then clears the selection.
     */
    private InteractionResult useOnSpeaker(Level level, BlockPos speakerPos, ItemStack stack,
            Player player, SpeakerBlockEntity speaker) {
        Optional<Selection> selection = getSelection(stack);
        if (selection.isEmpty()) {
            if (!level.isClientSide) {
                showError(player, "message.powerjukebox.select_connection_source_first");
            }
            return InteractionResult.FAIL;
        }

        Selection selected = selection.get();
        if (!isValidRange(level, selected, speakerPos)) {
            showTooFar(player, level, getSelectionRange(level, selected));
            return InteractionResult.FAIL;
        }

        if (!level.isClientSide) {
            PoweredJukeboxBlockEntity jukebox;
            // Stays null for a jukebox source, meaning a direct connection; it is set to the
            // expander's position otherwise.
            BlockPos signalExpanderPos = null;
            if (selected.sourceType() == SourceType.JUKEBOX) {
                if (!(level.getBlockEntity(selected.pos()) instanceof PoweredJukeboxBlockEntity selectedJukebox)) {
                    showError(player, "message.powerjukebox.jukebox_missing");
                    clearSelection(stack);
                    return InteractionResult.FAIL;
                }
                jukebox = selectedJukebox;
            } else if (selected.sourceType() == SourceType.SIGNAL_EXPANDER) {
                if (!(level.getBlockEntity(selected.pos()) instanceof SignalExpanderBlockEntity expander)
                        || expander.getJukeboxPos() == null) {
                    showError(player, "message.powerjukebox.signal_expander_missing");
                    clearSelection(stack);
                    return InteractionResult.FAIL;
                }
                signalExpanderPos = selected.pos();
                if (!(level.getBlockEntity(expander.getJukeboxPos()) instanceof PoweredJukeboxBlockEntity selectedJukebox)) {
                    showError(player, "message.powerjukebox.jukebox_missing");
                    clearSelection(stack);
                    return InteractionResult.FAIL;
                }
                jukebox = selectedJukebox;
            } else {
                showError(player, "message.powerjukebox.select_connection_source_first");
                return InteractionResult.FAIL;
            }

            if (!jukebox.connectSpeaker(speaker, signalExpanderPos)) {
                showError(player, "message.powerjukebox.speaker_connection_failed");
                return InteractionResult.FAIL;
            }
            player.displayClientMessage(Component.translatable("message.powerjukebox.speaker_connected").withStyle(ChatFormatting.GREEN), true);
        }

        // Clearing after each speaker means every further speaker needs a fresh source click.
        // Server-side failures return earlier and keep the selection.
        clearSelection(stack);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * A source in another dimension is always out of range. Distance is compared squared against
     * the range squared. For range 32 the limit is 1024, so an offset of (30, 0, 10) gives 900 +
     * 100 = 1000 and passes.
     */
    private static boolean isValidRange(Level level, Selection selection, BlockPos targetPos) {
        if (!selection.dimension().equals(level.dimension().location())) {
            return false;
        }

        int range = getSelectionRange(level, selection);
        // Casting to double before multiplying keeps a large range from overflowing int.
        return selection.pos().distSqr(targetPos) <= (double) range * range;
    }

    /**
     * Uses the resolved jukebox's own connection range, following an expander source to its
     * jukebox. If any link in that chain is missing, the fallback is used.
     */
    private static int getSelectionRange(Level level, Selection selection) {
        int range = MAX_CONNECTION_DISTANCE;
        if (selection.sourceType() == SourceType.JUKEBOX
                && level.getBlockEntity(selection.pos()) instanceof PoweredJukeboxBlockEntity jukebox) {
            range = jukebox.getConnectionRange();
        } else if (selection.sourceType() == SourceType.SIGNAL_EXPANDER
                && level.getBlockEntity(selection.pos()) instanceof SignalExpanderBlockEntity expander
                && expander.getJukeboxPos() != null
                && level.getBlockEntity(expander.getJukeboxPos()) instanceof PoweredJukeboxBlockEntity jukebox) {
            range = jukebox.getConnectionRange();
        }
        return range;
    }

    private static void showTooFar(Player player, Level level, int range) {
        if (!level.isClientSide) {
            player.displayClientMessage(Component.translatable("message.powerjukebox.connection_too_far", range).withStyle(ChatFormatting.RED), true);
        }
    }

    /**
     * Unlike showTooFar this does not check the side; callers invoke it only inside server-side
     * branches.
     */
    private static void showError(Player player, String translationKey) {
        player.displayClientMessage(Component.translatable(translationKey).withStyle(ChatFormatting.RED), true);
    }

    /**
     * Sneak-using in the air only clears the selection; nothing is disconnected.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        if (player.isShiftKeyDown()) {
            clearSelection(stack);
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("message.powerjukebox.selection_cleared"), true);
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }

        return InteractionResultHolder.pass(stack);
    }

    /**
     * Works on a copy of the tag, so reading never changes the stack. A selection without a
     * SourceType entry counts as JUKEBOX. An unknown type name, or a missing Pos or Dimension,
     * yields no selection.
     */
    public static Optional<Selection> getSelection(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) {
            return Optional.empty();
        }

        CompoundTag root = customData.copyTag();
        if (!root.contains(DATA_KEY)) {
            return Optional.empty();
        }

        CompoundTag data = root.getCompound(DATA_KEY);
        if (!data.contains("Pos") || !data.contains("Dimension")) {
            return Optional.empty();
        }

        SourceType sourceType = SourceType.JUKEBOX;
        if (data.contains("SourceType")) {
            try {
                sourceType = SourceType.valueOf(data.getString("SourceType"));
            } catch (IllegalArgumentException ignored) {
                return Optional.empty();
            }
        }
        return Optional.of(new Selection(BlockPos.of(data.getLong("Pos")),
                ResourceLocation.parse(data.getString("Dimension")), sourceType));
    }

    /**
     * Writes a new sub-compound each time, replacing every field of any earlier selection.
     */
    private static void setSelection(ItemStack stack, BlockPos pos, ResourceLocation dimension, SourceType sourceType) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, root -> {
            CompoundTag data = new CompoundTag();
            data.putLong("Pos", pos.asLong());
            data.putString("Dimension", dimension.toString());
            data.putString("SourceType", sourceType.name());
            root.put(DATA_KEY, data);
        });
    }

    private static void clearSelection(ItemStack stack) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, root -> root.remove(DATA_KEY));
    }

    public enum SourceType {
        JUKEBOX,
        SIGNAL_EXPANDER
    }

    /**
     * Pending source: its block position, the dimension id it was picked in, and whether it is a
     * jukebox or an expander.
     */
    public record Selection(BlockPos pos, ResourceLocation dimension, SourceType sourceType) {
    }
}
