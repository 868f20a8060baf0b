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
import net.minecraft.client.sounds.SoundBufferLibrary;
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
        assertTrue(early > 0 && own.getVolume() > early);
        w.tick(60);
        Minecraft.getInstance().leave();
        Minecraft.getInstance().join(w.server, w.player);
        w.tick(1);
        assertEquals(82 * 44100 / 20 * 4 + 10, readAfterSkip(sound(jp)));

        w.network.setCapacity(4);
        w.speaker(jp, on, null);
        w.speaker(jp, off, "Off");
        j.toggleSpeakerGroup("Off");
        w.tick(120);
        assertNull(find(jp));
        assertNull(find(off));
        SoundInstance s = sound(on);
        assertEquals(0.5 * falloff(s), s.getVolume(), 0.005);
        w.network.setSpeed(0);
        w.tick(1);
        assertTrue(active(s) && s.getVolume() < 0.5 * falloff(s) && s.getVolume() > 0.4 * falloff(s));
        w.tick(60);
        assertFalse(active(s));
    }

    @Test
    void falloffRadiusAndConfiguredMinimumRpm() {
        TestWorld w = new TestWorld();
        BlockPos jp = w.at(0, 0, 0);
        PowerJukeboxServerConfig.MINIMUM_JUKEBOX_RPM.set(2);
        try {
            PoweredJukeboxBlockEntity j = w.jukebox(jp, 3);
            j.setItem(0, new ItemStack(Items.MUSIC_DISC_CAT));
            w.tick(100);
            SoundInstance s = sound(jp);
            assertTrue(j.isPlaying() && s.getVolume() > 0.8);
            Minecraft.getInstance().player.setPos(s.getX() + 10, s.getY(), s.getZ());
            assertEquals(0.5, s.getVolume(), 0.01);
            PowerJukeboxServerConfig.SPEAKER_AUDIBLE_RADIUS.set(10.0);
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
        w.level.setRedstoneSignal(w.at(0, 1, 0), 15);
        w.tick(1);
        assertNotSame(first, sound(jp));
        assertFalse(active(first));
        AudioStream shortStream = new SynchronizedAudioStream(new Pcm(100), 20);
        assertEquals(0, shortStream.read(10).remaining());
    }

    private static double falloff(SoundInstance s) {
        return 1 - Math.sqrt(Minecraft.getInstance().player.distanceToSqr(s.getX(), s.getY(), s.getZ())) / 20;
    }

    private static long readAfterSkip(SoundInstance s) throws Exception {
        Pcm pcm = new Pcm(Long.MAX_VALUE);
        SoundBufferLibrary lib = new SoundBufferLibrary();
        Sound file = new Sound(s.getLocation());
        lib.put(file.getPath(), () -> pcm);
        ((PoweredJukeboxSoundInstance) s).getStream(lib, file, false).join().read(10);
        return pcm.read;
    }


    private static boolean active(SoundInstance s) {
        return Minecraft.getInstance().getSoundManager().isActive(s);
    }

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
            return new AudioFormat(44100, 16, 2, true, false);
        }

        @Override
        public ByteBuffer read(int size) {
            int n = (int) Math.min(size, length - read);
            read += n;
            return ByteBuffer.allocate(n);
        }

        @Override
        public void close() {
        }
    }
}
