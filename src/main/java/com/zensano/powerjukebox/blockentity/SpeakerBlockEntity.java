/*
 * Keeps the state of a speaker block that links to a powered jukebox and an optional signal
 * expander, copies the playback state that the jukebox pushes to it, belongs to a named group and
 * can wear a decorative cover block. The jukebox side drives it through linkTo, setPlayback,
 * clearLink and setGroupName callbacks, and every change that really alters a field ends in sync,
 * which marks the block for saving and sends the update tag to clients. After a load from disk the
 * link is not trusted, so serverTick asks the jukebox once to reconnect and drops the link if that
 * fails. Covers take two steps: beginCoverSelection records a player, then tryApplyCover by that
 * same player uses up one full-cube block item.
 */
package com.zensano.powerjukebox.blockentity;

import com.zensano.powerjukebox.registry.ModBlockEntities;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Implementing Create's IHaveGoggleInformation lets goggles show this speaker's link, group,
 * volume, cover and playback state.
 */
public final class SpeakerBlockEntity extends BlockEntity implements IHaveGoggleInformation {

    /**
     * Used whenever a requested or stored group name is null or blank after stripping.
     */
    public static final String DEFAULT_GROUP = "Ungrouped";
    public static final int MAX_GROUP_NAME_LENGTH = 48;
    /**
     * A null jukeboxPos means the speaker is unlinked, and every unlink path clears
     * signalExpanderPos along with it.
     */
    private BlockPos jukeboxPos;
    private BlockPos signalExpanderPos;
    private String groupName = DEFAULT_GROUP;
    private boolean groupEnabled = true;
    private boolean playing;
    private float playbackVolume;
    private ResourceKey<JukeboxSong> currentSong;
    /**
     * Sequence and start tick are copied from the jukebox as given; clearPlayback resets the start
     * tick but keeps the last sequence.
     */
    private long playbackSequence;
    private long playbackStartTick;
    /**
     * Not saved: it is false after each load, so serverTick rechecks the link once per load.
     */
    private boolean serverLinkValidated;
    private BlockState coverState;
    /**
     * The selecting player is never saved; only the active flag reaches clients, through
     * getUpdateTag.
     */
    private UUID coverSelectionPlayer;
    private boolean coverSelectionActive;
    public SpeakerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SPEAKER.get(), pos, state);
    }

    @Nullable
    public BlockPos getJukeboxPos() {
        return jukeboxPos;
    }

    @Nullable
    public BlockPos getSignalExpanderPos() {
        return signalExpanderPos;
    }

    /**
     * Compares only the jukebox, ignoring the expander; pos must be non-null because equals is
     * called on it.
     */
    public boolean isLinkedTo(BlockPos pos) {
        return pos.equals(jukeboxPos);
    }

    public boolean isLinkedTo(BlockPos jukebox, @Nullable BlockPos signalExpander) {
        return jukebox.equals(jukeboxPos) && Objects.equals(signalExpander, signalExpanderPos);
    }

    /**
     * Immutable copies are stored so a mutable position passed in cannot change the link later,
     * and an unchanged link skips the sync.
     */
    public void linkTo(BlockPos jukebox, @Nullable BlockPos signalExpander) {
        // Only a jukebox that accepted this speaker links it, so serverTick need not connect it again.
        serverLinkValidated = true;
        if (isLinkedTo(jukebox, signalExpander)) {
            return;
        }
        jukeboxPos = jukebox.immutable();
        signalExpanderPos = signalExpander == null ? null : signalExpander.immutable();
        sync();
    }
    public String getGroupName() {
        return groupName;
    }

    public boolean isGroupEnabled() {
        return groupEnabled;
    }

    @Nullable
    public BlockState getCoverState() {
        return coverState;
    }

    public boolean hasCover() {
        return coverState != null;
    }

    /**
     * A null player leaves the selection state unchanged; an earlier selection by another player
     * is overwritten.
     */
    public void beginCoverSelection(@Nullable Player player) {
        if (player != null) {
            coverSelectionPlayer = player.getUUID();
            coverSelectionActive = true;
            sync();
        }
    }

    public boolean isCoverSelectionActive() {
        return coverSelectionActive;
    }

    /**
     * Fails without using the item when the player is not the one who began selection, or the item
     * places no block.
     */
    public boolean tryApplyCover(Player player, ItemStack materialStack) {
        if (!player.getUUID().equals(coverSelectionPlayer) || !(materialStack.getItem() instanceof BlockItem blockItem)) {
            return false;
        }
        // Only the block's default state is used, so the placed item's orientation or other
        // properties are not kept.
        BlockState candidate = blockItem.getBlock().defaultBlockState();
        if (!isValidCover(candidate)) {
            return false;
        }
        coverState = candidate;
        coverSelectionPlayer = null;
        coverSelectionActive = false;
        // Players in creative (instabuild) keep their item.
        if (!player.getAbilities().instabuild) {
            materialStack.shrink(1);
        }
        sync();
        return true;
    }

    /**
     * Returns false when there is no cover or no level; otherwise the cover and any pending
     * selection are cleared.
     */
    public boolean removeCover(@Nullable Player player) {
        if (coverState == null || level == null) {
            return false;
        }
        ItemStack returnedMaterial = new ItemStack(coverState.getBlock());
        coverState = null;
        coverSelectionPlayer = null;
        coverSelectionActive = false;
        // On the server the material goes to the player's inventory, or drops at the speaker when
        // it does not fit; with a null player or on the client no item is given here.
        if (!level.isClientSide && player != null && !player.getInventory().add(returnedMaterial)) {
            Block.popResource(level, worldPosition, returnedMaterial);
        }
        sync();
        return true;
    }

    public ItemStack getCoverDrop() {
        return coverState == null ? ItemStack.EMPTY : new ItemStack(coverState.getBlock());
    }

    /**
     * Rejects air, fluid-bearing states, states not rendered as a plain model, the listed
     * technical blocks and anything with a block entity, then requires a full-cube collision
     * shape. Example: stone passes, while a slab fails the final shape check.
     */
    private boolean isValidCover(BlockState state) {
        Block block = state.getBlock();
        if (state.isAir()
                || !state.getFluidState().isEmpty()
                || state.getRenderShape() != RenderShape.MODEL
                || block == Blocks.MOVING_PISTON
                || block == Blocks.PISTON_HEAD
                || block == Blocks.NETHER_PORTAL
                || block == Blocks.END_PORTAL
                || block == Blocks.END_GATEWAY
                || block == Blocks.STRUCTURE_VOID
                || block == Blocks.BARRIER
                || state.hasBlockEntity()) {
            return false;
        }
        // The collision shape is taken at this speaker's position, so without a level every
        // candidate is rejected.
        return level != null && Block.isShapeFullBlock(state.getCollisionShape(level, worldPosition));
    }
    /**
     * The name is normalized first, so "  Bass " and "Bass" count as the same and trigger no
     * update.
     */
    public void setGroupName(String requestedName) {
        String normalizedName = normalizeGroupName(requestedName);
        if (normalizedName.equals(groupName)) {
            return;
        }
        String previousName = groupName;
        // The new name is stored before the jukebox is told, and the jukebox gets both the old and
        // new names; this happens only on the server and only when the linked block is still a
        // powered jukebox.
        groupName = normalizedName;
        if (level != null
                && !level.isClientSide
                && jukeboxPos != null
                && level.getBlockEntity(jukeboxPos) instanceof PoweredJukeboxBlockEntity jukebox) {
            jukebox.onSpeakerGroupChanged(worldPosition, previousName, normalizedName);
        }
        sync();
    }

    /**
     * Strips whitespace, maps null or blank to DEFAULT_GROUP and cuts to 48 UTF-16 chars.
     * Examples: "  Bass  " gives "Bass", "   " gives "Ungrouped", and a 60-char name keeps its
     * first 48.
     */
    public static String normalizeGroupName(String requestedName) {
        String normalizedName = requestedName == null ? "" : requestedName.strip();
        if (normalizedName.isEmpty()) {
            return DEFAULT_GROUP;
        }
        return normalizedName.substring(0, Math.min(normalizedName.length(), MAX_GROUP_NAME_LENGTH));
    }

    /**
     * Does nothing unless the speaker is still linked to expectedJukebox, so a call from a jukebox
     * it already left cannot break a newer link.
     */
    public void clearLink(BlockPos expectedJukebox) {
        if (isLinkedTo(expectedJukebox)) {
            jukeboxPos = null;
            signalExpanderPos = null;
            clearPlayback();
            sync();
        }
    }

    /**
     * The jukebox is told while jukeboxPos is still set; the local link and playback are cleared
     * whether or not that jukebox was found.
     */
    public void disconnect() {
        if (level != null
                && !level.isClientSide
                && jukeboxPos != null
                && level.getBlockEntity(jukeboxPos) instanceof PoweredJukeboxBlockEntity jukebox) {
            jukebox.removeSpeaker(worldPosition);
        }
        jukeboxPos = null;
        signalExpanderPos = null;
        clearPlayback();
        sync();
    }

    public void setPlayback(@Nullable ResourceKey<JukeboxSong> song,
                             boolean playing,
                             float volume,
                             long sequence,
                             long startTick,
                             boolean groupEnabled) {
        // A missing song forces playing to false, and volume is clamped, so 1.4 becomes 1.0 and
        // -0.2 becomes 0.0.
        boolean nextPlaying = playing && song != null;
        float nextVolume = Math.clamp(volume, 0.0F, 1.0F);
        // The volume is compared within 0.001 so tiny float differences do not cause a block
        // update every time.
        if (Objects.equals(currentSong, song)
                && this.playing == nextPlaying
                && Math.abs(playbackVolume - nextVolume) < 0.001F
                && playbackSequence == sequence
                && playbackStartTick == startTick
                && this.groupEnabled == groupEnabled) {
            return;
        }
        currentSong = song;
        this.playing = nextPlaying;
        playbackVolume = nextVolume;
        playbackSequence = sequence;
        playbackStartTick = startTick;
        this.groupEnabled = groupEnabled;
        sync();
    }

    /**
     * Does not sync on its own; every caller here follows it with sync.
     */
    public void clearPlayback() {
        currentSong = null;
        playing = false;
        playbackVolume = 0.0F;
        playbackStartTick = 0L;
    }

    public boolean isPlaying() {
        return playing;
    }

    public float getPlaybackVolume() {
        return playbackVolume;
    }

    @Nullable
    public ResourceKey<JukeboxSong> getCurrentSong() {
        return currentSong;
    }

    public long getPlaybackSequence() {
        return playbackSequence;
    }

    public long getPlaybackStartTick() {
        return playbackStartTick;
    }

    // Re-validates the stored link once, as soon as the linked jukebox's chunk is loaded.
    public static void serverTick(SpeakerBlockEntity speaker) {
        // Runs only on the server and only until one check has been made.
        if (speaker.serverLinkValidated || speaker.level == null || speaker.level.isClientSide) {
            return;
        }
        // While the jukebox chunk is unloaded the flag stays false, so the check is retried on
        // later ticks.
        if (speaker.jukeboxPos == null || !speaker.level.isLoaded(speaker.jukeboxPos)) {
            return;
        }
        // Set before the check so it is tried only once, whatever the result.
        speaker.serverLinkValidated = true;
        // The link is dropped when the block there is no longer a powered jukebox or
        // connectSpeaker refuses the speaker.
        if (speaker.level.getBlockEntity(speaker.jukeboxPos) instanceof PoweredJukeboxBlockEntity jukebox) {
            if (!jukebox.connectSpeaker(speaker, speaker.signalExpanderPos)) {
                speaker.jukeboxPos = null;
                speaker.signalExpanderPos = null;
                speaker.clearPlayback();
                speaker.sync();
            }
        } else {
            speaker.jukeboxPos = null;
            speaker.signalExpanderPos = null;
            speaker.clearPlayback();
            speaker.sync();
        }
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        tooltip.add(Component.translatable("goggles.powerjukebox.speaker").withStyle(ChatFormatting.GOLD));
        addLine(tooltip, "goggles.powerjukebox.connected_jukebox", jukeboxPos == null
                ? Component.translatable("gui.powerjukebox.status.not_connected")
                : Component.literal(jukeboxPos.toShortString()));
        addLine(tooltip, "goggles.powerjukebox.speaker_group", Component.literal(groupName));
        addLine(tooltip, "goggles.powerjukebox.group_state", Component.translatable(groupEnabled
                ? "gui.powerjukebox.status.enabled"
                : "gui.powerjukebox.status.disabled"));
        addLine(tooltip, "goggles.powerjukebox.effective_volume",
                Component.literal(String.format("%.0f%%", playbackVolume * 100.0F)));
        addLine(tooltip, "goggles.powerjukebox.cover_material", coverState == null
                ? Component.translatable("gui.powerjukebox.status.none")
                : coverState.getBlock().getName());
        addLine(tooltip, "goggles.powerjukebox.connection_state", Component.translatable(jukeboxPos != null
                ? "gui.powerjukebox.status.connected"
                : "gui.powerjukebox.status.not_connected"));
        addLine(tooltip, "goggles.powerjukebox.playback_state", Component.translatable(playing
                ? "gui.powerjukebox.status.playing"
                : "gui.powerjukebox.status.stopped"));
        return true;
    }

    /**
     * Each line is indented by two spaces with a gray key, dark gray colon and aqua value; the
     * value is copied before styling so the caller's component is left as it was.
     */
    static void addLine(List<Component> tooltip, String key, Component value) {
        tooltip.add(Component.literal("  ")
                .append(Component.translatable(key).withStyle(ChatFormatting.GRAY))
                .append(Component.literal(": ").withStyle(ChatFormatting.DARK_GRAY))
                .append(value.copy().withStyle(ChatFormatting.AQUA)));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (jukeboxPos != null) {
            tag.putLong("JukeboxPos", jukeboxPos.asLong());
        }
        if (signalExpanderPos != null) {
            tag.putLong("SignalExpanderPos", signalExpanderPos.asLong());
        }
        tag.putString("SpeakerGroup", groupName);
        tag.putBoolean("GroupEnabled", groupEnabled);
        tag.putInt("PowerJukeboxDataVersion", 3);
        if (coverState != null) {
            tag.put("SpeakerCover", NbtUtils.writeBlockState(coverState));
        }
        tag.putBoolean("Playing", playing);
        tag.putFloat("PlaybackVolume", playbackVolume);
        tag.putLong("PlaybackSequence", playbackSequence);
        tag.putLong("PlaybackStartTick", playbackStartTick);
        if (currentSong != null) {
            tag.putString("CurrentSong", currentSong.location().toString());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Keys that are missing fall back to null, DEFAULT_GROUP or false, except GroupEnabled,
        // which defaults to true when absent.
        jukeboxPos = tag.contains("JukeboxPos") ? BlockPos.of(tag.getLong("JukeboxPos")) : null;
        // Cleared on every load, including client updates, so the server revalidates a link
        // restored from disk.
        serverLinkValidated = false;
        signalExpanderPos = tag.contains("SignalExpanderPos") ? BlockPos.of(tag.getLong("SignalExpanderPos")) : null;
        groupName = normalizeGroupName(tag.contains("SpeakerGroup") ? tag.getString("SpeakerGroup") : DEFAULT_GROUP);
        groupEnabled = !tag.contains("GroupEnabled") || tag.getBoolean("GroupEnabled");
        // The cover state is read through the block registry lookup supplied to the load.
        coverState = tag.contains("SpeakerCover")
                ? NbtUtils.readBlockState(registries.lookupOrThrow(Registries.BLOCK), tag.getCompound("SpeakerCover"))
                : null;
        // Only update tags carry this key, so a load from disk reads false.
        coverSelectionActive = tag.getBoolean("CoverSelectionActive");
        playing = tag.getBoolean("Playing");
        playbackVolume = tag.getFloat("PlaybackVolume");
        playbackSequence = tag.getLong("PlaybackSequence");
        playbackStartTick = tag.getLong("PlaybackStartTick");
        currentSong = tag.contains("CurrentSong")
                ? ResourceKey.create(Registries.JUKEBOX_SONG, ResourceLocation.parse(tag.getString("CurrentSong")))
                : null;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        tag.putBoolean("CoverSelectionActive", coverSelectionActive);
        return tag;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet is built from getUpdateTag, so clients get the same fields.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * setChanged marks the chunk for saving, and sendBlockUpdated with the unchanged state makes
     * the server send the update packet to clients.
     */
    private void sync() {
        setChanged();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }
}
