/*
 * Checks what breaking each networked block drops and how the break spreads through links. The
 * jukebox gives back its discs and upgrades and frees every speaker and expander linked to it. A
 * covered speaker also drops its cover block, and an expander takes its whole downstream branch
 * with it.
 */
package com.zensano.powerjukebox;

import static org.junit.jupiter.api.Assertions.*;

import com.zensano.powerjukebox.blockentity.*;
import com.zensano.powerjukebox.registry.*;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.*;

import org.junit.jupiter.api.Test;

class BreakingTest {
    private static List<String> breakAndCollect(TestWorld w, BlockPos pos) {
        // Clearing first leaves only this break's drops in the list; the cast below assumes every
        // remaining entity is an item entity.
        w.level.getEntities().clear();
        w.level.destroyBlock(pos, true);
        w.tick(1);
        // Each drop becomes "count id", for example "2 powerjukebox:range_upgrade", and sorting
        // keeps the assertion independent of drop order.
        return w.level.getEntities().stream().map(entity -> ((ItemEntity) entity).getItem())
                .map(stack -> stack.getCount() + " " + stack.getItem()).sorted().toList();
    }

    @Test
    void job19_breaking() {
        TestWorld w = new TestWorld();
        BlockPos pos = w.at(0, 0, 0), speakerPos = w.at(5, 0, 0), a = w.at(0, 0, 10), b = w.at(0, 0, 20);
        BlockPos routedPos = w.at(5, 0, 20);
        PoweredJukeboxBlockEntity box = w.jukebox(pos, 32);
        box.setItem(0, new ItemStack(Items.MUSIC_DISC_CAT));
        box.setItem(5, new ItemStack(Items.MUSIC_DISC_MELLOHI));
        box.getUpgrades().insertItem(0, ModItems.RANGE_UPGRADE.toStack(2), false);
        SpeakerBlockEntity speaker = w.place(speakerPos, ModBlocks.SPEAKER.get());
        SignalExpanderBlockEntity first = w.place(a, ModBlocks.SIGNAL_EXPANDER.get());
        SignalExpanderBlockEntity second = w.place(b, ModBlocks.SIGNAL_EXPANDER.get());
        SpeakerBlockEntity routed = w.place(routedPos, ModBlocks.SPEAKER.get());
        ItemStack connector = ModItems.SPEAKER_CONNECTOR.toStack();
        w.link(connector, w.at(0, 0, 0), speakerPos);
        // Chains the jukebox through expander a, then b, to the routed speaker, so breaking an
        // upstream block has a branch to cut.
        w.link(connector, w.at(0, 0, 0), a, b, routedPos);
        w.tick(1);
        assertTrue(speaker.isPlaying() && routed.isPlaying());

        // Both discs come back although they sat in slots 0 and 5, and the upgrade stack keeps its
        // count of 2.
        assertEquals(List.of("1 minecraft:music_disc_cat", "1 minecraft:music_disc_mellohi", "1 powerjukebox:powered_jukebox",
                "2 powerjukebox:range_upgrade"), breakAndCollect(w, pos));
        for (SpeakerBlockEntity unlinked : List.of(speaker, routed)) {
            assertTrue(unlinked.getJukeboxPos() == null && !unlinked.isPlaying());
            // The client copy must stop too, not just the server block entity.
            assertFalse(((SpeakerBlockEntity) Minecraft.getInstance().level.getBlockEntity(unlinked.getBlockPos())).isPlaying());
        }
        assertTrue(first.getJukeboxPos() == null && second.getJukeboxPos() == null);

        // A fresh jukebox at the same spot, so the links below start from an empty box.
        box = w.jukebox(pos, 32);
        w.use(speakerPos, ModItems.SPEAKER_COVER.toStack());
        w.use(speakerPos, new ItemStack(Items.BRICKS));
        w.link(connector, w.at(0, 0, 0), speakerPos);
        w.link(connector, w.at(0, 0, 0), a, b, routedPos);
        assertTrue(speaker.hasCover() && speaker.isLinkedTo(pos) && routed.isLinkedTo(pos, b));
        assertEquals(List.of("1 minecraft:bricks", "1 powerjukebox:speaker"), breakAndCollect(w, speakerPos));
        // Only the speaker that was broken leaves the jukebox's list.
        assertEquals(List.of(routedPos), box.getConnectedSpeakers());

        assertEquals(List.of("1 powerjukebox:signal_expander"), breakAndCollect(w, a));
        // Breaking a unlinks b beyond it and the speaker behind b, leaving the box with no
        // speakers or expanders.
        assertTrue(second.getJukeboxPos() == null && routed.getJukeboxPos() == null);
        assertEquals(0, box.getConnectedSpeakerCount() + box.getConnectedSignalExpanderCount());
    }
}
