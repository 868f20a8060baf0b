// Stand-in for Music Disc Maker's ClientPlaybackManager: one sound per position, started and stopped by its payloads.
package com.kuronami.musicdiscmaker.client.audio;

import com.kuronami.musicdiscmaker.component.CustomTrackData;
import com.kuronami.musicdiscmaker.network.PlayDiscPayload;
import com.kuronami.musicdiscmaker.network.StopDiscPayload;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public final class ClientPlaybackManager {
    private static final ClientPlaybackManager INSTANCE = new ClientPlaybackManager();
    // Read by reflection from the Power Jukebox bridge.
    private final Map<BlockPos, SoundInstance> active = new HashMap<>();

    private ClientPlaybackManager() {
    }

    public static ClientPlaybackManager get() {
        return INSTANCE;
    }

    public void handle(PlayDiscPayload payload) {
        stop(payload.pos());
        TrackSound sound = new TrackSound(payload.pos(), payload.track(), payload.offsetMs());
        active.put(payload.pos(), sound);
        Minecraft.getInstance().getSoundManager().play(sound);
    }

    public void handle(StopDiscPayload payload) {
        stop(payload.pos());
    }

    private void stop(BlockPos pos) {
        if (active.remove(pos) instanceof TrackSound sound) {
            sound.halt();
        }
    }

    public static final class TrackSound extends AbstractTickableSoundInstance {
        public final CustomTrackData track;
        public final long offsetMs;
        private float trackVolume = 1.0F;

        TrackSound(BlockPos pos, CustomTrackData track, long offsetMs) {
            super(SoundEvent.createVariableRangeEvent(
                    ResourceLocation.fromNamespaceAndPath("music_disc_maker", "track/" + track.trackId().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9/._-]", "_"))),
                    SoundSource.RECORDS, RandomSource.create());
            this.track = track;
            this.offsetMs = offsetMs;
            this.x = pos.getX() + 0.5;
            this.y = pos.getY() + 0.5;
            this.z = pos.getZ() + 0.5;
        }

        @Override
        public float getVolume() {
            return trackVolume;
        }

        @Override
        public void tick() {
        }

        void halt() {
            stop();
        }
    }
}
