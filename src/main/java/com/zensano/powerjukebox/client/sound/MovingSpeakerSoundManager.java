/*
 * Drives the sounds of speakers and jukeboxes mounted on Create contraptions, storing each sound
 * in the movement context's temporaryData. A speaker first copies playing state, song, sequence
 * and start tick from the stationary powered jukebox at its stored JukeboxPos into its
 * block-entity NBT. It also records that jukebox as having a moving speaker at the current game
 * time, and hasActiveSpeakerFor reports that while the record is fresh. The shared tick then
 * validates the NBT, resolves the song, and keeps, replaces or stops the instance. Mounted jukebox
 * contexts skip the refresh and go silent when one of their connected speakers rides on the same
 * contraption.
 */
package com.zensano.powerjukebox.client.sound;

import com.zensano.powerjukebox.blockentity.PoweredJukeboxBlockEntity;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.level.Level;

public final class MovingSpeakerSoundManager {
    /**
     * Maps a stationary jukebox's dimension and position to the game time a moving speaker last
     * refreshed from it. Stale entries are removed only when hasActiveSpeakerFor looks them up.
     */
    private static final Map<SourceKey, Long> ACTIVE_MOVING_SPEAKER_SOURCES = new HashMap<>();

    private MovingSpeakerSoundManager() {
    }

    public static void tick(MovementContext context) {
        // The refresh runs first so the checks below see this tick's jukebox state.
        refreshFromStationaryJukebox(context);
        tick(context, false);
    }

    public static void tickJukebox(MovementContext context) {
        tick(context, true);
    }

    private static void tick(MovementContext context, boolean jukebox) {
        // A missing GroupEnabled key counts as enabled, and missing NBT counts as disabled.
        boolean groupEnabled = context.blockEntityData != null
                && (!context.blockEntityData.contains("GroupEnabled") || context.blockEntityData.getBoolean("GroupEnabled"));

        // A mounted jukebox whose connected speakers ride on the same contraption leaves playback
        // to them.
        if (context.position == null
                || context.blockEntityData == null
                || !context.blockEntityData.getBoolean("Playing")
                || !groupEnabled
                || jukebox && hasMountedConnectedSpeaker(context)
                || !context.blockEntityData.contains("CurrentSong")) {
            stop(context);
            return;
        }

        // tryParse gives null for a malformed id, which stops the sound.
        ResourceLocation songId = ResourceLocation.tryParse(context.blockEntityData.getString("CurrentSong"));

        if (songId == null) {
            stop(context);
            return;
        }

        ResourceKey<JukeboxSong> song = ResourceKey.create(Registries.JUKEBOX_SONG, songId);
        long sequence = context.blockEntityData.getLong("PlaybackSequence");

        if (Minecraft.getInstance().level == null) {
            stop(context);
            return;
        }

        Holder.Reference<JukeboxSong> songHolder = Minecraft.getInstance().level.registryAccess()
                .lookupOrThrow(Registries.JUKEBOX_SONG)
                .get(song)
                .orElse(null);
        // Uses the same start-tick fallback as MovingSpeakerSoundInstance, so both measure elapsed
        // time from the same tick.
        long playbackStartTick = context.blockEntityData.contains("PlaybackStartTick")
                ? context.blockEntityData.getLong("PlaybackStartTick")
                : context.blockEntityData.getLong("StartTick");
        long elapsedTicks = context.world.getGameTime() - playbackStartTick;

        // Once the song's length has passed, the sound stops even if Playing is still true.
        if (songHolder == null || songHolder.value().hasFinished(elapsedTicks)) {
            stop(context);
            return;
        }

        // A running instance with the same song and sequence is kept. A mismatched or stopped one
        // is stopped before its replacement is built.
        if (context.temporaryData instanceof MovingSpeakerSoundInstance active) {
            if (active.matches(song, sequence) && !active.isStopped()) {
                return;
            }

            stop(context);
        }

        SoundEvent soundEvent = songHolder.value().soundEvent().value();
        MovingSpeakerSoundInstance sound = new MovingSpeakerSoundInstance(context, song, sequence, soundEvent);
        // Stored before playing so the next tick and stop can reach it through temporaryData.
        context.temporaryData = sound;
        Minecraft.getInstance().getSoundManager().play(sound);
    }

