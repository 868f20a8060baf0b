/*
 * Plays custom tracks from the Music Disc Maker mod through a jukebox's speaker outputs by
 * building that mod's play and stop network payloads through reflection, so the mod is only needed
 * at runtime. supports and durationTicks read the track component off the item stack. startOutputs
 * stores an ActivePlayback in the static ACTIVE map, keyed by dimension and source position, and
 * sends each player watching an output chunk a play payload aimed at the output nearest them. The
 * static event handlers keep that map current: a chunk watch sends late arrivals the track at the
 * elapsed offset, dimension changes and logouts drop listeners, and server stop clears it.
 * stopOutputs removes the entry and sends each recorded, still-online listener a stop payload for
 * the output it was sent.
 */
package com.zensano.powerjukebox.compat;

import com.zensano.powerjukebox.PowerJukeboxMod;
import com.zensano.powerjukebox.api.DiscPlaybackAdapter;
import com.zensano.powerjukebox.config.PowerJukeboxServerConfig;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Optional Music Disc Maker playback adapter that reaches its API through reflection. */
public final class MusicDiscMakerAdapter implements DiscPlaybackAdapter {
    /**
     * Used both for the mod-loaded checks and as the namespace of the track data component.
     */
    private static final String MOD_ID = "music_disc_maker";
    private static final ResourceLocation ID =
            ResourceLocation.fromNamespaceAndPath("powerjukebox", "music_disc_maker");
    /**
     * Registry id of the Music Disc Maker component that holds the track; it is looked up on every
     * trackData call.
     */
    private static final ResourceLocation TRACK_COMPONENT =
            ResourceLocation.fromNamespaceAndPath(MOD_ID, "custom_track");
    /**
     * Keyed by dimension plus source position, so starting again from the same source replaces the
     * earlier entry. Entries leave through stopOutputs, through onChunkWatch once finished, or
     * through onServerStopping.
     */
    private static final Map<PlaybackKey, ActivePlayback> ACTIVE = new HashMap<>();
    /**
     * Cached payload constructors, or null until resolved or after a failed lookup.
     */
    private static Reflection reflection;
    /**
     * Latches after the first failed lookup so later calls neither retry nor log the error again.
     */
    private static boolean reflectionFailed;

    @Override
    public ResourceLocation id() {
        return ID;
    }

    @Override
    public boolean supports(ItemStack stack) {
        // When the config flag is off or the mod is absent, this returns before the component
        // registry is touched.
        if (!PowerJukeboxServerConfig.MUSIC_DISC_MAKER_ENABLED.get() || !ModList.get().isLoaded(MOD_ID)) {
            return false;
        }
        Object track = trackData(stack);
        if (track == null) {
            return false;
        }
        try {
            // A non-null component can still hold no track; isEmpty is called reflectively on the
            // mod's own type.
            return !(boolean) track.getClass().getMethod("isEmpty").invoke(track);
        } catch (ReflectiveOperationException exception) {
            PowerJukeboxMod.LOGGER.error("Could not inspect Music Disc Maker track data", exception);
            return false;
        }
    }

    @Override
    public long durationTicks(ItemStack stack, ServerLevel level) {
        Object track = trackData(stack);
        if (track == null) {
            return 0L;
        }
        try {
            long milliseconds = ((Number) track.getClass().getMethod("durationMs").invoke(track)).longValue();
            // Milliseconds become ticks at 50 ms per tick, rounding up: 1001 ms gives (1001 + 49)
            // / 50 = 21 ticks, while 0 ms gives 0 and is lifted to 1.
            return Math.max(1L, (milliseconds + 49L) / 50L);
        } catch (ReflectiveOperationException exception) {
            PowerJukeboxMod.LOGGER.error("Could not read Music Disc Maker track duration", exception);
            return 0L;
        }
    }

