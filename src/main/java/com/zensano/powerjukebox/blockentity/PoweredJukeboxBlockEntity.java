/*
 * Runs a kinetic jukebox that shuffles through the playable discs in its 27 slots and plays each
 * track through connected speakers, which may be fed through chains of signal expanders. Each
 * server tick, serverTick checks the shaft speed against a configured minimum, prunes broken
 * links, rebuilds the shuffled slot list after inventory changes and moves to the next track once
 * the end tick passes. Sound is started and stopped by a DiscPlaybackAdapter, found by id, at a
 * list of output positions. Speaker volume follows the stress units the kinetic network can spare.
 * Links, routes, groups and track state are saved to NBT, and a subset is sent to clients.
 */
package com.zensano.powerjukebox.blockentity;

import com.zensano.powerjukebox.api.DiscPlaybackAdapter;
import com.zensano.powerjukebox.api.DiscPlaybackAdapters;
import com.zensano.powerjukebox.config.PowerJukeboxServerConfig;
import com.zensano.powerjukebox.menu.PoweredJukeboxMenu;
import com.zensano.powerjukebox.registry.ModBlockEntities;
import com.zensano.powerjukebox.upgrade.JukeboxUpgradeItem;
import com.zensano.powerjukebox.upgrade.JukeboxUpgradeType;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The Container methods reach the same 27 disc slots that getInventory returns, so code written
 * against a vanilla Container sees the discs; the upgrade slots are reachable only through
 * getUpgrades.
 */
public class PoweredJukeboxBlockEntity extends KineticBlockEntity implements MenuProvider, Container {
    private static final int SLOT_COUNT = 27;
    /**
     * Fixed size of the upgrade handler; the configured UPGRADE_SLOT_COUNT decides how many of
     * these slots accept items.
     */
    public static final int UPGRADE_SLOT_COUNT = 6;
    public static final int CONNECTION_RANGE = 32;
    private final DiscHandler inventory = new DiscHandler();
    private final UpgradeHandler upgrades = new UpgradeHandler();
    /**
     * Slot indices in shuffled play order. The list is not saved; it is rebuilt from the inventory
     * whenever playlistDirty is set.
     */
    private final List<Integer> playlist = new ArrayList<>();
    /**
     * Insertion order is kept, so pruning against a lowered capacity drops the newest speakers,
     * and the output list passed to the adapter follows connection order.
     */
    private final Set<BlockPos> connectedSpeakers = new LinkedHashSet<>();
    private final Set<BlockPos> connectedSignalExpanders = new LinkedHashSet<>();
    /**
     * Child expander to upstream expander. An expander with no entry is linked straight to the
     * jukebox.
     */
    private final Map<BlockPos, BlockPos> signalExpanderParents = new HashMap<>();
    /**
     * Speaker to the expander that feeds it. A speaker with no entry is linked straight to the
     * jukebox and measured from it.
     */
    private final Map<BlockPos, BlockPos> speakerSignalExpanders = new HashMap<>();
    private final Map<BlockPos, String> speakerGroups = new HashMap<>();
    /**
     * Holds normalized names, trimmed by pruneUnusedDisabledGroups to groups that some connected
     * speaker still uses.
     */
    private final Set<String> disabledSpeakerGroups = new HashSet<>();
    /**
     * Positions the adapter was last started at, so that stopOutputs is later called on exactly
     * those positions.
     */
    private final Set<BlockPos> activeOutputs = new LinkedHashSet<>();
    /**
     * Starts true so the first powered tick builds the playlist.
     */
    private boolean playlistDirty = true;
    private boolean playing = false;
    private int currentIndex = 0;
    /**
     * -1 means no track is loaded; currentDiscIsStillPresent treats it as a missing disc.
     */
    private int currentSlot = -1;
    private long startTick = 0L;
    private long endTick = 0L;
    /**
     * Neighbour redstone signal as last recorded by setPowered or onLoad; this class only stores
     * it and returns it from wasPowered.
     */
    private boolean powered = false;
    /**
     * Set by read when a saved track was playing, so the next server tick restarts the outputs
     * part way through the track.
     */
    private boolean resumePlayback = false;
    private ItemStack currentDisc = ItemStack.EMPTY;
    private ResourceLocation currentAdapter = null;
    private ResourceKey<JukeboxSong> currentSong = null;
    /**
     * Stress units actually spent on speakers; availableSpeakerSu is what the network could spare,
     * capped at the amplifier ceiling. Both are recomputed in calculateStressApplied.
     */
    private float speakerPowerBudget = 0F;
    private float availableSpeakerSu = 0F;
    /**
     * Raised for each started track and passed to speakers with startTick, so it changes even when
     * the same song plays twice in a row.
     */
    private long playbackSequence = 0L;
    private String currentSongName = "";
    private int syncedPlaylistSize = 0;

