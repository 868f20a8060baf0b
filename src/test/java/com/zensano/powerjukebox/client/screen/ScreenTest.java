/*
 * Opens the jukebox screen by a right click, renders it into a 480x270 image and checks pixel
 * colours at offsets from the window's corner. It reads group button labels from the screen's
 * renderables and drives them with scroll and click calls. The first test plays a disc with five
 * speakers: one ungrouped and four in groups G1 to G4. It checks that four rows fit, that
 * scrolling is clamped and that clicking a row disables that group on the server. The second test
 * starts stopped with two upgrade slots, and groups must appear on the open screen after a tick.
 */
package com.zensano.powerjukebox.client.screen;

import static org.junit.jupiter.api.Assertions.*;

import com.zensano.powerjukebox.TestWorld;
import com.zensano.powerjukebox.blockentity.PoweredJukeboxBlockEntity;
import com.zensano.powerjukebox.blockentity.SpeakerBlockEntity;
import com.zensano.powerjukebox.config.PowerJukeboxServerConfig;

import java.awt.image.BufferedImage;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class ScreenTest {
    // The 384x224 window centred in the 480x270 screen the client opens.
    private static final int L = 48, T = 23, BRASS = 0xFFD2A84E, BAR = 0xFF171B1D;

    @Test
    void job11_jukeboxScreen() {
        TestWorld w = new TestWorld();
        BlockPos jp = w.at(0, 0, 0);
        PoweredJukeboxBlockEntity j = w.jukebox(jp, 64);
        j.setItem(0, new ItemStack(Items.MUSIC_DISC_CAT));
        for (int i = 0; i < 5; i++) {
            w.speaker(jp, w.at(2 + i, 0, 0), i == 0 ? null : "G" + i);
        }
        w.tick(241);
        PoweredJukeboxScreen s = open(w, jp);
        BufferedImage img = render(s);
        // The same point shows BAR in the stopped test, so it turns brass only once the disc has
        // played 241 ticks.
        assertEquals(BRASS, img.getRGB(L + 112, T + 127));
        assertEquals(BAR, img.getRGB(L + 271, T + 127));
        // This point shows another colour in the stopped test below.
        assertEquals(0xFF6FBD84, img.getRGB(L + 18, T + 50));
        // Five entries exist (Ungrouped plus G1 to G4) but only four rows are listed.
        assertEquals(List.of("Ungrouped", "G1", "G2", "G3"), groups(s));
        assertTrue(s.mouseScrolled(L + 300, T + 60, 0, -1));
        // With five entries and four rows the offset can reach only 1, so the second scroll down
        // changes nothing.
        s.mouseScrolled(L + 300, T + 60, 0, -1);
        assertEquals(List.of("G1", "G2", "G3", "G4"), groups(s));
        // After the scroll, index 3 is the G4 button.
        AbstractWidget g4 = s.renderables.get(3);
        assertTrue(s.mouseClicked(g4.getX() + 1, g4.getY() + 1, 0));
        // The click changes the jukebox block entity at once, before any tick.
        assertFalse(j.isSpeakerGroupEnabled("G4"));
        w.tick(1);
        // G4's speaker at x 6 stops, while G3's speaker at x 5 keeps playing.
        assertFalse(((SpeakerBlockEntity) w.level.getBlockEntity(w.at(6, 0, 0))).isPlaying());
        assertTrue(((SpeakerBlockEntity) w.level.getBlockEntity(w.at(5, 0, 0))).isPlaying());
        assertEquals(0xFFB06B67, render(s).getRGB(g4.getX() + 3, g4.getY() + 8));
        s.mouseScrolled(L + 300, T + 60, 0, 1);
        // Two scrolls up clamp at the top, so Ungrouped is first again.
        s.mouseScrolled(L + 300, T + 60, 0, 1);
        assertEquals("Ungrouped", groups(s).get(0));
    }

    @Test
    void stoppedScreenDimsSlotsAndFollowsGroups() {
        TestWorld w = new TestWorld();
        BlockPos jp = w.at(0, 0, 0);
        w.jukebox(jp, 64);
        // Set directly rather than through TestWorld.set; the finally block puts back 6 for later
        // tests.
        PowerJukeboxServerConfig.UPGRADE_SLOT_COUNT.set(2);
        try {
            PoweredJukeboxScreen s = open(w, jp);
            BufferedImage img = render(s);
            assertEquals(0xFF303537, img.getRGB(L + 329, T + 168));
            assertEquals(0xFF242728, img.getRGB(L + 347, T + 168));
            assertEquals(0xFF242728, img.getRGB(L + 347, T + 186));
            assertEquals(BAR, img.getRGB(L + 112, T + 127));
            assertEquals(0xFFB06B67, img.getRGB(L + 18, T + 50));
            assertTrue(groups(s).isEmpty());
            // With no groups there is nothing to scroll, so the call returns false.
            assertFalse(s.mouseScrolled(L + 300, T + 60, 0, -1));
            w.speaker(jp, w.at(2, 0, 0), "Hall");
            w.speaker(jp, w.at(3, 0, 0), null);
            w.tick(1);
            // The open screen picks up the new groups after one tick, with Ungrouped listed ahead
            // of Hall.
            assertEquals(List.of("Ungrouped", "Hall"), groups(s));
        } finally {
            PowerJukeboxServerConfig.UPGRADE_SLOT_COUNT.set(6);
        }
    }

    private static PoweredJukeboxScreen open(TestWorld w, BlockPos jp) {
        // The cast relies on the empty-hand use having opened the jukebox screen.
        w.use(jp, ItemStack.EMPTY);
        return (PoweredJukeboxScreen) Minecraft.getInstance().screen;
    }

    private static BufferedImage render(PoweredJukeboxScreen s) {
        GuiGraphics g = new GuiGraphics(480, 270);
        // Mouse at (0, 0) and partial tick 0, so no hover depends on the pointer.
        s.render(g, 0, 0, 0);
        return g.getImage();
    }

    private static List<String> groups(PoweredJukeboxScreen s) {
        // Maps every renderable to its label, so it assumes the group buttons are the screen's
        // only renderables.
        return s.renderables.stream().map(b -> b.getMessage().getString()).toList();
    }
}