    @Override
    public boolean startOutputs(ServerLevel level, BlockPos source, List<BlockPos> outputs,
            ItemStack stack, long offset) {
        Object track = trackData(stack);
        Reflection access = reflection();
        if (track == null || access == null) {
            return false;
        }
        // The key holds an immutable copy, so later changes to a mutable source position cannot
        // alter the stored key.
        PlaybackKey key = new PlaybackKey(level.dimension(), source.immutable());
        try {
            // Tick offset to milliseconds, with negatives clamped to zero: 40 ticks gives 2000 ms.
            long offsetMs = Math.max(0L, offset) * 50L;
            // The start time is moved back by the offset, so now minus startMillis is the track
            // position at any later moment. The outputs are snapshotted with List.copyOf.
            ActivePlayback playback = new ActivePlayback(track, List.copyOf(outputs),
                    System.currentTimeMillis() - offsetMs, new HashMap<>());
            ACTIVE.put(key, playback);
            // A set, so a player watching several output chunks is collected once and gets one
            // payload.
            Set<ServerPlayer> listeners = new LinkedHashSet<>();
            for (BlockPos output : outputs) {
                // Gathers every player whose view includes the output's chunk.
                listeners.addAll(level.getChunkSource().chunkMap.getPlayers(new ChunkPos(output), false));
            }
            for (ServerPlayer player : listeners) {
                // The player hears the output nearest them, which need not be in the chunk that
                // made them a listener.
                BlockPos nearest = closestOutput(player, playback.outputs());
                if (nearest != null) {
                    sendPlayback(player, playback, nearest, offsetMs, access);
                }
            }
            return true;
        } catch (ReflectiveOperationException exception) {
            // The entry is removed so that later chunk watches do not resend a playback that
            // failed to start.
            ACTIVE.remove(key);
            PowerJukeboxMod.LOGGER.error("Could not start Music Disc Maker playback", exception);
            return false;
        }
    }

    @Override
    public void stopOutputs(ServerLevel level, BlockPos source, List<BlockPos> outputs, ItemStack stack) {
        Reflection access = reflection();
        if (access == null) {
            return;
        }
        // BlockPos equality compares coordinates, so the key matches even when source is a mutable
        // position.
        ActivePlayback playback = ACTIVE.remove(new PlaybackKey(level.dimension(), source));
        if (playback == null) {
            return;
        }
        try {
            // Only players recorded by sendPlayback are stopped; those removed by removeListener
            // get nothing.
            for (Map.Entry<UUID, BlockPos> entry : playback.listeners().entrySet()) {
                // Players who are no longer online come back null and are skipped.
                var player = level.getServer().getPlayerList().getPlayer(entry.getKey());
                if (player != null) {
                    CustomPacketPayload payload =
                            (CustomPacketPayload) access.stopPayload().newInstance(entry.getValue());
                    PacketDistributor.sendToPlayer(player, payload);
                }
            }
        } catch (ReflectiveOperationException exception) {
            PowerJukeboxMod.LOGGER.error("Could not stop Music Disc Maker playback", exception);
        }
    }

    /**
     * Fires when a player begins watching a chunk. It does nothing unless the mod is loaded and
     * the reflective API was resolved.
     */
    public static void onChunkWatch(ChunkWatchEvent.Watch event) {
        if (!ModList.get().isLoaded(MOD_ID) || !initializeReflection()) {
            return;
        }
        ServerPlayer player = event.getPlayer();
        long now = System.currentTimeMillis();
        // The loop iterates over a copy because finished entries are removed inside it.
        for (Map.Entry<PlaybackKey, ActivePlayback> active : List.copyOf(ACTIVE.entrySet())) {
            PlaybackKey key = active.getKey();
            ActivePlayback playback = active.getValue();
            // Skips playbacks in other dimensions and players who were already sent this playback.
            if (!key.dimension().equals(event.getLevel().dimension())
                    || playback.listeners().containsKey(player.getUUID())) {
                continue;
            }
            // Finished playbacks are pruned here, lazily, when a watch event reaches them.
            if (isFinished(playback, now)) {
                ACTIVE.remove(key);
                continue;
            }
            // Picks the first output lying in the newly watched chunk, not the nearest one as
            // startOutputs does.
            BlockPos output = playback.outputs().stream()
                    .filter(pos -> new ChunkPos(pos).equals(event.getPos()))
                    .findFirst()
                    .orElse(null);
            if (output == null) {
                continue;
            }
            try {
                // The offset is the elapsed time including any start offset: a track started 5000
                // ms ago at offset 2000 ms has startMillis 7000 ms back, so it resumes at 7000.
                // reflection is non-null because initializeReflection succeeded above.
                sendPlayback(player, playback, output, now - playback.startMillis(), reflection);
            } catch (ReflectiveOperationException exception) {
                PowerJukeboxMod.LOGGER.error("Could not synchronize Music Disc Maker playback", exception);
            }
        }
    }