    public PoweredJukeboxBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.POWERED_JUKEBOX.get(), pos, state);
    }

    /**
     * The order of steps matters: links are pruned even while unpowered, the playlist is rebuilt
     * before it is checked for emptiness, and a missing disc stops the track before resume and
     * routing can use it.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, PoweredJukeboxBlockEntity be) {
        if (level.isClientSide())
            return;

        if (level instanceof ServerLevel serverLevel) {
            be.pruneInvalidConnections(serverLevel);
            // The absolute value counts either rotation direction; for example a speed of -64
            // against a minimum of 32 counts as powered.
            boolean hasPower = Math.abs(be.getSpeed()) >= PowerJukeboxServerConfig.MINIMUM_JUKEBOX_RPM.get();
            if (!hasPower) {
                if (be.playing)
                    be.stopTrack(level);
                return;
            }
            if (be.playlistDirty)
                be.rebuildPlaylist();
            // The player may have taken the disc out or swapped in a different one; the saved copy
            // is compared by item and components.
            if (be.playing && !be.currentDiscIsStillPresent())
                be.stopTrack(serverLevel);
            if (be.playing && be.resumePlayback)
                be.resumePlayback(serverLevel);
            // Routing is compared every tick so that changes to groups or links reach the adapter,
            // and power is recomputed because the network's spare capacity can change at any time.
            if (be.playing) {
                be.updateOutputRouting(serverLevel);
                be.updateSpeakerPower();
            }
            if (be.playlist.isEmpty()) {
                if (be.playing)
                    be.stopTrack(serverLevel);
                return;
            }

            // A stopped jukebox with playable discs starts the next track on this very tick, with
            // no pause between tracks.
            if (!be.playing) {
                be.playNext(serverLevel);
                return;
            }

            // For example, a track started at tick 1000 with a duration of 3600 ticks is replaced
            // on the first tick at or after 4600.
            if (level.getGameTime() >= be.endTick) {
                be.playNext(serverLevel);
            }
        }
    }

    /**
     * Only slots whose stack DiscPlaybackAdapters.canPlay accepts are listed. currentIndex
     * restarts at 0, so a rebuild always begins a fresh shuffled pass.
     */
    private void rebuildPlaylist() {
        playlist.clear();
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (DiscPlaybackAdapters.canPlay(stack)) {
                playlist.add(slot);
            }
        }
        Collections.shuffle(playlist);
        currentIndex = 0;
        playlistDirty = false;
    }

    private void playNext(ServerLevel level) {
        // The old track's outputs are stopped before a new one is picked. Speakers are not cleared
        // here: syncSpeakerPlayback overwrites them when a track starts, and stopTrack clears them
        // when none does.
        if (playing) {
            if (currentAdapter != null) {
                DiscPlaybackAdapters.byId(currentAdapter).ifPresent(adapter -> stopActiveOutputs(level, adapter));
            }
            clearTrackState();
        }
        if (playlist.isEmpty()) {
            stopTrack(level);
            return;
        }
        // Attempts are limited to twice the playlist size (the rest of this order, then one whole
        // reshuffled pass), so a startable disc is always reached and a playlist with none ends in
        // stopTrack instead of looping forever. Once the end of the list is reached, it is
        // shuffled again and play continues from the front.
        for (int attempts = 0; attempts < playlist.size() * 2; attempts++) {
            if (currentIndex >= playlist.size()) {
                Collections.shuffle(playlist);
                currentIndex = 0;
            }

            // The post-increment moves past this entry whether or not it starts, so a failed disc
            // is not retried at once.
            int slot = playlist.get(currentIndex++);
            ItemStack stack = inventory.getStackInSlot(slot);
            Optional<DiscPlaybackAdapter> adapter = DiscPlaybackAdapters.find(stack);
            // The slot changed since the list was built; the playlist is marked for a rebuild on a
            // later tick but the rest of this order is still tried.
            if (adapter.isEmpty()) {
                playlistDirty = true;
                continue;
            }
            DiscPlaybackAdapter playbackAdapter = adapter.get();
            long duration = playbackAdapter.durationTicks(stack, level);
            // A disc that reports no length is skipped without marking the playlist dirty, so it
            // stays listed.
            if (duration <= 0) {
                continue;
            }

            currentSlot = slot;
            // A single-item copy that currentDiscIsStillPresent compares against the slot, and
            // that the adapter receives when outputs start or stop.
            currentDisc = stack.copyWithCount(1);
            currentAdapter = playbackAdapter.id();
            currentSong = playbackAdapter.jukeboxSong(stack, level).orElse(null);
            // Uses the jukebox song's registry description when the adapter gives a song key that
            // resolves, and falls back to the disc's hover name otherwise.
            currentSongName = currentSong == null ? currentDisc.getHoverName().getString()
                    : level.registryAccess()
                            .lookupOrThrow(Registries.JUKEBOX_SONG)
                            .get(currentSong)
                            .map(song -> song.value().description().getString())
                            .orElseGet(() -> currentDisc.getHoverName().getString());

            // If the adapter refuses to start, the half-filled track state is cleared so the next
            // candidate starts from nothing.
            if (!startAtCurrentOutputs(level, playbackAdapter, 0L)) {
                clearTrackState();
                continue;
            }

            // playing must be true before refreshStress, because calculateStressApplied returns
            // zero while not playing, and before syncSpeakerPlayback, which passes it to the
            // speakers.
            playbackSequence++;
            playing = true;
            resumePlayback = false;
            startTick = level.getGameTime();
            endTick = startTick + duration;
            refreshStress();
            syncSpeakerPlayback();

            setChanged();
            notifyUpdate();
            return;
        }
        stopTrack(level);
    }

    /**
     * Advances only on the server while a track is playing; in every other case, including on a
     * client, it just stops and clears the track state.
     */
    public void skipTrack(Level level) {
        if (playing && level instanceof ServerLevel serverLevel) {
            playNext(serverLevel);
        } else {
            stopTrack(level);
        }
    }

    /**
     * Outputs are stopped while currentAdapter is still set, since clearTrackState nulls it;
     * refreshStress runs after the clear so the jukebox's stress drops to zero.
     */
    private void stopTrack(Level level) {
        if (level instanceof ServerLevel serverLevel && currentAdapter != null) {
            DiscPlaybackAdapters.byId(currentAdapter).ifPresent(adapter -> stopActiveOutputs(serverLevel, adapter));
        }
        clearSpeakerPlayback();
        clearTrackState();
        refreshStress();

        setChanged();
        notifyUpdate();
    }

    public void stopPlayback(Level level) {
        stopTrack(level);
    }

    /**
     * Compares item and components but not count, so a slot holding the same disc in a larger
     * stack still counts as present.
     */
    private boolean currentDiscIsStillPresent() {
        if (currentSlot < 0 || currentSlot >= inventory.getSlots()) {
            return false;
        }

        return ItemStack.isSameItemSameComponents(currentDisc, inventory.getStackInSlot(currentSlot));
    }

    /**
     * The flag is cleared first so this runs once. For example, a track saved with startTick 2000
     * and resumed at game time 2600 restarts its outputs 600 ticks in.
     */
    private void resumePlayback(ServerLevel level) {
        resumePlayback = false;
        // A track whose end passed while unloaded is stopped; the next tick then sees playing
        // false and starts the next track.
        if (currentAdapter == null || level.getGameTime() >= endTick) {
            stopTrack(level);
            return;
        }

        // The adapter may no longer be registered or may no longer accept the saved disc; either
        // way the track stops instead of resuming.
        DiscPlaybackAdapter adapter = DiscPlaybackAdapters.byId(currentAdapter).orElse(null);
        long elapsedTicks = Math.max(0L, level.getGameTime() - startTick);
        if (adapter == null || !adapter.supports(currentDisc) || !startAtCurrentOutputs(level, adapter, elapsedTicks)) {
            stopTrack(level);
            return;
        }

        refreshStress();
        syncSpeakerPlayback();
    }

    /**
     * Checks in order: same server level, range from the jukebox or the given expander using the
     * upgraded range, a valid route through that expander, then capacity. On success the speaker
     * is taken from any other jukebox and its back-link is set.
     */
    public boolean connectSpeaker(SpeakerBlockEntity speaker, BlockPos signalExpanderPos) {
        if (level == null || level.isClientSide() || speaker.getLevel() != level) {
            return false;
        }

        BlockPos speakerPos = speaker.getBlockPos();
        BlockPos connectionSource = signalExpanderPos == null ? worldPosition : signalExpanderPos;
        if (!isWithinCurrentConnectionRange(connectionSource, speakerPos)) {
            return false;
        }
        if (signalExpanderPos != null
                && (!(level instanceof ServerLevel serverLevel)
                        || !hasValidSignalExpanderRoute(signalExpanderPos, serverLevel))) {
            return false;
        }

        // A speaker already connected here does not count against the limit, so it can be
        // reconnected through a different expander while the jukebox is full.
        if (!connectedSpeakers.contains(speakerPos) && connectedSpeakers.size() >= getMaximumSpeakers()) {
            return false;
        }

        BlockPos previousJukebox = speaker.getJukeboxPos();
        if (previousJukebox != null) {
            if (previousJukebox.equals(worldPosition)) {
                // Removing first means the add below moves the speaker to the end of the insertion
                // order, making it the newest for capacity pruning.
                connectedSpeakers.remove(speakerPos);
                speakerSignalExpanders.remove(speakerPos);
                speakerGroups.remove(speakerPos);
            } else if (level.getBlockEntity(previousJukebox) instanceof PoweredJukeboxBlockEntity oldJukebox) {
                oldJukebox.removeSpeaker(speakerPos);
            }
        }

        // Immutable copies are stored because a BlockPos passed in may be a mutable one that
        // changes later.
        connectedSpeakers.add(speakerPos.immutable());
        speakerGroups.put(speakerPos.immutable(), speaker.getGroupName());
        if (signalExpanderPos == null) {
            speakerSignalExpanders.remove(speakerPos);
        } else {
            speakerSignalExpanders.put(speakerPos.immutable(), signalExpanderPos.immutable());
        }
        // The back-link is required later: pruneInvalidConnections drops a loaded speaker whose
        // isLinkedTo no longer matches this jukebox and expander.
        speaker.linkTo(worldPosition, signalExpanderPos);
        connectionsChanged();
        return true;
    }

    /**
     * Works like connectSpeaker, but also refuses a parent that would form a loop. An expander
     * already linked here keeps its place in the insertion order, since the set add does not move
     * it; only its parent entry changes.
     */
    public boolean connectSignalExpander(SignalExpanderBlockEntity expander, BlockPos upstreamExpanderPos) {
        if (!(level instanceof ServerLevel serverLevel) || expander.getLevel() != level) {
            return false;
        }

        BlockPos expanderPos = expander.getBlockPos();
        BlockPos connectionSource = upstreamExpanderPos == null ? worldPosition : upstreamExpanderPos;
        if (!isWithinCurrentConnectionRange(connectionSource, expanderPos)) {
            return false;
        }
        // Attaching under an expander that already sits downstream of this one would form a loop,
        // so that case is refused.
        if (upstreamExpanderPos != null
                && (wouldCreateSignalCycle(expanderPos, upstreamExpanderPos)
                        || !hasValidSignalExpanderRoute(upstreamExpanderPos, serverLevel))) {
            return false;
        }
        if (!connectedSignalExpanders.contains(expanderPos)
                && connectedSignalExpanders.size() >= getMaximumSignalExpanders()) {
            return false;
        }

        BlockPos previousJukebox = expander.getJukeboxPos();
        if (previousJukebox != null && !previousJukebox.equals(worldPosition)
                && level.getBlockEntity(previousJukebox) instanceof PoweredJukeboxBlockEntity oldJukebox) {
            oldJukebox.removeSignalExpander(expanderPos);
        }

        connectedSignalExpanders.add(expanderPos.immutable());
        // A null upstream means the expander now links straight to the jukebox, so any old parent
        // entry is dropped.
        if (upstreamExpanderPos == null) {
            signalExpanderParents.remove(expanderPos);
        } else {
            signalExpanderParents.put(expanderPos.immutable(), upstreamExpanderPos.immutable());
        }
        expander.linkTo(worldPosition, upstreamExpanderPos);
        connectionsChanged();
        return true;
    }

    /**
     * Does nothing for a position that is not connected, so calling it twice is harmless.
     */
    public void removeSpeaker(BlockPos speakerPos) {
        if (!connectedSpeakers.remove(speakerPos)) {
            return;
        }
        speakerSignalExpanders.remove(speakerPos);
        speakerGroups.remove(speakerPos);
        if (level != null && level.getBlockEntity(speakerPos) instanceof SpeakerBlockEntity speaker) {
            speaker.clearLink(worldPosition);
        }
        connectionsChanged();
    }

    /**
     * The old name's disabled flag is dropped once no speaker uses it, so a later group reusing
     * that name starts enabled.
     */
    public void onSpeakerGroupChanged(BlockPos speakerPos, String previousName, String newName) {
        if (!connectedSpeakers.contains(speakerPos)) {
            return;
        }

        speakerGroups.put(speakerPos.immutable(), SpeakerBlockEntity.normalizeGroupName(newName));
        pruneUnusedDisabledGroups();
        connectionsChanged();
    }

    /**
     * Speakers with no stored group count as the default group. The comparator sorts on a boolean
     * that is false only for the default group, so it comes first and the rest follow
     * case-insensitively, for example default, Alpha, beta.
     */
    public List<String> getSpeakerGroups() {
        return connectedSpeakers.stream()
                .map(pos -> speakerGroups.getOrDefault(pos, SpeakerBlockEntity.DEFAULT_GROUP))
                .distinct()
                .sorted(Comparator.comparing((String group) -> !SpeakerBlockEntity.DEFAULT_GROUP.equals(group))
                        .thenComparing(String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    public boolean isSpeakerGroupEnabled(String groupName) {
        return !disabledSpeakerGroups.contains(SpeakerBlockEntity.normalizeGroupName(groupName));
    }

    /**
     * Only groups in use can be toggled. Set.add returns false when the name is already disabled,
     * and that case re-enables it.
     */
    public void toggleSpeakerGroup(String groupName) {
        String normalizedName = SpeakerBlockEntity.normalizeGroupName(groupName);
        if (!getSpeakerGroups().contains(normalizedName)) {
            return;
        }

        if (!disabledSpeakerGroups.add(normalizedName)) {
            disabledSpeakerGroups.remove(normalizedName);
        }
        connectionsChanged();
    }

    public void setSpeakerGroupEnabled(String groupName, boolean enabled) {
        String normalizedName = SpeakerBlockEntity.normalizeGroupName(groupName);
        if (!getSpeakerGroups().contains(normalizedName)) {
            return;
        }

        // remove and add both return whether the set changed, so listeners are only notified on a
        // real change.
        boolean changed = enabled
                ? disabledSpeakerGroups.remove(normalizedName)
                : disabledSpeakerGroups.add(normalizedName);
        if (changed) {
            connectionsChanged();
        }
    }

    private void pruneUnusedDisabledGroups() {
        disabledSpeakerGroups.retainAll(new HashSet<>(getSpeakerGroups()));
    }

    /**
     * Drops the expander together with every expander downstream of it and every speaker fed by
     * any of them, and clears their back-links.
     */
    public void removeSignalExpander(BlockPos expanderPos) {
        if (!connectedSignalExpanders.contains(expanderPos)) {
            return;
        }

        Set<BlockPos> removedExpanders = new HashSet<>();
        removedExpanders.add(expanderPos);
        boolean foundDescendant;
        // Repeats full passes until one adds nothing. For a chain A, B, C where B hangs under A
        // and C under B, removing A adds B on one pass and C on the same or next pass, and a final
        // pass adds nothing.
        do {
            foundDescendant = false;
            for (Map.Entry<BlockPos, BlockPos> route : signalExpanderParents.entrySet()) {
                // add returns true only for a position not yet collected, which is what makes the
                // loop end even if the routes contain a cycle.
                if (removedExpanders.contains(route.getValue()) && removedExpanders.add(route.getKey())) {
                    foundDescendant = true;
                }
            }
        } while (foundDescendant);

        connectedSignalExpanders.removeAll(removedExpanders);
        signalExpanderParents.entrySet()
                .removeIf(route -> removedExpanders.contains(route.getKey()) || removedExpanders.contains(route.getValue()));
        for (BlockPos speakerPos : List.copyOf(connectedSpeakers)) {
            // A speaker linked straight to the jukebox has no entry, so the lookup gives null,
            // which the set never contains.
            if (removedExpanders.contains(speakerSignalExpanders.get(speakerPos))) {
                connectedSpeakers.remove(speakerPos);
                speakerSignalExpanders.remove(speakerPos);
                speakerGroups.remove(speakerPos);
                if (level != null && level.getBlockEntity(speakerPos) instanceof SpeakerBlockEntity speaker) {
                    speaker.clearLink(worldPosition);
                }
            }
        }
        if (level != null) {
            for (BlockPos removedExpander : removedExpanders) {
                if (level.getBlockEntity(removedExpander) instanceof SignalExpanderBlockEntity expander) {
                    expander.clearLink(worldPosition);
                }
            }
        }
        connectionsChanged();
    }

    /**
     * Back-links are cleared while the sets still list every block, and only then are the sets
     * emptied.
     */
    public void disconnectAllConnections() {
        if (level != null) {
            for (BlockPos speakerPos : List.copyOf(connectedSpeakers)) {
                if (level.getBlockEntity(speakerPos) instanceof SpeakerBlockEntity speaker) {
                    speaker.clearLink(worldPosition);
                }
            }
            for (BlockPos expanderPos : List.copyOf(connectedSignalExpanders)) {
                if (level.getBlockEntity(expanderPos) instanceof SignalExpanderBlockEntity expander) {
                    expander.clearLink(worldPosition);
                }
            }
        }

        connectedSpeakers.clear();
        connectedSignalExpanders.clear();
        signalExpanderParents.clear();
        speakerSignalExpanders.clear();
        speakerGroups.clear();
        disabledSpeakerGroups.clear();
        activeOutputs.clear();
        connectionsChanged();
    }

    public boolean hasConnectedSpeakers() {
        return !connectedSpeakers.isEmpty();
    }

    public List<BlockPos> getConnectedSpeakers() {
        return List.copyOf(connectedSpeakers);
    }

    /**
     * The single update path after any link or group change: while playing it restarts outputs at
     * the current offset, then updates stress, speakers and expander info, and finally saves and
     * sends to clients.
     */
    private void connectionsChanged() {
        if (level instanceof ServerLevel serverLevel && playing) {
            synchronizePlaybackOutputs(serverLevel);
        }
        refreshStress();
        syncSpeakerPlayback();
        syncSignalExpanderNetworkInfo();
        setChanged();
        notifyUpdate();
    }

    /**
     * Sends each expander that still links back its count of direct children and its depth in the
     * chain.
     */
    private void syncSignalExpanderNetworkInfo() {
        if (level == null || level.isClientSide()) {
            return;
        }

        for (BlockPos expanderPos : connectedSignalExpanders) {
            if (level.getBlockEntity(expanderPos) instanceof SignalExpanderBlockEntity expander
                    && expander.isLinkedTo(worldPosition)) {
                expander.setNetworkInfo(getSignalExpanderDownstreamCount(expanderPos),
                        getSignalExpanderChainDepth(expanderPos));
            }
        }
    }

    /**
     * Set.equals ignores order, so outputs are only restarted when their membership changes, not
     * when the order does.
     */
    private void updateOutputRouting(ServerLevel level) {
        Set<BlockPos> desiredOutputs = new LinkedHashSet<>(getPlaybackOutputs());
        if (!desiredOutputs.equals(activeOutputs)) {
            synchronizePlaybackOutputs(level);
        }
    }

    /**
     * Drops expanders whose route fails a range or link check, and speakers whose source is out of
     * range or whose block no longer points back here. Blocks in unloaded chunks are judged only
     * by range and route, so unloading a chunk does not disconnect them. Connections past a
     * capacity that was lowered, such as by taking out an upgrade, are dropped newest first.
     */
    private void pruneInvalidConnections(ServerLevel level) {
        // Shared across every expander in this pass, so each route is judged once even when many
        // expanders sit below it.
        Map<BlockPos, Boolean> routeValidity = new HashMap<>();
        Set<BlockPos> invalidExpanders = new HashSet<>();
        int keptExpanders = 0;
        for (BlockPos expanderPos : connectedSignalExpanders) {
            // The counter only grows for expanders whose route is valid. With a maximum of 4 and 6
            // valid expanders, the fifth and sixth in insertion order are dropped.
            if (!hasValidSignalExpanderRoute(expanderPos, level, new HashSet<>(), routeValidity)
                    || ++keptExpanders > getMaximumSignalExpanders()) {
                invalidExpanders.add(expanderPos);
            }
        }

        boolean changed = !invalidExpanders.isEmpty();
        if (changed) {
            connectedSignalExpanders.removeAll(invalidExpanders);
            // Routes are removed where either end is invalid. A child of an invalid expander
            // already fails its own route check, because validity requires the parent's route to
            // be valid.
            signalExpanderParents.entrySet().removeIf(route ->
                    invalidExpanders.contains(route.getKey()) || invalidExpanders.contains(route.getValue()));
            for (BlockPos expanderPos : invalidExpanders) {
                if (level.getBlockEntity(expanderPos) instanceof SignalExpanderBlockEntity expander) {
                    expander.clearLink(worldPosition);
                }
            }
        }

        Iterator<BlockPos> speakers = connectedSpeakers.iterator();
        int keptSpeakers = 0;
        while (speakers.hasNext()) {
            BlockPos speakerPos = speakers.next();
            BlockPos expanderPos = speakerSignalExpanders.get(speakerPos);
            BlockPos sourcePos = expanderPos == null ? worldPosition : expanderPos;
            boolean valid = isWithinCurrentConnectionRange(sourcePos, speakerPos)
                    && (expanderPos == null || hasValidSignalExpanderRoute(expanderPos, level));
            // Only a loaded speaker is checked for its back-link. Its current group is copied in,
            // and Map.put returns the old name so a changed group marks the jukebox for an update.
            if (valid && level.isLoaded(speakerPos)) {
                valid = level.getBlockEntity(speakerPos) instanceof SpeakerBlockEntity speaker
                        && speaker.isLinkedTo(worldPosition, expanderPos);
                if (valid && level.getBlockEntity(speakerPos) instanceof SpeakerBlockEntity speaker) {
                    String loadedGroup = speaker.getGroupName();
                    if (!loadedGroup.equals(speakerGroups.put(speakerPos.immutable(), loadedGroup))) {
                        changed = true;
                    }
                }
            }
            // As with expanders, only valid speakers use up capacity, so the newest valid speakers
            // past the maximum are the ones removed.
            valid = valid && ++keptSpeakers <= getMaximumSpeakers();
            if (!valid) {
                speakers.remove();
                speakerSignalExpanders.remove(speakerPos);
                speakerGroups.remove(speakerPos);
                if (level.getBlockEntity(speakerPos) instanceof SpeakerBlockEntity speaker) {
                    speaker.clearLink(worldPosition);
                }
                changed = true;
            }
        }

        if (changed) {
            pruneUnusedDisabledGroups();
            connectionsChanged();
        }
    }

    /**
     * All previous outputs are stopped and the desired ones started at the current offset; for
     * example a track begun at tick 500 and rerouted at tick 800 restarts 300 ticks in.
     */
    private void synchronizePlaybackOutputs(ServerLevel level) {
        if (!playing || currentAdapter == null) {
            return;
        }

        DiscPlaybackAdapter adapter = DiscPlaybackAdapters.byId(currentAdapter).orElse(null);
        if (adapter == null) {
            stopTrack(level);
            return;
        }

        List<BlockPos> desiredOutputs = getPlaybackOutputs();
        long elapsedTicks = Math.max(0L, level.getGameTime() - startTick);
        adapter.stopOutputs(level, worldPosition, List.copyOf(activeOutputs), currentDisc);
        activeOutputs.clear();
        if (!adapter.startOutputs(level, worldPosition, desiredOutputs, currentDisc, elapsedTicks)) {
            stopTrack(level);
            return;
        }
        desiredOutputs.forEach(output -> activeOutputs.add(output.immutable()));
        syncSpeakerPlayback();
    }

    /**
     * activeOutputs is emptied before the start and filled only on success, so after a failure no
     * outputs are recorded as running.
     */
    private boolean startAtCurrentOutputs(ServerLevel level, DiscPlaybackAdapter adapter, long elapsedTicks) {
        List<BlockPos> outputs = getPlaybackOutputs();
        activeOutputs.clear();
        if (!adapter.startOutputs(level, worldPosition, outputs, currentDisc, elapsedTicks)) {
            return false;
        }
        outputs.forEach(output -> activeOutputs.add(output.immutable()));
        return true;
    }

    private void stopActiveOutputs(ServerLevel level, DiscPlaybackAdapter adapter) {
        adapter.stopOutputs(level, worldPosition, List.copyOf(activeOutputs), currentDisc);
        activeOutputs.clear();
    }

    /**
     * With no speakers connected the jukebox itself is the only output; if speakers are connected
     * but every group is disabled the list is empty.
     */
    private List<BlockPos> getPlaybackOutputs() {
        if (connectedSpeakers.isEmpty()) {
            return List.of(worldPosition);
        }
        return connectedSpeakers.stream()
                .filter(this::isSpeakerEnabled)
                .toList();
    }

    private boolean isSpeakerEnabled(BlockPos speakerPos) {
        return isSpeakerGroupEnabled(speakerGroups.getOrDefault(speakerPos, SpeakerBlockEntity.DEFAULT_GROUP));
    }

    /**
     * playbackSequence, the playlist and currentIndex are left alone, so the shuffled order
     * continues and sequence numbers keep rising.
     */
    private void clearTrackState() {
        playing = false;
        resumePlayback = false;
        currentSlot = -1;
        currentDisc = ItemStack.EMPTY;
        currentAdapter = null;
        currentSong = null;
        currentSongName = "";
        startTick = 0L;
        endTick = 0L;
        activeOutputs.clear();
        speakerPowerBudget = 0F;
        availableSpeakerSu = 0F;
    }

    /**
     * Only speakers that still link back are touched, so a speaker now owned by another jukebox is
     * not silenced.
     */
    private void clearSpeakerPlayback() {
        if (level == null) {
            return;
        }
        for (BlockPos speakerPos : connectedSpeakers) {
            if (level.getBlockEntity(speakerPos) instanceof SpeakerBlockEntity speaker && speaker.isLinkedTo(worldPosition)) {
                speaker.clearPlayback();
                speaker.setChanged();
                level.sendBlockUpdated(speakerPos, speaker.getBlockState(), speaker.getBlockState(), Block.UPDATE_ALL);
            }
        }
    }

    private void syncSpeakerPlayback() {
        if (level == null || level.isClientSide()) {
            return;
        }
        for (BlockPos speakerPos : connectedSpeakers) {
            if (level.getBlockEntity(speakerPos) instanceof SpeakerBlockEntity speaker && speaker.isLinkedTo(worldPosition)) {
                float requiredSu = getSpeakerRequiredSu(speakerPos);
                // Volume is the share of each speaker's demand that the budget covers; for example
                // a budget of 12 SU against a demand of 16 gives 0.75. A demand of zero or less
                // plays at full volume.
                float volume = requiredSu <= 0F ? 1F : Math.clamp(speakerPowerBudget / requiredSu, 0F, 1F);
                boolean groupEnabled = isSpeakerEnabled(speakerPos);
                // A speaker in a disabled group is sent as not playing with volume 0, while still
                // receiving the song and timing of the current track.
                speaker.setPlayback(currentSong, playing && groupEnabled, groupEnabled ? volume : 0F,
                        playbackSequence, startTick, groupEnabled);
            }
        }
    }

    /**
     * Speakers are resynced every tick, but saving and client updates only happen when either
     * figure moves by more than 0.01 SU, so tiny float changes do not send a packet each tick.
     */
    private void updateSpeakerPower() {
        float previousBudget = speakerPowerBudget;
        float previousAvailable = availableSpeakerSu;
        refreshStress();
        syncSpeakerPlayback();
        if (Math.abs(previousBudget - speakerPowerBudget) > 0.01F || Math.abs(previousAvailable - availableSpeakerSu) > 0.01F) {
            setChanged();
            notifyUpdate();
        }
    }

    /**
     * The demand is the largest single speaker's need, not the sum; speakers needing 10 and 24 SU
     * give 24.
     */
    private float getRequiredSpeakerSu() {
        float requiredSu = 0F;
        for (BlockPos speakerPos : connectedSpeakers) {
            if (isSpeakerEnabled(speakerPos)) {
                requiredSu = Math.max(requiredSu, getSpeakerRequiredSu(speakerPos));
            }
        }
        return requiredSu;
    }

    /**
     * Demand is the cable length from the speaker back to the jukebox, capped at the amplifier
     * ceiling and reduced by efficiency upgrades. For example, 10 blocks to its expander plus 20
     * from there to the jukebox under a ceiling of 64 gives 30; two upgrades at 10% each give a
     * multiplier of 0.8 and 24 SU, raised to MINIMUM_SU_USAGE if lower.
     */
    private float getSpeakerRequiredSu(BlockPos speakerPos) {
        BlockPos expanderPos = speakerSignalExpanders.get(speakerPos);
        double distance = Math.sqrt((expanderPos == null ? worldPosition : expanderPos).distSqr(speakerPos));
        Set<BlockPos> visited = new HashSet<>();
        float amplifierCeiling = getMaximumAmplifierDemand();
        // Add the length of each expander hop back to the jukebox, stopping once the ceiling is reached
        while (expanderPos != null && visited.add(expanderPos) && distance < amplifierCeiling) {
            BlockPos parentPos = signalExpanderParents.get(expanderPos);
            BlockPos sourcePos = parentPos == null ? worldPosition : parentPos;
            distance += Math.sqrt(sourcePos.distSqr(expanderPos));
            expanderPos = parentPos;
        }
        float rawDemand = Math.min(amplifierCeiling, (float) distance);
        int efficiencyCount = getUpgradeCount(JukeboxUpgradeType.EFFICIENCY);
        // The multiplier is floored at 0.10 below, so however many efficiency upgrades count,
        // demand never falls under a tenth before the minimum applies.
        float efficiencyMultiplier = 1F - (float) (PowerJukeboxServerConfig.EFFICIENCY_PERCENTAGE.get() / 100.0) * efficiencyCount;
        return Math.max(PowerJukeboxServerConfig.MINIMUM_SU_USAGE.get().floatValue(), rawDemand * Math.max(0.10F, efficiencyMultiplier));
    }

    /**
     * Walks up from the proposed parent. It returns true when the walk reaches the expander being
     * attached, and also when the existing routes already loop, because the walk then stops on a
     * repeated position that is not null.
     */
    private boolean wouldCreateSignalCycle(BlockPos expanderPos, BlockPos upstreamExpanderPos) {
        Set<BlockPos> visited = new HashSet<>();
        BlockPos currentPos = upstreamExpanderPos;
        while (currentPos != null && visited.add(currentPos)) {
            if (currentPos.equals(expanderPos)) {
                return true;
            }
            currentPos = signalExpanderParents.get(currentPos);
        }
        return currentPos != null;
    }

    private boolean hasValidSignalExpanderRoute(BlockPos expanderPos, ServerLevel level) {
        return hasValidSignalExpanderRoute(expanderPos, level, new HashSet<>(), new HashMap<>());
    }

    /**
     * Memoised recursion up the parent chain. An expander that is not connected, or that is met
     * again while its own check is under way, is invalid, so loops in the routes give false
     * instead of endless recursion.
     */
    private boolean hasValidSignalExpanderRoute(BlockPos expanderPos, ServerLevel level,
                                                Set<BlockPos> visiting, Map<BlockPos, Boolean> routeValidity) {
        Boolean knownValidity = routeValidity.get(expanderPos);
        if (knownValidity != null) {
            return knownValidity;
        }
        if (!connectedSignalExpanders.contains(expanderPos) || !visiting.add(expanderPos)) {
            return false;
        }

        BlockPos parentPos = signalExpanderParents.get(expanderPos);
        BlockPos sourcePos = parentPos == null ? worldPosition : parentPos;
        // Range is measured from the parent expander, or from the jukebox for a top-level one, and
        // the parent's own route must be valid too.
        boolean valid = isWithinCurrentConnectionRange(sourcePos, expanderPos)
                && (parentPos == null || hasValidSignalExpanderRoute(parentPos, level, visiting, routeValidity));
        // An unloaded expander is judged on range and route alone; a loaded one must also link
        // back with the same parent.
        if (valid && level.isLoaded(expanderPos)) {
            valid = level.getBlockEntity(expanderPos) instanceof SignalExpanderBlockEntity expander
                    && expander.isLinkedTo(worldPosition, parentPos);
        }
        visiting.remove(expanderPos);
        routeValidity.put(expanderPos, valid);
        return valid;
    }

    /**
     * Uses the default configured range without upgrades. Squared distances avoid a square root; a
     * range of 32 allows a squared distance up to 1024.
     */
    public static boolean isWithinConnectionRange(BlockPos first, BlockPos second) {
        int range = PowerJukeboxServerConfig.DEFAULT_CONNECTION_RANGE.get();
        return first.distSqr(second) <= (double) range * range;
    }

    private boolean isWithinCurrentConnectionRange(BlockPos first, BlockPos second) {
        int range = getConnectionRange();
        return first.distSqr(second) <= (double) range * range;
    }

    /**
     * Stress is only pushed on the server when the block is part of a kinetic network; the network
     * then asks calculateStressApplied for the new value.
     */
    private void refreshStress() {
        if (level != null && !level.isClientSide() && hasNetwork()) {
            getOrCreateNetwork().updateStressFor(this, calculateStressApplied());
        }
    }

    public ItemStackHandler getInventory() {
        return inventory;
    }

    public ItemStackHandler getUpgrades() {
        return upgrades;
    }

    /**
     * Counts items across all upgrade slots before capping. For example, two slots holding 3 each
     * give 6, capped to 4 if the duplicate maximum is 4; types that do not stack count at most 1.
     */
    public int getUpgradeCount(JukeboxUpgradeType type) {
        int count = 0;
        for (int slot = 0; slot < upgrades.getSlots(); slot++) {
            ItemStack stack = upgrades.getStackInSlot(slot);
            if (stack.getItem() instanceof JukeboxUpgradeItem upgrade && upgrade.getUpgradeType() == type) {
                count += stack.getCount();
            }
        }
        int configuredMaximum = PowerJukeboxServerConfig.MAXIMUM_DUPLICATE_UPGRADES.get();
        if (!type.stacks()) {
            configuredMaximum = 1;
        } else if (type == JukeboxUpgradeType.AMPLIFIER) {
            configuredMaximum = Math.min(configuredMaximum, PowerJukeboxServerConfig.MAXIMUM_AMPLIFIER_UPGRADES.get());
        }
        return Math.min(count, configuredMaximum);
    }

    /**
     * For example, a default of 8 plus 2 capacity upgrades adding 4 each gives 16, which a total
     * maximum of 12 lowers to 12.
     */
    public int getMaximumSpeakers() {
        return Math.min(PowerJukeboxServerConfig.MAXIMUM_TOTAL_SPEAKERS.get(),
                PowerJukeboxServerConfig.DEFAULT_MAX_SPEAKERS.get()
                        + getUpgradeCount(JukeboxUpgradeType.SPEAKER_CAPACITY)
                                * PowerJukeboxServerConfig.SPEAKER_CAPACITY_INCREASE.get());
    }

    public int getMaximumSignalExpanders() {
        return Math.min(PowerJukeboxServerConfig.MAXIMUM_TOTAL_EXPANDERS.get(),
                PowerJukeboxServerConfig.DEFAULT_MAX_SIGNAL_EXPANDERS.get()
                        + getUpgradeCount(JukeboxUpgradeType.SIGNAL_CAPACITY)
                                * PowerJukeboxServerConfig.EXPANDER_CAPACITY_INCREASE.get());
    }

    public int getConnectionRange() {
        return Math.min(PowerJukeboxServerConfig.MAXIMUM_CONNECTION_RANGE.get(),
                PowerJukeboxServerConfig.DEFAULT_CONNECTION_RANGE.get()
                        + getUpgradeCount(JukeboxUpgradeType.RANGE)
                                * PowerJukeboxServerConfig.RANGE_INCREASE.get());
    }

    public float getMaximumAmplifierDemand() {
        return (float) Math.min(PowerJukeboxServerConfig.MAXIMUM_TOTAL_AMPLIFIER_DEMAND.get(),
                PowerJukeboxServerConfig.DEFAULT_MAX_AMPLIFIER_DEMAND.get()
                        + getUpgradeCount(JukeboxUpgradeType.AMPLIFIER)
                                * PowerJukeboxServerConfig.AMPLIFIER_SU_INCREASE.get());
    }

    /**
     * Lists enum constant names with their capped counts, or None when nothing counts.
     */
    public String getInstalledUpgradeSummary() {
        List<String> installed = new ArrayList<>();
        for (JukeboxUpgradeType type : JukeboxUpgradeType.values()) {
            int count = getUpgradeCount(type);
            if (count > 0) {
                installed.add(type.name() + " x" + count);
            }
        }
        return installed.isEmpty() ? "None" : String.join(", ", installed);
    }

    public boolean isPlaying() {
        return playing;
    }

    public float getRPM() {
        return Math.abs(getSpeed());
    }

    public ResourceKey<JukeboxSong> getCurrentSong() {
        return currentSong;
    }

    public long getPlaybackSequence() {
        return playbackSequence;
    }

    public long getPlaybackStartTick() {
        return startTick;
    }

    public long getPlaybackEndTick() {
        return endTick;
    }

    /**
     * Clamped so a game time before the start or past the end still shows a position within the
     * track.
     */
    public long getPlaybackPositionTicks() {
        if (!playing || level == null) {
            return 0L;
        }
        return Math.clamp(level.getGameTime() - startTick, 0L, getTrackDurationTicks());
    }

    public long getTrackDurationTicks() {
        return Math.max(0L, endTick - startTick);
    }

    public String getCurrentSongName() {
        return currentSongName.isBlank() ? "-" : currentSongName;
    }

    public int getConnectedSpeakerCount() {
        return connectedSpeakers.size();
    }

    public int getActiveSpeakerCount() {
        if (!playing) {
            return 0;
        }
        return (int) connectedSpeakers.stream().filter(this::isSpeakerEnabled).count();
    }

    public int getConnectedSignalExpanderCount() {
        return connectedSignalExpanders.size();
    }

    /**
     * Counts only direct children, both expanders and speakers, not the whole subtree.
     */
    public int getSignalExpanderDownstreamCount(BlockPos expanderPos) {
        int childExpanders = (int) signalExpanderParents.values().stream().filter(expanderPos::equals).count();
        int childSpeakers = (int) speakerSignalExpanders.values().stream().filter(expanderPos::equals).count();
        return childExpanders + childSpeakers;
    }

    /**
     * Counts expanders up to the jukebox: for B under A and A linked to the jukebox, B has depth
     * 2. It returns 0 if the walk hits a loop or an expander that is not connected, since the walk
     * then stops on a position that is not null.
     */
    public int getSignalExpanderChainDepth(BlockPos expanderPos) {
        int depth = 0;
        Set<BlockPos> visited = new HashSet<>();
        BlockPos current = expanderPos;
        while (current != null && visited.add(current) && connectedSignalExpanders.contains(current)) {
            depth++;
            current = signalExpanderParents.get(current);
        }
        return current == null ? depth : 0;
    }

    /**
     * Clients return the size sent in the last update; the server counts playable slots directly,
     * without the shuffled list.
     */
    public int getPlaylistSize() {
        if (level != null && level.isClientSide()) {
            return syncedPlaylistSize;
        }
        int size = 0;
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            if (DiscPlaybackAdapters.canPlay(inventory.getStackInSlot(slot))) {
                size++;
            }
        }
        return size;
    }

    public float getAvailableSpeakerSu() {
        return availableSpeakerSu;
    }

    public float getUsedSpeakerSu() {
        return speakerPowerBudget;
    }

    /**
     * Play order is always shuffled; no setting here turns it off.
     */
    public boolean isShuffleEnabled() {
        return true;
    }

    /**
     * Shows a short summary; sneaking adds details such as position, RPM, limits and installed
     * upgrades, and otherwise a hint line is shown.
     */
    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        tooltip.add(Component.translatable("goggles.powerjukebox.powered_jukebox").withStyle(ChatFormatting.GOLD));
        addGoggleLine(tooltip, "goggles.powerjukebox.current_song", getCurrentSongName());
        addGoggleLine(tooltip, "goggles.powerjukebox.playback_state",
                Component.translatable(playing ? "gui.powerjukebox.status.playing" : "gui.powerjukebox.status.stopped"));
        addGoggleLine(tooltip, "goggles.powerjukebox.speaker_summary",
                getActiveSpeakerCount() + " / " + getConnectedSpeakerCount());
        addGoggleLine(tooltip, "goggles.powerjukebox.su_summary",
                String.format("%.1f / %.1f SU", speakerPowerBudget, availableSpeakerSu));

        if (isPlayerSneaking) {
            tooltip.add(Component.empty());
            tooltip.add(Component.translatable("goggles.powerjukebox.details").withStyle(ChatFormatting.GOLD));
            addGoggleLine(tooltip, "goggles.powerjukebox.playback_position",
                    formatTicks(getPlaybackPositionTicks()) + " / " + formatTicks(getTrackDurationTicks()));
            addGoggleLine(tooltip, "goggles.powerjukebox.rpm", String.format("%.1f", getRPM()));
            addGoggleLine(tooltip, "goggles.powerjukebox.connected_expanders",
                    Integer.toString(getConnectedSignalExpanderCount()));
            addGoggleLine(tooltip, "goggles.powerjukebox.connection_limits",
                    getMaximumSpeakers() + " / " + getMaximumSignalExpanders());
            addGoggleLine(tooltip, "goggles.powerjukebox.connection_range", getConnectionRange() + " blocks");
            addGoggleLine(tooltip, "goggles.powerjukebox.amplifier_capacity",
                    String.format("%.1f SU", getMaximumAmplifierDemand()));
            addGoggleLine(tooltip, "goggles.powerjukebox.installed_upgrades", getInstalledUpgradeSummary());
        } else {
            tooltip.add(Component.translatable("goggles.powerjukebox.hold_shift")
                    .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }
        return true;
    }

    private static void addGoggleLine(List<Component> tooltip, String key, String value) {
        addGoggleLine(tooltip, key, Component.literal(value));
    }

    private static void addGoggleLine(List<Component> tooltip, String key, Component value) {
        tooltip.add(Component.literal("  ")
                .append(Component.translatable(key).withStyle(ChatFormatting.GRAY))
                .append(Component.literal(": ").withStyle(ChatFormatting.DARK_GRAY))
                .append(value.copy().withStyle(ChatFormatting.AQUA)));
    }

    /**
     * Uses 20 ticks per second; for example 2530 ticks is 126 seconds, shown as 2:06.
     */
    private static String formatTicks(long ticks) {
        long seconds = Math.max(0L, ticks) / 20L;
        return String.format("%d:%02d", seconds / 60L, seconds % 60L);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.powerjukebox.powered_jukebox");
    }

    @Override
    public AbstractContainerMenu createMenu(int id, Inventory playerInventory, Player player) {
        return new PoweredJukeboxMenu(id, playerInventory, this, player);
    }

    /**
     * Each route map is stored as two parallel long arrays of packed positions, paired by index.
     * The playlist itself is not written, since onLoad marks it for a rebuild.
     */
    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.put("Inventory", inventory.serializeNBT(registries));
        tag.put("Upgrades", upgrades.serializeNBT(registries));
        tag.putInt("PowerJukeboxDataVersion", 3);
        tag.putBoolean("PlaylistDirty", playlistDirty);
        tag.putBoolean("Playing", playing);
        tag.putInt("CurrentIndex", currentIndex);
        tag.putInt("CurrentSlot", currentSlot);
        tag.putLong("StartTick", startTick);
        tag.putLong("EndTick", endTick);
        tag.putLong("PlaybackSequence", playbackSequence);
        tag.putString("CurrentSongName", currentSongName);
        tag.putFloat("SpeakerPowerBudget", speakerPowerBudget);
        tag.putFloat("AvailableSpeakerSu", availableSpeakerSu);
        tag.putInt("SyncedPlaylistSize", getPlaylistSize());
        if (!currentDisc.isEmpty()) {
            tag.put("CurrentDisc", currentDisc.saveOptional(registries));
        }
        if (currentAdapter != null) {
            tag.putString("CurrentAdapter", currentAdapter.toString());
        }
        if (currentSong != null) {
            tag.putString("CurrentSong", currentSong.location().toString());
        }
        tag.putLongArray("ConnectedSpeakers", connectedSpeakers.stream().mapToLong(BlockPos::asLong).toArray());
        tag.putLongArray("ConnectedSignalExpanders", connectedSignalExpanders.stream().mapToLong(BlockPos::asLong).toArray());
        long[] childExpanders = new long[signalExpanderParents.size()];
        long[] parentExpanders = new long[signalExpanderParents.size()];
        int expanderRouteIndex = 0;
        for (Map.Entry<BlockPos, BlockPos> route : signalExpanderParents.entrySet()) {
            childExpanders[expanderRouteIndex] = route.getKey().asLong();
            parentExpanders[expanderRouteIndex] = route.getValue().asLong();
            expanderRouteIndex++;
        }
        tag.putLongArray("ChildSignalExpanders", childExpanders);
        tag.putLongArray("ParentSignalExpanders", parentExpanders);
        long[] expandedSpeakers = new long[speakerSignalExpanders.size()];
        long[] speakerExpanders = new long[speakerSignalExpanders.size()];
        int routeIndex = 0;
        for (Map.Entry<BlockPos, BlockPos> route : speakerSignalExpanders.entrySet()) {
            expandedSpeakers[routeIndex] = route.getKey().asLong();
            speakerExpanders[routeIndex] = route.getValue().asLong();
            routeIndex++;
        }
        tag.putLongArray("ExpandedSpeakers", expandedSpeakers);
        tag.putLongArray("SpeakerSignalExpanders", speakerExpanders);
        writeSpeakerGroupData(tag);
    }

    /**
     * Routes are read pairwise up to the shorter array. An expander route is kept only when both
     * ends are listed as connected, and a speaker route only when the speaker is.
     */
    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        inventory.deserializeNBT(registries, tag.getCompound("Inventory"));
        if (tag.contains("Upgrades")) {
            upgrades.deserializeNBT(registries, tag.getCompound("Upgrades"));
        }
        this.playlistDirty = tag.getBoolean("PlaylistDirty");
        this.playing = tag.getBoolean("Playing");
        this.currentIndex = tag.getInt("CurrentIndex");
        this.currentSlot = tag.getInt("CurrentSlot");
        this.startTick = tag.getLong("StartTick");
        this.endTick = tag.getLong("EndTick");
        this.playbackSequence = tag.getLong("PlaybackSequence");
        this.currentSongName = tag.getString("CurrentSongName");
        this.speakerPowerBudget = tag.getFloat("SpeakerPowerBudget");
        this.availableSpeakerSu = tag.getFloat("AvailableSpeakerSu");
        this.syncedPlaylistSize = tag.getInt("SyncedPlaylistSize");
        // A missing CurrentDisc key yields an empty compound, which parses to an empty stack.
        this.currentDisc = ItemStack.parseOptional(registries, tag.getCompound("CurrentDisc"));
        this.currentAdapter = tag.contains("CurrentAdapter") ? ResourceLocation.parse(tag.getString("CurrentAdapter")) : null;
        // activeOutputs is not saved, so a track that was playing has to be restarted at its
        // offset by resumePlayback on the next server tick.
        this.resumePlayback = playing;
        connectedSpeakers.clear();
        for (long speakerPos : tag.getLongArray("ConnectedSpeakers")) {
            connectedSpeakers.add(BlockPos.of(speakerPos));
        }
        connectedSignalExpanders.clear();
        for (long expanderPos : tag.getLongArray("ConnectedSignalExpanders")) {
            connectedSignalExpanders.add(BlockPos.of(expanderPos));
        }
        signalExpanderParents.clear();
        long[] childExpanders = tag.getLongArray("ChildSignalExpanders");
        long[] parentExpanders = tag.getLongArray("ParentSignalExpanders");
        for (int index = 0; index < Math.min(childExpanders.length, parentExpanders.length); index++) {
            BlockPos childPos = BlockPos.of(childExpanders[index]);
            BlockPos parentPos = BlockPos.of(parentExpanders[index]);
            if (connectedSignalExpanders.contains(childPos) && connectedSignalExpanders.contains(parentPos)) {
                signalExpanderParents.put(childPos, parentPos);
            }
        }
        speakerSignalExpanders.clear();
        long[] expandedSpeakers = tag.getLongArray("ExpandedSpeakers");
        long[] speakerExpanders = tag.getLongArray("SpeakerSignalExpanders");
        for (int index = 0; index < Math.min(expandedSpeakers.length, speakerExpanders.length); index++) {
            BlockPos speakerPos = BlockPos.of(expandedSpeakers[index]);
            if (connectedSpeakers.contains(speakerPos)) {
                speakerSignalExpanders.put(speakerPos, BlockPos.of(speakerExpanders[index]));
            }
        }
        // Group data is read after connectedSpeakers, because only connected speakers keep their
        // group.
        readSpeakerGroupData(tag);
        if (tag.contains("CurrentSong")) {
            this.currentSong = ResourceKey.create(Registries.JUKEBOX_SONG,
                    ResourceLocation.parse(tag.getString("CurrentSong")));
        } else {
            this.currentSong = null;
        }
    }

    /**
     * Clients receive the playback, connection, power and group data needed for display, but not
     * the inventories or routes.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        tag.putBoolean("Playing", playing);
        tag.putLong("StartTick", startTick);
        tag.putLong("EndTick", endTick);
        tag.putLong("PlaybackSequence", playbackSequence);
        tag.putLongArray("ConnectedSpeakers", connectedSpeakers.stream().mapToLong(BlockPos::asLong).toArray());
        tag.putLongArray("ConnectedSignalExpanders", connectedSignalExpanders.stream().mapToLong(BlockPos::asLong).toArray());
        tag.putString("CurrentSongName", currentSongName);
        tag.putFloat("SpeakerPowerBudget", speakerPowerBudget);
        tag.putFloat("AvailableSpeakerSu", availableSpeakerSu);
        tag.putInt("SyncedPlaylistSize", getPlaylistSize());
        writeSpeakerGroupData(tag);
        if (currentSong != null) {
            tag.putString("CurrentSong", currentSong.location().toString());
        }
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag, HolderLookup.Provider registries) {
        super.handleUpdateTag(tag, registries);
        this.playing = tag.getBoolean("Playing");
        this.startTick = tag.getLong("StartTick");
        this.endTick = tag.getLong("EndTick");
        this.playbackSequence = tag.getLong("PlaybackSequence");
        connectedSpeakers.clear();
        for (long speakerPos : tag.getLongArray("ConnectedSpeakers")) {
            connectedSpeakers.add(BlockPos.of(speakerPos));
        }
        connectedSignalExpanders.clear();
        for (long expanderPos : tag.getLongArray("ConnectedSignalExpanders")) {
            connectedSignalExpanders.add(BlockPos.of(expanderPos));
        }
        this.currentSongName = tag.getString("CurrentSongName");
        this.speakerPowerBudget = tag.getFloat("SpeakerPowerBudget");
        this.availableSpeakerSu = tag.getFloat("AvailableSpeakerSu");
        this.syncedPlaylistSize = tag.getInt("SyncedPlaylistSize");
        readSpeakerGroupData(tag);
        if (tag.contains("CurrentSong")) {
            this.currentSong = ResourceKey.create(Registries.JUKEBOX_SONG,
                    ResourceLocation.parse(tag.getString("CurrentSong")));
        } else {
            this.currentSong = null;
        }
    }

    /**
     * Create treats stress as impact times speed, so lastStressApplied is impact per RPM. For
     * example, capacity 256 and stress 200 with a previous impact of 0.5 at 64 RPM leave 168 from
     * others and 88 spare; a ceiling of 64 caps it at 64, a demand of 24 sets the budget to 24,
     * and the impact becomes 24 / 64 = 0.375.
     */
    @Override
    public float calculateStressApplied() {
        float speed = Math.abs(getTheoreticalSpeed());
        // With no speakers connected the jukebox plays through itself and draws no stress.
        if (!playing || connectedSpeakers.isEmpty() || speed < 0.001F) {
            speakerPowerBudget = 0F;
            availableSpeakerSu = 0F;
            lastStressApplied = 0F;
            return 0F;
        }
        float previousOwnStress = lastStressApplied * speed;
        float otherStress = Math.max(0F, stress - previousOwnStress);
        float availableSu = Math.max(0F, capacity - otherStress);
        availableSpeakerSu = Math.min(getMaximumAmplifierDemand(), availableSu);
        speakerPowerBudget = Math.min(getRequiredSpeakerSu(), availableSpeakerSu);
        lastStressApplied = speakerPowerBudget / speed;
        return lastStressApplied;
    }

    /**
     * Groups are keyed by the packed position written as a decimal string. Disabled names are
     * sorted so the same set always writes the same list.
     */
    private void writeSpeakerGroupData(CompoundTag tag) {
        CompoundTag groups = new CompoundTag();
        speakerGroups.forEach((pos, group) -> groups.putString(Long.toString(pos.asLong()), group));
        tag.put("SpeakerGroups", groups);

        ListTag disabledGroups = new ListTag();
        disabledSpeakerGroups.stream()
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .map(StringTag::valueOf)
                .forEach(disabledGroups::add);
        tag.put("DisabledSpeakerGroups", disabledGroups);
    }

    /**
     * Keys that are not numbers are skipped. Connected speakers with no stored group fall back to
     * the default group, and disabled names are normalized and then cut down to groups in use.
     */
    private void readSpeakerGroupData(CompoundTag tag) {
        speakerGroups.clear();
        CompoundTag groups = tag.getCompound("SpeakerGroups");
        for (String encodedPos : groups.getAllKeys()) {
            try {
                BlockPos pos = BlockPos.of(Long.parseLong(encodedPos));
                if (connectedSpeakers.contains(pos)) {
                    speakerGroups.put(pos, SpeakerBlockEntity.normalizeGroupName(groups.getString(encodedPos)));
                }
            } catch (NumberFormatException ignored) {
            }
        }
        connectedSpeakers.forEach(pos -> speakerGroups.putIfAbsent(pos, SpeakerBlockEntity.DEFAULT_GROUP));

        disabledSpeakerGroups.clear();
        ListTag disabledGroups = tag.getList("DisabledSpeakerGroups", Tag.TAG_STRING);
        for (int index = 0; index < disabledGroups.size(); index++) {
            disabledSpeakerGroups.add(SpeakerBlockEntity.normalizeGroupName(disabledGroups.getString(index)));
        }
        pruneUnusedDisabledGroups();
    }

    /**
     * Any change to a disc slot marks the playlist dirty, saves and updates clients; the next
     * server tick rebuilds the order.
     */
    private class DiscHandler extends ItemStackHandler {
        public DiscHandler() {
            super(SLOT_COUNT);
        }

        @Override
        protected void onContentsChanged(int slot) {
            PoweredJukeboxBlockEntity.this.playlistDirty = true;
            PoweredJukeboxBlockEntity.this.setChanged();
            PoweredJukeboxBlockEntity.this.notifyUpdate();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return DiscPlaybackAdapters.canPlay(stack);
        }

        /**
         * A non-empty stack that cannot be played is ignored without any error.
         */
        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            if (stack.isEmpty() || isItemValid(slot, stack)) {
                super.setStackInSlot(slot, stack);
            }
        }
    }

    /**
     * Slots at or beyond the configured count reject new items, and each slot holds up to the
     * duplicate maximum. A change re-prunes links on the server, because lowered capacity or range
     * may have made some invalid.
     */
    private final class UpgradeHandler extends ItemStackHandler {
        private UpgradeHandler() {
            super(UPGRADE_SLOT_COUNT);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return slot < PowerJukeboxServerConfig.UPGRADE_SLOT_COUNT.get()
                    && stack.getItem() instanceof JukeboxUpgradeItem;
        }

        @Override
        public int getSlotLimit(int slot) {
            return PowerJukeboxServerConfig.MAXIMUM_DUPLICATE_UPGRADES.get();
        }

        @Override
        protected void onContentsChanged(int slot) {
            PoweredJukeboxBlockEntity.this.setChanged();
            if (PoweredJukeboxBlockEntity.this.level instanceof ServerLevel serverLevel) {
                PoweredJukeboxBlockEntity.this.pruneInvalidConnections(serverLevel);
                PoweredJukeboxBlockEntity.this.refreshStress();
                PoweredJukeboxBlockEntity.this.syncSpeakerPlayback();
                PoweredJukeboxBlockEntity.this.notifyUpdate();
            }
        }
    }

    public boolean wasPowered() {
        return powered;
    }

    public void setPowered(boolean powered) {
        this.powered = powered;
    }

    @Override
    public int getContainerSize() {
        return inventory.getSlots();
    }

    @Override
    public boolean isEmpty() {
        for (int i = 0; i < inventory.getSlots(); i++) {
            if (!inventory.getStackInSlot(i).isEmpty())
                return false;
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return inventory.getStackInSlot(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return inventory.extractItem(slot, amount, false);
    }

    /**
     * Goes through setStackInSlot, so the handler's change hook still marks the playlist dirty.
     */
    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = inventory.getStackInSlot(slot);
        inventory.setStackInSlot(slot, ItemStack.EMPTY);
        return stack;
    }

    /**
     * Like the handler, a non-empty stack that cannot be played is ignored.
     */
    @Override
    public void setItem(int slot, ItemStack stack) {
        if (stack.isEmpty() || canPlaceItem(slot, stack)) {
            inventory.setStackInSlot(slot, stack);
        }
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < inventory.getSlots(); i++) {
            inventory.setStackInSlot(i, ItemStack.EMPTY);
        }
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 squared, so the player must stay within 8 blocks of the block's centre.
        return player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                worldPosition.getZ() + 0.5) <= 64.0;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        return DiscPlaybackAdapters.canPlay(stack);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // The playlist is not saved, so it is rebuilt after every load. sendData pushes the loaded
        // state to clients. A signal held through the load is not a new one, so it does not skip.
        if (!level.isClientSide()) {
            playlistDirty = true;
            // The signal seen at load becomes the last known state.
            powered = level.hasNeighborSignal(worldPosition);
            sendData();
            setChanged();
        }
    }
}
