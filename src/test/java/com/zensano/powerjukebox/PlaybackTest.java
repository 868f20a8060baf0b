/*
 * Tests playback order, timing and redstone skipping on the powered jukebox, plus the
 * DiscPlaybackAdapters registry. The MARKER adapter makes paper playable by reading a duration
 * from its custom data, and it logs each start and stop to LOG, which PersistenceTest also reads.
 * marked builds such paper. Tests tick the TestWorld and read the box's sequence, start and end
 * ticks to see when a track changed.
 */
package com.zensano.powerjukebox;

import static org.junit.jupiter.api.Assertions.*;

import com.zensano.powerjukebox.api.*;
import com.zensano.powerjukebox.blockentity.PoweredJukeboxBlockEntity;
import com.zensano.powerjukebox.config.PowerJukeboxServerConfig;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.*;
import net.minecraft.world.item.component.CustomData;

import org.junit.jupiter.api.Test;

class PlaybackTest {
    private static final ResourceLocation MARKER_ID = ResourceLocation.fromNamespaceAndPath("pjtest", "marker");
    /**
     * A marker with this duration passes supports and has a length, but startOutputs refuses it.
     */
    private static final int REFUSED = 30;
    /**
     * Shared with PersistenceTest, which compares its last entry; entries are the exact strings
     * the assertions expect.
     */
    static final List<String> LOG = new CopyOnWriteArrayList<>();

    /** Plays only paper carrying a marker; the marker is its duration, and REFUSED refuses its outputs. */
    private static final DiscPlaybackAdapter MARKER = new DiscPlaybackAdapter() {
        public ResourceLocation id() {
            return MARKER_ID;
        }

        public boolean supports(ItemStack stack) {
            return stack.has(DataComponents.CUSTOM_DATA) && stack.get(DataComponents.CUSTOM_DATA).copyTag().contains("PjMarker");
        }

        public long durationTicks(ItemStack stack, ServerLevel level) {
            // Only reached once supports has found the key; a value of 0 makes an untimed disc,
            // which the box passes over.
            return stack.get(DataComponents.CUSTOM_DATA).copyTag().getInt("PjMarker");
        }

        public boolean startOutputs(ServerLevel level, BlockPos source, List<BlockPos> outputs, ItemStack stack, long offset) {
            LOG.add("start " + outputs + " " + offset);
            // Returning false reports the outputs as refused, so the box does not play that disc.
            return durationTicks(stack, level) != REFUSED;
        }

        public void stopOutputs(ServerLevel level, BlockPos source, List<BlockPos> outputs, ItemStack stack) {
            LOG.add("stop " + outputs);
        }
    };

    static {
        // Class initialization runs this, so PersistenceTest's call to marked also registers the
        // adapter before the disc is played.
        DiscPlaybackAdapters.register(MARKER);
    }

