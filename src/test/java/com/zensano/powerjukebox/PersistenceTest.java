/*
 * Checks that jukebox playback and speaker links survive saving and loading. reload and load
 * rebuild a block entity from its saved tag and put it in the level; other test classes call them
 * too. A loaded copy is a new object, so callers add it back to the test network before ticking.
 */
package com.zensano.powerjukebox;

import static org.junit.jupiter.api.Assertions.*;

import com.zensano.powerjukebox.blockentity.*;
import com.zensano.powerjukebox.registry.*;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.Test;

class PersistenceTest {
    /** Saves the block entity and puts the loaded copy in its place, as a chunk save and load would. */
    static <T extends BlockEntity> T reload(TestWorld w, BlockEntity be) {
        return load(w, be.getBlockPos(), be.saveWithFullMetadata(w.level.registryAccess()));
    }

    /**
     * The cast is unchecked, so a wrong target type fails only where the caller assigns the
     * result.
     */
    @SuppressWarnings("unchecked")
    static <T extends BlockEntity> T load(TestWorld w, BlockPos pos, CompoundTag tag) {
        BlockEntity loaded = BlockEntity.loadStatic(pos, w.level.getBlockState(pos), tag, w.level.registryAccess());
        w.level.setBlockEntity(loaded);
        return (T) loaded;
    }

    @Test
    void job4_saveAndLoad() {
        TestWorld w = new TestWorld();
        BlockPos pos = w.at(0, 0, 0);
        BlockPos speakerPos = w.at(20, 0, 0);
        PoweredJukeboxBlockEntity box = w.jukebox(pos, 32);
        // The marker disc lasts 400 ticks, so it is still playing after the 100 ticks run below.
        box.setItem(0, PlaybackTest.marked(400));
        SpeakerBlockEntity speaker = w.place(speakerPos, ModBlocks.SPEAKER.get());
        ItemStack connector = ModItems.SPEAKER_CONNECTOR.toStack();
        w.use(pos, connector);
        w.use(speakerPos, connector);
        w.tick(100);
        long start = box.getPlaybackStartTick();

        PoweredJukeboxBlockEntity loaded = reload(w, box);
        w.network.add(loaded);
        w.tick(1);
        // The restart after loading passes the elapsed 100 ticks as the offset, so the track
        // resumes rather than starting over.
        long elapsed = w.level.getGameTime() - start;
        assertTrue(loaded.isPlaying() && elapsed == 100);
        assertEquals("start " + List.of(speakerPos) + " " + elapsed, PlaybackTest.LOG.get(PlaybackTest.LOG.size() - 1));
        assertEquals(start, loaded.getPlaybackStartTick());
        assertEquals(elapsed, loaded.getPlaybackPositionTicks());
        assertEquals(List.of(speakerPos), loaded.getConnectedSpeakers());

        // A speaker loaded with a link its box forgot re-links once the box's chunk loads.
        CompoundTag linked = speaker.saveWithFullMetadata(w.level.registryAccess());
        loaded.removeSpeaker(speakerPos);
        ChunkPos chunk = new ChunkPos(pos);
        w.level.setChunkLoaded(chunk, false);
        SpeakerBlockEntity back = load(w, speakerPos, linked);
        // While the box's chunk is unloaded, the speaker keeps its link for three ticks instead of
        // dropping it.
        w.tick(3);
        assertEquals(pos, back.getJukeboxPos());
        assertTrue(loaded.getConnectedSpeakers().isEmpty());
        // Once the chunk loads, the box takes the speaker back and starts outputs for it.
        w.level.setChunkLoaded(chunk, true);
        w.tick(1);
        assertEquals(List.of(speakerPos), loaded.getConnectedSpeakers());
        assertTrue(PlaybackTest.LOG.get(PlaybackTest.LOG.size() - 1).startsWith("start " + List.of(speakerPos)));

        // One whose box is gone drops its link on that check.
        w.level.removeBlock(pos, false);
        SpeakerBlockEntity stale = load(w, speakerPos, linked);
        w.tick(1);
        assertNull(stale.getJukeboxPos());
    }
}
