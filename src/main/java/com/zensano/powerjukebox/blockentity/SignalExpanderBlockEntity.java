/*
 * Holds one expander's link: its jukebox, its upstream expander (null when wired straight to the
 * jukebox) and network figures that the jukebox pushes in. Every change goes through sync, which
 * marks the entity for saving and sends a block update. The full state travels in the update tag,
 * so the goggle tooltip on clients shows current values. disconnect notifies the jukebox before
 * forgetLink wipes the fields.
 */
package com.zensano.powerjukebox.blockentity;

import com.zensano.powerjukebox.registry.ModBlockEntities;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A hop in a jukebox's wiring. It knows its jukebox and the expander upstream of it (none when it
 * hangs directly off the jukebox); the jukebox keeps the routes and hands back the network info.
 */
public final class SignalExpanderBlockEntity extends BlockEntity implements IHaveGoggleInformation {
    /**
     * Null while unlinked; every isLinkedTo check compares against it.
     */
    private BlockPos jukeboxPos;
    private BlockPos upstreamExpanderPos;
    /**
     * Set only by the jukebox through setNetworkInfo and reset to 0 on unlink.
     */
    private int downstreamCount;
    private int chainDepth;

    public SignalExpanderBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SIGNAL_EXPANDER.get(), pos, state);
    }

    @Nullable
    public BlockPos getJukeboxPos() {
        return jukeboxPos;
    }

    /**
     * Matches on the jukebox alone, whatever the upstream expander is.
     */
    public boolean isLinkedTo(BlockPos jukebox) {
        return jukebox.equals(jukeboxPos);
    }

    public boolean isLinkedTo(BlockPos jukebox, @Nullable BlockPos upstreamExpander) {
        // Objects.equals lets a null upstream match a direct link to the jukebox.
        return jukebox.equals(jukeboxPos) && Objects.equals(upstreamExpander, upstreamExpanderPos);
    }

    public void linkTo(BlockPos jukebox, @Nullable BlockPos upstreamExpander) {
        // An unchanged link returns early, sending no block update.
        if (isLinkedTo(jukebox, upstreamExpander)) {
            return;
        }
        // Immutable copies keep a caller's mutable position from changing the stored link later.
        jukeboxPos = jukebox.immutable();
        upstreamExpanderPos = upstreamExpander == null ? null : upstreamExpander.immutable();
        sync();
    }

    /**
     * Only a jukebox this expander still points at may cut the link.
     */
    public void clearLink(BlockPos expectedJukebox) {
        // For example, an expander relinked to jukebox B ignores a clear from jukebox A, so A
        // cannot cut B's link.
        if (isLinkedTo(expectedJukebox)) {
            forgetLink();
        }
    }

    /**
     * Tells the jukebox first, while jukeboxPos still holds its position, so it can drop everything
     * downstream too.
     */
    public void disconnect() {
        // Only the server, with a link and a jukebox still present at that position, informs the
        // jukebox; otherwise the fields are simply wiped.
        if (level != null
                && !level.isClientSide
                && jukeboxPos != null
                && level.getBlockEntity(jukeboxPos) instanceof PoweredJukeboxBlockEntity jukebox) {
            jukebox.removeSignalExpander(worldPosition);
        }
        forgetLink();
    }

    /**
     * Resets the link and both counts together, so an unlinked expander reports 0 / 0.
     */
    private void forgetLink() {
        jukeboxPos = null;
        upstreamExpanderPos = null;
        downstreamCount = 0;
        chainDepth = 0;
        sync();
    }

    public void setNetworkInfo(int downstreamCount, int chainDepth) {
        // Unchanged figures return early without a block update.
        if (this.downstreamCount == downstreamCount && this.chainDepth == chainDepth) {
            return;
        }
        this.downstreamCount = downstreamCount;
        this.chainDepth = chainDepth;
        sync();
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.translatable("goggles.powerjukebox.signal_expander").withStyle(ChatFormatting.GOLD));
        // Uses the speaker's line helper so both tooltips share one layout.
        SpeakerBlockEntity.addLine(tooltip, "goggles.powerjukebox.connected_jukebox", jukeboxPos == null
                ? Component.translatable("gui.powerjukebox.status.not_connected")
                : Component.literal(jukeboxPos.toShortString()));
        SpeakerBlockEntity.addLine(tooltip, "goggles.powerjukebox.downstream_count", Component.literal(Integer.toString(downstreamCount)));
        SpeakerBlockEntity.addLine(tooltip, "goggles.powerjukebox.chain_depth", Component.literal(Integer.toString(chainDepth)));
        return true;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // A position is stored only when set, and its absence loads back as null.
        if (jukeboxPos != null) {
            tag.putLong("JukeboxPos", jukeboxPos.asLong());
        }
        if (upstreamExpanderPos != null) {
            tag.putLong("UpstreamExpanderPos", upstreamExpanderPos.asLong());
        }
        tag.putInt("DownstreamCount", downstreamCount);
        tag.putInt("ChainDepth", chainDepth);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Positions round-trip through asLong and BlockPos.of.
        jukeboxPos = tag.contains("JukeboxPos") ? BlockPos.of(tag.getLong("JukeboxPos")) : null;
        upstreamExpanderPos = tag.contains("UpstreamExpanderPos") ? BlockPos.of(tag.getLong("UpstreamExpanderPos")) : null;
        // Missing counts load as 0, because getInt returns 0 for absent keys.
        downstreamCount = tag.getInt("DownstreamCount");
        chainDepth = tag.getInt("ChainDepth");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the whole saved state, not just the defaults, so clients get the link and counts
        // for the tooltip.
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet carries this entity's update tag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    private void sync() {
        // Marks the chunk for saving, then pushes the new data to clients that watch the block.
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }
}
