/*
 * Checks the goggle tooltip lines of a linked jukebox, expander and covered speaker, read from the
 * client's block entities with and without sneaking, and how they change once the expander is
 * disconnected.
 */
package com.zensano.powerjukebox;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.zensano.powerjukebox.registry.ModBlocks;
import com.zensano.powerjukebox.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class GogglesTest {
    @Test
    void job14_goggles() {
        TestWorld w = new TestWorld();
        BlockPos jp = w.at(0, 0, 0), ep = w.at(4, 0, 0), sp = w.at(8, 0, 0);
        w.jukebox(jp, 64).setItem(0, new ItemStack(Items.MUSIC_DISC_CAT));
        w.place(ep, ModBlocks.SIGNAL_EXPANDER.get());
        w.place(sp, ModBlocks.SPEAKER.get());
        ItemStack c = ModItems.SPEAKER_CONNECTOR.toStack();
        w.use(jp, c);
        w.use(ep, c);
        w.use(sp, c);
        w.use(sp, ModItems.SPEAKER_COVER.toStack());
        w.use(sp, new ItemStack(Items.BRICKS));
        // Chain jp -> ep -> sp with a brick cover; 41 ticks give a position of 0:02.
        w.tick(41);

        assertEquals(List.of("Powered Jukebox", "  Song: C418 - cat", "  State: Playing", "  Speakers active: 1 / 1",
                "  Speaker SU: 8.0 / 20.0 SU", "Sneak for details"), lines(jp, false));
        // The first five lines are the plain summary; from index 5, the sneaking tooltip has a
        // blank line and a details block where the sneak hint would be.
        List<String> details = lines(jp, true);
        assertEquals(List.of("", "Details", "  Position: 0:02 / 3:05", "  RPM: 64.0", "  Signal Expanders: 1",
                "  Speaker / Expander limits: 16 / 64", "  Range: 32 blocks", "  Amplifier ceiling: 20.0 SU",
                "  Upgrades: None"), details.subList(5, details.size()));
        // The cover line uses the translated block name, so it holds in any language.
        assertEquals(List.of("Speaker", "  Jukebox: " + jp.toShortString(), "  Group: Ungrouped", "  Group state: Enabled",
                "  Volume: 100%", "  Cover: " + Component.translatable("block.minecraft.bricks").getString(),
                "  Link: Connected", "  State: Playing"), lines(sp, false));
        assertEquals(List.of("Signal Expander", "  Jukebox: " + jp.toShortString(), "  Downstream: 1", "  Chain depth: 1"),
                lines(ep, false));

        w.player.setShiftKeyDown(true);
        // Sneak-using the expander with a fresh connector stack disconnects it and, as the next
        // lines show, the speaker behind it.
        w.use(ep, ModItems.SPEAKER_CONNECTOR.toStack());
        w.tick(1);
        // The unlinked speaker reports volume 0% and Stopped but keeps its cover.
        assertEquals(List.of("Speaker", "  Jukebox: Not connected", "  Group: Ungrouped", "  Group state: Enabled",
                "  Volume: 0%", "  Cover: " + Component.translatable("block.minecraft.bricks").getString(),
                "  Link: Not connected", "  State: Stopped"), lines(sp, false));
        assertEquals("  Downstream: 0", lines(ep, false).get(2));
        // The jukebox now counts neither active nor connected speakers.
        assertEquals("  Speakers active: 0 / 0", lines(jp, false).get(3));
    }

    private static List<String> lines(BlockPos pos, boolean sneaking) {
        List<Component> tooltip = new ArrayList<>();
        // addToGoggleTooltip must also report that it added lines.
        assertTrue(((IHaveGoggleInformation) Minecraft.getInstance().level.getBlockEntity(pos))
                .addToGoggleTooltip(tooltip, sneaking));
        return tooltip.stream().map(Component::getString).toList();
    }
}