    private static void refreshFromStationaryJukebox(MovementContext context) {
        if (context.blockEntityData == null || !context.blockEntityData.contains("JukeboxPos")) {
            return;
        }

        // JukeboxPos holds a BlockPos packed into a long.
        BlockPos sourcePos = BlockPos.of(context.blockEntityData.getLong("JukeboxPos"));

        // When that position holds no powered jukebox in this world, the NBT is left unchanged.
        if (!(context.world.getBlockEntity(sourcePos) instanceof PoweredJukeboxBlockEntity jukebox)) {
            return;
        }

        // Recorded before any playing or group check, so the jukebox is reported as having an
        // active speaker even when this speaker's group is disabled.
        ACTIVE_MOVING_SPEAKER_SOURCES.put(new SourceKey(context.world.dimension(), sourcePos),
                context.world.getGameTime());

        String group = context.blockEntityData.getString("SpeakerGroup");
        boolean groupEnabled = jukebox.isSpeakerGroupEnabled(group);
        // Playing requires the jukebox to be playing, a song to be set and this speaker's group to
        // be enabled.
        boolean playing = jukebox.isPlaying() && jukebox.getCurrentSong() != null && groupEnabled;

        context.blockEntityData.putBoolean("GroupEnabled", groupEnabled);
        context.blockEntityData.putBoolean("Playing", playing);
        context.blockEntityData.putLong("PlaybackSequence", jukebox.getPlaybackSequence());
        context.blockEntityData.putLong("PlaybackStartTick", jukebox.getPlaybackStartTick());

        // Removing CurrentSong makes tick stop the sound.
        if (jukebox.getCurrentSong() == null) {
            context.blockEntityData.remove("CurrentSong");
        } else {
            context.blockEntityData.putString("CurrentSong", jukebox.getCurrentSong().location().toString());
            // A missing PlaybackVolume reads as 0 and would keep the sound silent, so it is raised
            // to full volume while playing.
            if (playing && context.blockEntityData.getFloat("PlaybackVolume") <= 0.0F) {
                context.blockEntityData.putFloat("PlaybackVolume", 1.0F);
            }
        }
    }

    /**
     * Active means a speaker refreshed from this jukebox in the current or previous game tick.
     * Example: last seen at 100 is active at game time 101; at 102 it is stale and its entry is
     * removed.
     */
    public static boolean hasActiveSpeakerFor(PoweredJukeboxBlockEntity jukebox) {
        if (jukebox.getLevel() == null) {
            return false;
        }

        long gameTime = jukebox.getLevel().getGameTime();
        Long lastSeen = ACTIVE_MOVING_SPEAKER_SOURCES.get(new SourceKey(jukebox.getLevel().dimension(), jukebox.getBlockPos()));
        boolean active = lastSeen != null && lastSeen >= gameTime - 1L;

        if (lastSeen != null && !active) {
            ACTIVE_MOVING_SPEAKER_SOURCES.remove(new SourceKey(jukebox.getLevel().dimension(), jukebox.getBlockPos()));
        }

        return active;
    }

    /**
     * ConnectedSpeakers holds world positions packed into longs. Subtracting the contraption
     * anchor turns them into the local keys that getBlocks uses.
     */
    private static boolean hasMountedConnectedSpeaker(MovementContext context) {
        for (long encodedPos : context.blockEntityData.getLongArray("ConnectedSpeakers")) {
            BlockPos localPos = BlockPos.of(encodedPos).subtract(context.contraption.anchor);

            if (context.contraption.getBlocks().containsKey(localPos)) {
                return true;
            }
        }

        return false;
    }

    /**
     * temporaryData is cleared even when it holds something other than a moving speaker sound.
     */
    public static void stop(MovementContext context) {
        if (context.temporaryData instanceof MovingSpeakerSoundInstance sound) {
            sound.forceStop();
        }

        context.temporaryData = null;
    }

    /**
     * The dimension is part of the key so equal positions in different dimensions stay separate.
     */
    private record SourceKey(ResourceKey<Level> dimension, BlockPos pos) {
    }
}