    public static void onServerStopping(ServerStoppingEvent event) {
        // Drops all state without sending any stop payloads.
        ACTIVE.clear();
    }

    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        removeListener(event.getEntity().getUUID());
    }

    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        removeListener(event.getEntity().getUUID());
    }

    /**
     * Removes the player from every playback's listeners, so a later chunk watch sends them the
     * track afresh.
     */
    private static void removeListener(UUID playerId) {
        ACTIVE.values().forEach(playback -> playback.listeners().remove(playerId));
    }

    private static void sendPlayback(ServerPlayer player, ActivePlayback playback, BlockPos output,
            long offset, Reflection access) throws ReflectiveOperationException {
        // The play constructor takes output position, track data and offset in milliseconds, in
        // that order, matching the signature resolved in initializeReflection.
        CustomPacketPayload payload = (CustomPacketPayload) access.playPayload()
                .newInstance(output, playback.track(), Math.max(0L, offset));
        PacketDistributor.sendToPlayer(player, payload);
        // The listener is recorded only after the send, with the output it was sent, so
        // stopOutputs targets the same position.
        playback.listeners().put(player.getUUID(), output.immutable());
    }

    private static BlockPos closestOutput(ServerPlayer player, List<BlockPos> outputs) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos output : outputs) {
            // Squared distance to the block centre is enough for comparison. The strict less-than
            // keeps the earlier output on ties, and an empty list returns null.
            double distance = player.distanceToSqr(output.getX() + 0.5D, output.getY() + 0.5D,
                    output.getZ() + 0.5D);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = output;
            }
        }
        return best;
    }

    private static boolean isFinished(ActivePlayback playback, long now) {
        try {
            long duration = ((Number) playback.track().getClass().getMethod("durationMs")
                    .invoke(playback.track())).longValue();
            // A duration of zero or less never counts as finished, and neither does a reflection
            // failure, so such entries stay until stopped or the server stops.
            return duration > 0L && now - playback.startMillis() >= duration;
        } catch (ReflectiveOperationException exception) {
            return false;
        }
    }

    private static Object trackData(ItemStack stack) {
        DataComponentType<?> type =
                BuiltInRegistries.DATA_COMPONENT_TYPE.get(TRACK_COMPONENT);
        // Yields null when the component type is not registered, for example when the mod is
        // absent.
        return type == null ? null : stack.get(type);
    }

    private static Reflection reflection() {
        initializeReflection();
        return reflection;
    }

    private static boolean initializeReflection() {
        // After one attempt, the cached outcome is returned either way.
        if (reflection != null || reflectionFailed) {
            return reflection != null;
        }
        try {
            Class<?> trackClass = Class.forName("com.kuronami.musicdiscmaker.component.CustomTrackData");
            Class<?> playClass = Class.forName("com.kuronami.musicdiscmaker.network.PlayDiscPayload");
            Class<?> stopClass = Class.forName("com.kuronami.musicdiscmaker.network.StopDiscPayload");
            // The constructor signatures must match exactly. Any missing class or constructor
            // marks the whole API as incompatible.
            Constructor<?> play = playClass.getConstructor(BlockPos.class, trackClass, long.class);
            Constructor<?> stop = stopClass.getConstructor(BlockPos.class);
            reflection = new Reflection(play, stop);
        } catch (ReflectiveOperationException exception) {
            reflectionFailed = true;
            PowerJukeboxMod.LOGGER.error("Music Disc Maker is installed but its playback API is incompatible",
                    exception);
        }
        return reflection != null;
    }

    private record Reflection(Constructor<?> playPayload, Constructor<?> stopPayload) {
    }

    private record PlaybackKey(ResourceKey<Level> dimension, BlockPos sourcePos) {
    }

    /**
     * listeners is a mutable map from player UUID to the output position each player was sent.
     */
    private record ActivePlayback(Object track, List<BlockPos> outputs, long startMillis,
            Map<UUID, BlockPos> listeners) {
    }
}
