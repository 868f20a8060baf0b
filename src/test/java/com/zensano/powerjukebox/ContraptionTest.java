/*
 * Checks how the jukebox, speaker and expander behave while carried on Create contraptions and
 * when set down again. Hand-built Contraption and MovementContext objects are fed to each block's
 * registered MovementBehaviour. tick drives sounds on the client, and stopMoving rewrites the
 * saved block data so stored link positions follow the move. The contraption helper fixes the
 * offset from anchor to new position, and context builds every block's context at that new anchor
 * centre.
 */
package com.zensano.powerjukebox;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import com.zensano.powerjukebox.blockentity.PoweredJukeboxBlockEntity;
import com.zensano.powerjukebox.blockentity.SpeakerBlockEntity;
import com.zensano.powerjukebox.client.sound.MovingSpeakerSoundInstance;
import com.zensano.powerjukebox.client.sound.PoweredJukeboxSoundInstance;
import com.zensano.powerjukebox.registry.ModBlocks;
import com.zensano.powerjukebox.registry.ModItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class ContraptionTest {
    @Test
    void job16_contraptions() {
        TestWorld w = new TestWorld();
        BlockPos jp = w.at(0, 0, 0), sp = w.at(4, 0, 0);
        w.jukebox(jp, 64).setItem(0, new ItemStack(Items.MUSIC_DISC_CAT));
        w.speaker(jp, sp, null);
        w.tick(2);
        // The speaker's saved data is what a contraption carries once the block has left the
        // world.
        CompoundTag speakerData = w.level.getBlockEntity(sp).saveWithFullMetadata(w.level.registryAccess());
        w.level.removeBlock(sp, false);
        w.tick(2);
        assertEquals(1, sounds(PoweredJukeboxSoundInstance.class));
        Level client = Minecraft.getInstance().level;
        // A client-side contraption that lifts the speaker 3 blocks up.
        Contraption carried = contraption(client, sp, sp.offset(0, 3, 0));
        MovementContext speaker = context(client, carried, ModBlocks.SPEAKER.get(), speakerData);
        // Sixty behaviour ticks, each paired with a world tick.
        for (int i = 0; i < 60; i++) {
            behaviour(ModBlocks.SPEAKER.get()).tick(speaker);
            w.tick(1);
        }
        SoundInstance moving = (SoundInstance) speaker.temporaryData;
        assertTrue(Minecraft.getInstance().getSoundManager().isActive(moving));
        assertEquals("music_disc.cat", moving.getLocation().getPath());
        // The moving sound sits at the context position, the centre of sp raised 3 blocks.
        assertEquals(speaker.position, new Vec3(moving.getX(), moving.getY(), moving.getZ()));
        // While the carried speaker plays, no jukebox sound instance is active; three ticks
        // without behaviour ticks bring one back.
        assertEquals(0, sounds(PoweredJukeboxSoundInstance.class));
        w.tick(3);
        assertEquals(1, sounds(PoweredJukeboxSoundInstance.class));
        // stopMoving must end the moving sound within one tick.
        behaviour(ModBlocks.SPEAKER.get()).stopMoving(speaker);
        w.tick(1);
        assertEquals(0, sounds(MovingSpeakerSoundInstance.class));

        PoweredJukeboxBlockEntity j = (PoweredJukeboxBlockEntity) w.level.getBlockEntity(jp);
        BlockPos sp2 = w.at(0, 0, 4);
        w.speaker(jp, sp2, null);
        w.tick(1);
        CompoundTag jukeboxData = j.saveWithFullMetadata(w.level.registryAccess());
        // A contraption holding only the jukebox, not moved.
        Contraption alone = contraption(client, jp, jp);
        MovementContext jukebox = context(client, alone, ModBlocks.POWERED_JUKEBOX.get(), jukeboxData);
        behaviour(ModBlocks.POWERED_JUKEBOX.get()).tick(jukebox);
        // On its own, the carried jukebox plays through a moving sound kept in temporaryData.
        assertInstanceOf(MovingSpeakerSoundInstance.class, jukebox.temporaryData);
        // Adding sp2 at offset (0, 0, 4) puts its linked speaker aboard, and the next tick clears
        // temporaryData.
        alone.getBlocks().put(sp2.subtract(jp), null);
        behaviour(ModBlocks.POWERED_JUKEBOX.get()).tick(jukebox);
        assertNull(jukebox.temporaryData);

        // Carried 12 blocks north with its speaker and placed as Create does: the block, then its data.
        BlockPos to = jp.offset(0, 0, -12), sp3 = sp2.offset(0, 0, -12);
        Contraption carried2 = contraption(w.level, jp, to);
        carried2.getBlocks().put(sp2.subtract(jp), null);
        CompoundTag speaker2Data = data(w, sp2);
        jukeboxData = data(w, jp);
        w.level.removeBlock(sp2, false);
        w.level.removeBlock(jp, false);
        // stopMoving runs on both saved tags before the blocks are set and loaded, so each tag
        // already holds positions shifted by (0, 0, -12) when loadWithComponents reads it.
        for (MovementContext placed : List.of(context(w.level, carried2, ModBlocks.POWERED_JUKEBOX.get(), jukeboxData),
                context(w.level, carried2, ModBlocks.SPEAKER.get(), speaker2Data))) {
            behaviour(placed.state.getBlock()).stopMoving(placed);
        }
        w.level.setBlock(to, ModBlocks.POWERED_JUKEBOX.get().defaultBlockState(), Block.UPDATE_ALL);
        w.level.getBlockEntity(to).loadWithComponents(jukeboxData, w.level.registryAccess());
        w.level.setBlock(sp3, ModBlocks.SPEAKER.get().defaultBlockState(), Block.UPDATE_ALL);
        w.level.getBlockEntity(sp3).loadWithComponents(speaker2Data, w.level.registryAccess());
        w.network.add((PoweredJukeboxBlockEntity) w.level.getBlockEntity(to));
        w.tick(2);
        // The jukebox at jp + (0, 0, -12) and the speaker at jp + (0, 0, -8) must both play after
        // relocation.
        assertTrue(((PoweredJukeboxBlockEntity) w.level.getBlockEntity(to)).isPlaying());
        assertTrue(((SpeakerBlockEntity) w.level.getBlockEntity(sp3)).isPlaying());
    }

    @Test
    void stopMovingRelocatesCarriedLinksOnly() {
        TestWorld w = new TestWorld();
        BlockPos jp = w.at(0, 0, 0), e1 = w.at(2, 0, 0), e2 = w.at(3, 0, 0), sp = w.at(4, 0, 0), fixed = w.at(0, 0, 6);
        w.jukebox(jp, 64);
        w.place(e1, ModBlocks.SIGNAL_EXPANDER.get());
        w.place(e2, ModBlocks.SIGNAL_EXPANDER.get());
        w.place(sp, ModBlocks.SPEAKER.get());
        ItemStack c = ModItems.SPEAKER_CONNECTOR.toStack();
        // Using the connector on each in turn chains jp -> e1 -> e2 -> sp; fixed is linked
        // directly and is not carried.
        for (BlockPos pos : new BlockPos[] {jp, e1, e2, sp}) {
            w.use(pos, c);
        }
        w.speaker(jp, fixed, null);
        BlockPos to = jp.offset(0, 10, 0);
        Contraption moved = contraption(w.level, jp, to);
        moved.getBlocks().put(e1.subtract(jp), null);
        moved.getBlocks().put(e2.subtract(jp), null);
        moved.getBlocks().put(sp.subtract(jp), null);
        // stopMoving edits these tags in place, so the assertions below read the same objects.
        CompoundTag j = data(w, jp), e = data(w, e2), s = data(w, sp);
        behaviour(ModBlocks.POWERED_JUKEBOX.get()).stopMoving(context(w.level, moved, ModBlocks.POWERED_JUKEBOX.get(), j));
        behaviour(ModBlocks.SIGNAL_EXPANDER.get()).stopMoving(context(w.level, moved, ModBlocks.SIGNAL_EXPANDER.get(), e));
        behaviour(ModBlocks.SPEAKER.get()).stopMoving(context(w.level, moved, ModBlocks.SPEAKER.get(), s));
        // Carried positions move up 10 with the anchor, so sp becomes sp.offset(0, 10, 0), while
        // fixed, outside the contraption, keeps its value; array order follows link order.
        assertArrayEquals(new long[] {sp.offset(0, 10, 0).asLong(), fixed.asLong()}, j.getLongArray("ConnectedSpeakers"));
        assertArrayEquals(new long[] {e2.offset(0, 10, 0).asLong()}, j.getLongArray("SpeakerSignalExpanders"));
        assertArrayEquals(new long[] {e1.offset(0, 10, 0).asLong()}, j.getLongArray("ParentSignalExpanders"));
        // Group entries are keyed by the decimal string of the packed position, so the key must be
        // rewritten as well.
        assertTrue(j.getCompound("SpeakerGroups").contains(Long.toString(sp.offset(0, 10, 0).asLong())));
        assertTrue(j.getCompound("SpeakerGroups").contains(Long.toString(fixed.asLong())));
        assertEquals(to.asLong(), e.getLong("JukeboxPos"));
        assertEquals(e1.offset(0, 10, 0).asLong(), e.getLong("UpstreamExpanderPos"));
        assertEquals(to.asLong(), s.getLong("JukeboxPos"));
        assertEquals(e2.offset(0, 10, 0).asLong(), s.getLong("SignalExpanderPos"));
    }

    private static CompoundTag data(TestWorld w, BlockPos pos) {
        return w.level.getBlockEntity(pos).saveWithFullMetadata(w.level.registryAccess());
    }


    /** A contraption anchored at the given block, carried so that the anchor now sits at {@code to}. */
    private static Contraption contraption(Level level, BlockPos anchor, BlockPos to) {
        Contraption c = new Contraption();
        // The anchor and the entity's new position together set the carried offset, which is to
        // minus anchor.
        c.anchor = anchor;
        c.entity = new AbstractContraptionEntity(level);
        c.entity.setPos(to.getX(), to.getY(), to.getZ());
        // Local position zero is the anchor itself, so the anchor block counts as carried.
        c.getBlocks().put(BlockPos.ZERO, null);
        return c;
    }

    private static MovementContext context(Level level, Contraption c, Block block, CompoundTag data) {
        MovementContext context = new MovementContext(level, BlockPos.ZERO, block.defaultBlockState(), data, c);
        // Every context made for a contraption sits at the centre of its entity's block, the
        // anchor's new place, whichever block it stands for.
        context.position = Vec3.atCenterOf(c.entity.blockPosition());
        return context;
    }

    private static MovementBehaviour behaviour(Block block) {
        return MovementBehaviour.REGISTRY.get(block);
    }

    private static long sounds(Class<? extends SoundInstance> type) {
        // Counts the client sound manager's active sounds of the given class, subclasses included.
        return Minecraft.getInstance().getSoundManager().getActiveSounds().stream().filter(type::isInstance).count();
    }
}
