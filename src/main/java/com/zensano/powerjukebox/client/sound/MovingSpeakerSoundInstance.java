/*
 * A non-looping record sound that follows a speaker carried on a Create contraption. It reads its
 * state from the movement context's block-entity NBT on every tick, not from a live block entity.
 * Volume eases toward the stored PlaybackVolume and fades out when the speaker stops, its group is
 * disabled, or its contraption entity is gone. getVolume then scales that volume linearly by the
 * listener's distance against the configured audible radius. getStream seeks into the audio by the
 * ticks elapsed since the recorded start, so a sound that starts late joins mid-song.
 */
package com.zensano.powerjukebox.client.sound;

import com.zensano.powerjukebox.config.PowerJukeboxServerConfig;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;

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

public final class MovingSpeakerSoundInstance extends AbstractTickableSoundInstance {
    private final MovementContext context;
    private final ResourceKey<JukeboxSong> song;
    private final long playbackSequence;
    /**
     * Read once at construction; PlaybackStartTick takes priority, with StartTick as the fallback
     * key.
     */
    private final long playbackStartTick;
    /**
     * Set on each playing tick; volume moves 8% of the remaining gap toward it.
     */
    private float targetVolume;

    public MovingSpeakerSoundInstance(MovementContext context, ResourceKey<JukeboxSong> song, long playbackSequence,
            SoundEvent soundEvent) {
        super(soundEvent, SoundSource.RECORDS, Minecraft.getInstance().level.random);
        this.context = context;
        this.song = song;
        this.playbackSequence = playbackSequence;
        this.playbackStartTick = context.blockEntityData.contains("PlaybackStartTick")
                ? context.blockEntityData.getLong("PlaybackStartTick")
                : context.blockEntityData.getLong("StartTick");

        // Starting at volume zero lets tick fade the sound in. With Attenuation.NONE the engine
        // applies no distance falloff, which leaves that to getVolume.
        this.looping = false;
        this.delay = 0;
        this.attenuation = SoundInstance.Attenuation.NONE;
        this.volume = 0.0F;
        this.pitch = 1.0F;

        // The position must be set before the sound manager first reads it.
        this.updatePosition();
    }

    @Override
    public void tick() {
        // Any of these conditions fades out rather than cutting off. A missing GroupEnabled key
        // counts as enabled.
        if (context.position == null || context.world == null || !context.world.isClientSide
                || context.contraption.entity == null
                || context.contraption.entity.isRemoved()
                || !context.blockEntityData.getBoolean("Playing")
                || context.blockEntityData.contains("GroupEnabled") && !context.blockEntityData.getBoolean("GroupEnabled")) {
            fadeOut();
            return;
        }

        this.updatePosition();

        // Clamped to [0, 1]; an absent key means full volume.
        this.targetVolume = context.blockEntityData.contains("PlaybackVolume")
                ? Math.clamp(context.blockEntityData.getFloat("PlaybackVolume"), 0.0F, 1.0F)
                : 1.0F;
        // Example: easing from 0 toward 1 gives 0.08 after one tick, 0.1536 after two and about
        // 0.57 after ten.
        this.volume += (this.targetVolume - this.volume) * 0.08F;
    }

    @Override
    public float getVolume() {
        // Without a player nothing is audible.
        if (Minecraft.getInstance().player == null)
            return 0f;
        float distance = (float) Math.sqrt(Minecraft.getInstance().player.distanceToSqr(x, y, z));
        float max = PowerJukeboxServerConfig.SPEAKER_AUDIBLE_RADIUS.get().floatValue();

        // Example: with a radius of 64, a player 16 blocks away and volume 1, the result is 1 -
        // 16/64 = 0.75. At 64 blocks or more it is 0.
        if (distance >= max)
            return 0f;

        return volume * (1.0F - distance / max);
    }

    @Override
    public CompletableFuture<AudioStream> getStream(SoundBufferLibrary soundBuffers, Sound sound, boolean looping) {
        // Elapsed game time since the start, clamped so a start tick in the future plays from the
        // beginning.
        long offsetTicks = Math.max(0L, context.world.getGameTime() - playbackStartTick);
        return soundBuffers.getStream(sound.getPath(), looping)
                .thenApply(stream -> offsetTicks <= 0L ? stream : new SynchronizedAudioStream(stream, offsetTicks));
    }

    /**
     * Song and sequence must both match, so a restart of the same song under a new sequence counts
     * as a different sound.
     */
    public boolean matches(ResourceKey<JukeboxSong> song, long sequence) {
        return this.song.equals(song) && playbackSequence == sequence;
    }

    public void forceStop() {
        stop();
    }

    /**
     * Lets the sound start while getVolume is 0, for example beyond the radius or at the start of
     * the fade-in.
     */
    @Override
    public boolean canStartSilent() {
        return true;
    }

    private void updatePosition() {
        x = context.position.x;
        y = context.position.y;
        z = context.position.z;
    }

    /**
     * Each call keeps 92% of the volume. From 1.0 it drops below 0.02 after about 47 calls, and
     * then the sound stops.
     */
    private void fadeOut() {
        volume *= 0.92F;
        if (volume < 0.02F)
            stop();
    }
}
