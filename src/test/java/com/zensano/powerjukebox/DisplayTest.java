/*
 * Checks the Create display sources registered for the jukebox block entity: their names and
 * order, the text each gives for a playing jukebox, that other positions give nothing, and that a
 * configured label prefixes the line.
 */
package com.zensano.powerjukebox;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;
import com.zensano.powerjukebox.registry.ModBlockEntities;
import com.zensano.powerjukebox.registry.ModBlocks;
import com.zensano.powerjukebox.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class DisplayTest {
    /**
     * One fixed target size passed to every provideText call.
     */
    private static final DisplayTargetStats BOARD = new DisplayTargetStats(4, 32);

    @Test
    void job15_displayLink() {
        TestWorld w = new TestWorld();
        BlockPos jp = w.at(0, 0, 0), sp = w.at(4, 0, 0);
        w.jukebox(jp, 64).setItem(0, new ItemStack(Items.MUSIC_DISC_CAT));
        w.place(sp, ModBlocks.SPEAKER.get());
        ItemStack c = ModItems.SPEAKER_CONNECTOR.toStack();
        w.use(jp, c);
        w.use(sp, c);
        // 41 ticks at 20 per second is just over two seconds, shown as 0:02.
        w.tick(41);

        List<DisplaySource> sources = DisplaySource.BY_BLOCK_ENTITY.get(ModBlockEntities.POWERED_JUKEBOX.get());
        assertEquals(List.of("Current Song", "Playback Position", "Total Duration", "Connected Speakers", "Active Speakers",
                "Playlist Size", "Shuffle Status", "Available Speaker SU", "Now Playing Summary"),
                sources.stream().map(s -> s.getName().getString()).toList());
        DisplayLinkContext jukebox = new DisplayLinkContext(w.level, jp), speaker = new DisplayLinkContext(w.level, sp);
        // Each source yields one line, except the summary, which yields four.
        assertEquals(List.of(List.of("C418 - cat"), List.of("0:02"), List.of("3:05"), List.of("1"), List.of("1"),
                List.of("1"), List.of("Enabled"), List.of("20.0 SU"),
                List.of("Now Playing", "C418 - cat", "0:02 / 3:05", "1 Speakers")),
                sources.stream().map(s -> text(s, jukebox)).toList());
        // A speaker, or a spot with no jukebox, makes every source return an empty list.
        assertTrue(sources.stream().allMatch(s -> s.provideText(speaker, BOARD).isEmpty()));
        assertTrue(sources.stream().allMatch(s -> s.provideText(new DisplayLinkContext(w.level, w.at(0, 5, 0)), BOARD).isEmpty()));
        // The label and the song are joined by a single space.
        jukebox.sourceConfig().putString("Label", "Song:");
        assertEquals(List.of("Song: C418 - cat"), text(sources.get(0), jukebox));
    }

    private static List<String> text(DisplaySource source, DisplayLinkContext context) {
        // Flattens a source's components to plain strings.
        return source.provideText(context, BOARD).stream().map(Component::getString).toList();
    }
}