    static ItemStack marked(int ticks) {
        ItemStack stack = new ItemStack(Items.PAPER);
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt("PjMarker", ticks));
        // The custom name is what the box reports as the song name.
        stack.set(DataComponents.CUSTOM_NAME, Component.literal("Tape"));
        return stack;
    }

    private static int length(PoweredJukeboxBlockEntity box) {
        // Looks up the song the box reports in the registry, to compare its length with the box's
        // track duration.
        return BuiltInRegistries.JUKEBOX_SONG.get(box.getCurrentSong()).lengthInTicks();
    }

    private static PoweredJukeboxBlockEntity twoDiscs(TestWorld w, float rpm) {
        PoweredJukeboxBlockEntity box = w.jukebox(w.at(0, 0, 0), rpm);
        box.setItem(0, new ItemStack(Items.MUSIC_DISC_CAT));
        box.setItem(1, new ItemStack(Items.MUSIC_DISC_MELLOHI));
        w.tick(1);
        return box;
    }

    @Test
    void job2_playback() {
        TestWorld w = new TestWorld();
        // A speed of -32 still plays.
        PoweredJukeboxBlockEntity box = twoDiscs(w, -32);
        // Plain paper has no adapter, so the box refuses it and the slot stays empty.
        box.setItem(2, new ItemStack(Items.PAPER));
        assertTrue(box.getItem(2).isEmpty());
        assertTrue(box.isPlaying());
        assertEquals(length(box), box.getTrackDurationTicks());
        long sequence = box.getPlaybackSequence();
        // Game time is set two ticks before the end. The first tick keeps the same track; the
        // second reaches the end, bumps the sequence and starts the next track at the current game
        // time.
        w.level.setGameTime(box.getPlaybackEndTick() - 2);
        w.tick(1);
        assertEquals(sequence, box.getPlaybackSequence());
        w.tick(1);
        assertEquals(sequence + 1, box.getPlaybackSequence());
        assertEquals(w.level.getGameTime(), box.getPlaybackStartTick());
        assertEquals(length(box), box.getTrackDurationTicks());

        // Either disc may be the one playing; removing it leaves the other as the current song.
        boolean cat = box.getCurrentSong() == JukeboxSongs.CAT;
        box.removeItem(cat ? 0 : 1, 1);
        w.tick(1);
        assertEquals(cat ? JukeboxSongs.MELLOHI : JukeboxSongs.CAT, box.getCurrentSong());
        // At speed 3 the box stops and at 4 it plays again, matching the default minimum of 4
        // listed in SettingsTest.
        w.network.setSpeed(3);
        w.tick(1);
        assertFalse(box.isPlaying());
        w.network.setSpeed(4);
        w.tick(1);
        assertTrue(box.isPlaying());
        box.clearContent();
        w.tick(1);
        assertFalse(box.isPlaying());
        // With no disc left, the box shows "-" as its song name.
        assertEquals("-", box.getCurrentSongName());
    }

    @Test
    void job3_redstoneSkip() {
        TestWorld w = new TestWorld();
        PoweredJukeboxBlockEntity box = twoDiscs(w, 32);
        BlockPos lever = w.at(0, 1, 0);
        long sequence = box.getPlaybackSequence();
        // The same high signal set twice skips only once, because a skip needs the signal to rise
        // from low.
        w.level.setRedstoneSignal(lever, 15);
        w.level.setRedstoneSignal(lever, 15);
        w.tick(1);
        assertEquals(sequence + 1, box.getPlaybackSequence());
        w.level.setRedstoneSignal(lever, 0);
        // Dropping then raising the signal skips at once, without a tick.
        w.level.setRedstoneSignal(lever, 15);
        assertEquals(sequence + 2, box.getPlaybackSequence());
        // Held through a save and load, the signal is still not a new one.
        box = PersistenceTest.reload(w, box);
        w.network.add(box);
        w.tick(1);
        w.level.setRedstoneSignal(lever, 15);
        assertEquals(sequence + 2, box.getPlaybackSequence());
        w.level.setRedstoneSignal(lever, 0);
        // At speed 0 the box is stopped, and a rising signal then does not skip.
        w.network.setSpeed(0);
        w.tick(1);
        w.level.setRedstoneSignal(lever, 15);
        assertFalse(box.isPlaying());
        assertEquals(sequence + 2, box.getPlaybackSequence());
    }

    @Test
    void adapters_lookupGateDurationAndOutputs() {
        ItemStack disc = new ItemStack(Items.MUSIC_DISC_CAT);
        ResourceLocation vanilla = ResourceLocation.fromNamespaceAndPath("powerjukebox", "vanilla");
        // Vanilla discs resolve to the built-in adapter powerjukebox:vanilla. Lookups by an
        // unknown id, plain paper and an empty stack find nothing.
        assertEquals(vanilla, DiscPlaybackAdapters.find(disc).orElseThrow().id());
        assertTrue(DiscPlaybackAdapters.byId(vanilla).isPresent());
        assertTrue(DiscPlaybackAdapters.byId(ResourceLocation.fromNamespaceAndPath("powerjukebox", "unknown")).isEmpty());
        assertFalse(DiscPlaybackAdapters.canPlay(new ItemStack(Items.PAPER)) || DiscPlaybackAdapters.canPlay(ItemStack.EMPTY));
        assertSame(MARKER, DiscPlaybackAdapters.find(marked(40)).orElseThrow());
        assertSame(MARKER, DiscPlaybackAdapters.byId(MARKER_ID).orElseThrow());

        TestWorld w = new TestWorld();
        PoweredJukeboxBlockEntity box = w.jukebox(w.at(0, 0, 0), 32);
        // With the dynamic adapter switch off, the marker adapter is hidden from find and byId and
        // the box refuses marker paper. Vanilla discs stay playable.
        PowerJukeboxServerConfig.DYNAMIC_ADAPTER_API_ENABLED.set(false);
        try {
            assertTrue(DiscPlaybackAdapters.find(marked(40)).isEmpty() && DiscPlaybackAdapters.byId(MARKER_ID).isEmpty());
            box.setItem(0, marked(40));
            assertTrue(box.getItem(0).isEmpty());
            assertTrue(DiscPlaybackAdapters.canPlay(disc));
        } finally {
            PowerJukeboxServerConfig.DYNAMIC_ADAPTER_API_ENABLED.set(true);
        }

        // Untimed and refused discs are passed over; the timed one plays on the box itself.
        box.setItem(0, marked(0));
        // Slot 0 holds an untimed marker and slot 1 one that startOutputs refuses.
        box.setItem(1, marked(REFUSED));
        w.tick(2);
        assertFalse(box.isPlaying());
        LOG.clear();
        box.setItem(2, marked(40));
        w.tick(1);
        assertTrue(box.isPlaying());
        assertEquals(40, box.getTrackDurationTicks());
        assertEquals("Tape", box.getCurrentSongName());
        // With no speakers linked, the only output is the box's own position, and the first start
        // is at offset 0.
        String outputs = List.of(w.at(0, 0, 0)).toString();
        assertEquals("start " + outputs + " 0", LOG.get(LOG.size() - 1));
        // Over eight 40-tick spans the box never stops. Each time the track ends, it comes back to
        // the 40-tick disc rather than halting on the other two, and a stop is logged along the
        // way.
        for (int track = 0; track < 8; track++) {
            w.tick(40);
            assertTrue(box.isPlaying());
        }
        assertTrue(LOG.contains("stop " + outputs));
    }
}
