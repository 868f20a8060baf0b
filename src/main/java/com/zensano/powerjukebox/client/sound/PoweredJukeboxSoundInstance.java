/*
 * A non-looping record sound anchored at the centre of a stationary powered jukebox or speaker
 * block. Each constructor sets exactly one of jukebox or speaker, while blockEntity holds the
 * source in both cases. Each tick stops the sound outright when the block is removed or has no
 * level, and fades it out when the source is no longer playing. Otherwise it eases the volume
 * toward full for a jukebox, or toward the speaker's playback volume. getVolume applies a linear
 * falloff against the configured audible radius, and getStream seeks ahead by the ticks since the
 * source's playback start so the audio lines up with it.
 */
package com.zensano.powerjukebox.client.sound;

import com.zensano.powerjukebox.blockentity.PoweredJukeboxBlockEntity;
import com.zensano.powerjukebox.blockentity.SpeakerBlockEntity;
import com.zensano.powerjukebox.config.PowerJukeboxServerConfig;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.level.block.entity.BlockEntity;

public class PoweredJukeboxSoundInstance extends AbstractTickableSoundInstance {
    /**
     * The source as a plain block entity, used for position, removal and level checks whichever
     * constructor ran.
     */
    private final BlockEntity blockEntity;
    private final PoweredJukeboxBlockEntity jukebox;
    private final SpeakerBlockEntity speaker;
    private final ResourceKey<JukeboxSong> song;
    private final long playbackSequence;
    /**
     * Set on each playing tick; volume eases toward it.
     */
    private float targetVolume = 0.0f;

    public PoweredJukeboxSoundInstance(PoweredJukeboxBlockEntity blockEntity, ResourceKey<JukeboxSong> song,
            long playbackSequence, SoundEvent soundEvent) {
        super(soundEvent, SoundSource.RECORDS, Minecraft.getInstance().level.random);
        this.blockEntity = blockEntity;
        this.jukebox = blockEntity;
        this.speaker = null;
        this.song = song;
        this.playbackSequence = playbackSequence;

        this.looping = false;
        this.delay = 0;
        // Starting silent with no engine attenuation lets tick fade the sound in and leaves
        // distance falloff to getVolume.
        this.attenuation = SoundInstance.Attenuation.NONE;
        this.volume = 0.0f;
        this.pitch = 1.0f;

        this.updatePosition();
    }

    /**
     * Differs from the jukebox constructor only in which typed field is set. isSourcePlaying and
     * getPlaybackOffsetTicks tell the two kinds apart by which field is non-null.
     */
    public PoweredJukeboxSoundInstance(SpeakerBlockEntity blockEntity, ResourceKey<JukeboxSong> song,
            long playbackSequence, SoundEvent soundEvent) {
        super(soundEvent, SoundSource.RECORDS, Minecraft.getInstance().level.random);
        this.blockEntity = blockEntity;
        this.jukebox = null;
        this.speaker = blockEntity;
        this.song = song;
        this.playbackSequence = playbackSequence;

        this.looping = false;
        this.delay = 0;
        this.attenuation = SoundInstance.Attenuation.NONE;
        this.volume = 0.0f;
        this.pitch = 1.0f;

        this.updatePosition();
    }

    private void updatePosition() {
        // The 0.5 offsets place the sound at the block's centre.
        this.x = blockEntity.getBlockPos().getX() + 0.5;
        this.y = blockEntity.getBlockPos().getY() + 0.5;
        this.z = blockEntity.getBlockPos().getZ() + 0.5;
    }

    @Override
    public float getVolume() {
        if (Minecraft.getInstance().player == null) {
            return 0f;
        }

        // Example: with a radius of 32 and a player 8 blocks away, volume 1 becomes 1 - 8/32 =
        // 0.75. At 32 blocks or more it is 0.
        float distance = (float) Math.sqrt(Minecraft.getInstance().player.distanceToSqr(x, y, z));
        float max = PowerJukeboxServerConfig.SPEAKER_AUDIBLE_RADIUS.get().floatValue();

        if (distance >= max) {
            return 0f;
        }

        return this.volume * (1.0f - distance / max);
    }

    public void tick() {
        // A removed block or a missing level stops the sound at once, skipping the fade.
        if (this.blockEntity.isRemoved()) {
            stop();
            return;
        }

        if (!this.blockEntity.hasLevel()) {
            stop();
            return;
        }

        if (!isSourcePlaying()) {
            fadeOut();
            return;
        }

        updatePosition();

        // Jukeboxes always target full volume; speakers target their own playback volume.
        this.targetVolume = speaker == null ? 1.0f : speaker.getPlaybackVolume();
        // Moves 8% of the gap per tick: from 0 toward 1 it reaches 0.08, then 0.1536.
        volume += (this.targetVolume - this.volume) * 0.08F;
    }

    @Override
    public CompletableFuture<AudioStream> getStream(SoundBufferLibrary soundBuffers, Sound sound, boolean looping) {
        long offsetTicks = getPlaybackOffsetTicks();
        return soundBuffers.getStream(sound.getPath(), looping)
                .thenApply(stream -> offsetTicks <= 0L ? stream : new SynchronizedAudioStream(stream, offsetTicks));
    }

    /**
     * Without a level there is no game time, so playback starts from the beginning. A negative
     * elapsed time is clamped to zero.
     */
    private long getPlaybackOffsetTicks() {
        if (blockEntity.getLevel() == null) {
            return 0L;
        }

        // Exactly one of the two fields is non-null, as set by the constructor used.
        long playbackStartTick = jukebox != null ? jukebox.getPlaybackStartTick() : speaker.getPlaybackStartTick();
        return Math.max(0L, blockEntity.getLevel().getGameTime() - playbackStartTick);
    }

    private boolean isSourcePlaying() {
        if (jukebox != null) {
            // A jukebox below the configured minimum RPM, or one feeding connected speakers, fades out.
            return jukebox.isPlaying() && !jukebox.hasConnectedSpeakers()
                    && jukebox.getRPM() >= PowerJukeboxServerConfig.MINIMUM_JUKEBOX_RPM.get();
        }

        // A speaker only needs to report that it is playing.
        return speaker != null && speaker.isPlaying();
    }

    /**
     * Each tick keeps 92% of the volume. From 1.0 it falls below 0.02 after about 47 ticks, and
     * then the sound stops.
     */
    private void fadeOut() {
        this.volume *= 0.92F;
        if (this.volume < 0.02F) {
            stop();
        }
    }

    public void forceStop() {
        stop();
    }

    /**
     * A new playback sequence makes even the same song a different sound.
     */
    public boolean matches(ResourceKey<JukeboxSong> song, long playbackSequence) {
        return this.song.equals(song) && this.playbackSequence == playbackSequence;
    }

    /**
     * Lets the sound start while getVolume is 0, for example beyond the radius or during the
     * fade-in.
     */
    @Override
    public boolean canStartSilent() {
        return true;
    }
}
