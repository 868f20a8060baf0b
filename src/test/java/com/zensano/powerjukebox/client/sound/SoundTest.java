/*
 * Plays discs through TestWorld and inspects the client sound manager. The first test checks that
 * the jukebox's own sound fades in. It then swaps in a counting silent stream to measure how far a
 * speaker's stream skips, and checks that at most one sound plays at each position while a speaker
 * group is toggled. The second test checks distance falloff, the audible radius and the configured
 * minimum speed. The third checks that a redstone signal replaces the sound and that a stream
 * shorter than its skip reads empty.
 */
package com.zensano.powerjukebox.client.sound;

import static org.junit.jupiter.api.Assertions.*;

import com.zensano.powerjukebox.TestWorld;
import com.zensano.powerjukebox.blockentity.PoweredJukeboxBlockEntity;
import com.zensano.powerjukebox.config.PowerJukeboxServerConfig;

import java.nio.ByteBuffer;
import java.util.List;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class SoundTest {
    @Test
    void job12_soundOnTheClient() throws Exception {
        TestWorld w = new TestWorld();
        BlockPos jp = w.at(0, 0, 0), on = w.at(8, 0, 0), off = w.at(6, 0, 0);
        PoweredJukeboxBlockEntity j = w.jukebox(jp, 64);
        j.setItem(0, new ItemStack(Items.MUSIC_DISC_CAT));
        w.tick(2);
        SoundInstance own = sound(jp);
        float early = own.getVolume();
        w.tick(20);
        // The volume grows between tick 2 and tick 22, so the sound fades in.
        assertTrue(early > 0 && own.getVolume() > early);
        w.tick(60);
        Minecraft.getInstance().leave();
        // After leaving and rejoining, the jukebox's sound must be found again once the next tick
        // has run.
        Minecraft.getInstance().join(w.server, w.player);
        w.tick(1);
        Pcm pcm = new Pcm(Long.MAX_VALUE);
        // Pcm never runs out, and it is stored under the path of the jukebox's sound, so later
        // opens of that sound read from it and count bytes.
        Minecraft.getInstance().getSoundManager().getSoundBuffers().put(new Sound(sound(jp).getLocation()).getPath(), () -> pcm);

        w.tick(17);
        w.network.setCapacity(4);
        w.speaker(jp, on, null);
        w.speaker(jp, off, "Off");
        // The group starts enabled, so this toggle turns Off's speaker off.
        j.toggleSpeakerGroup("Off");
        w.tick(1);
        // The speaker's sound starts 100 ticks into the track; the stream the engine opened skips them.
        Minecraft.getInstance().getSoundManager().getOpenedStream(sound(on)).join().read(10);
        // 44100 / 20 = 2205 frames per tick, times 100 ticks = 220500 frames, times 4 bytes per
        // 16-bit stereo frame = 882000 bytes skipped, plus the 10 read.
        assertEquals(100 * 44100 / 20 * 4 + 10, pcm.read);
        w.tick(120);
        // By now the jukebox itself plays nothing and only the enabled speaker sounds.
        assertNull(find(jp));
        assertNull(find(off));
        SoundInstance s = sound(on);
        // The speaker plays at half the distance falloff.
        assertEquals(0.5 * falloff(s), s.getVolume(), 0.005);

        // Switched on, then off and on again 10 ticks later: one sound at each speaker at every tick.
        j.toggleSpeakerGroup("Off");
        w.tick(60);
        // Off is on at the loop's start; tick 0 turns it off and tick 10 on again, so it ends on.
        for (int tick = 0; tick < 60; tick++) {
            if (tick == 0 || tick == 10) {
                j.toggleSpeakerGroup("Off");
            }
            w.tick(1);
            // find fails whenever two sounds share a position.
            find(on);
            find(off);
        }
        // The same sound instance lasts through all the toggles of the other group.
        assertSame(s, sound(on));
        assertNotNull(find(off));
    }

    @Test
    void falloffRadiusAndConfiguredMinimumRpm() {
        TestWorld w = new TestWorld();
        BlockPos jp = w.at(0, 0, 0);
        // With the minimum at 2, a jukebox turning at 3 rpm may play; the finally restores 4.
        PowerJukeboxServerConfig.MINIMUM_JUKEBOX_RPM.set(2);
        try {
            PoweredJukeboxBlockEntity j = w.jukebox(jp, 3);
            j.setItem(0, new ItemStack(Items.MUSIC_DISC_CAT));
            w.tick(100);
            SoundInstance s = sound(jp);
            assertTrue(j.isPlaying() && s.getVolume() > 0.8);
            Minecraft.getInstance().player.setPos(s.getX() + 10, s.getY(), s.getZ());
            // Volume is worked out on read, without a tick: 10 blocks out of a 20-block radius
            // gives 1 - 10 / 20 = 0.5.
            assertEquals(0.5, s.getVolume(), 0.01);
            PowerJukeboxServerConfig.SPEAKER_AUDIBLE_RADIUS.set(10.0);
            // With the radius cut to 10, a listener 10 blocks away hears nothing.
            assertEquals(0F, s.getVolume());
        } finally {
            PowerJukeboxServerConfig.MINIMUM_JUKEBOX_RPM.set(4);
            PowerJukeboxServerConfig.SPEAKER_AUDIBLE_RADIUS.set(20.0);
        }
    }

    @Test
    void newSequenceRestartsAndShortStreamEndsSkip() throws Exception {
        TestWorld w = new TestWorld();
        BlockPos jp = w.at(0, 0, 0);
        w.jukebox(jp, 64).setItem(0, new ItemStack(Items.MUSIC_DISC_CAT));
        w.tick(2);
        SoundInstance first = sound(jp);
        // A signal on the block above starts a new sequence; the next tick must replace the sound
        // and stop the old one.
        w.level.setRedstoneSignal(w.at(0, 1, 0), 15);
        w.tick(1);
        assertNotSame(first, sound(jp));
        assertFalse(active(first));
        AudioStream shortStream = new SynchronizedAudioStream(new Pcm(100), 20);
        // The 100-byte stream ends before the skip is done, so the first read comes back empty
        // instead of failing.
        assertEquals(0, shortStream.read(10).remaining());
    }

    private static double falloff(SoundInstance s) {
        // The fixed 20 is the audible radius restored by the falloff test; at 10 blocks this gives
        // 0.5.
        return 1 - Math.sqrt(Minecraft.getInstance().player.distanceToSqr(s.getX(), s.getY(), s.getZ())) / 20;
    }

    private static boolean active(SoundInstance s) {
        return Minecraft.getInstance().getSoundManager().isActive(s);
    }

    /**
     * Matches sounds centred exactly on the block and asserts there is at most one, so every call
     * also checks the one-sound-per-position rule.
     */
    private static SoundInstance find(BlockPos pos) {
        Vec3 c = Vec3.atCenterOf(pos);
        List<SoundInstance> at = Minecraft.getInstance().getSoundManager().getActiveSounds().stream()
                .filter(s -> new Vec3(s.getX(), s.getY(), s.getZ()).equals(c)).toList();
        assertTrue(at.size() <= 1);
        return at.isEmpty() ? null : at.get(0);
    }

    private static SoundInstance sound(BlockPos pos) {
        SoundInstance s = find(pos);
        assertInstanceOf(PoweredJukeboxSoundInstance.class, s);
        return s;
    }

    /** 16-bit stereo 44.1 kHz silence of the given length, counting the bytes read. */
    private static final class Pcm implements AudioStream {
        private final long length;
        long read;

        Pcm(long length) {
            this.length = length;
        }

        @Override
        public AudioFormat getFormat() {
            // 44100 Hz, 16 bits, 2 channels, signed, little-endian: 4 bytes per frame.
            return new AudioFormat(44100, 16, 2, true, false);
        }

        @Override
        public ByteBuffer read(int size) {
            // Gives the smaller of the request and what is left; allocate returns zeroed bytes
            // (silence), and once length is reached every read is empty.
            int n = (int) Math.min(size, length - read);
            read += n;
            return ByteBuffer.allocate(n);
        }

        @Override
        public void close() {
        }
    }
}
