/*
 * Checks speaker groups on a playing jukebox. The box and its two linked speakers are built
 * through TestWorld. Groups are toggled either by clicking the open screen's buttons or by sending
 * ToggleSpeakerGroupPayload directly. Server block entities are compared with their client copies.
 * Groups come from naming a speaker with a name tag, and the tests also pin how those names are
 * trimmed, shortened and ordered.
 */
package com.zensano.powerjukebox;

import static org.junit.jupiter.api.Assertions.*;

import com.zensano.powerjukebox.blockentity.*;
import com.zensano.powerjukebox.network.ToggleSpeakerGroupPayload;
import com.zensano.powerjukebox.registry.*;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.*;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class GroupsTest {
    private TestWorld w;
    private PoweredJukeboxBlockEntity box;
    private SpeakerBlockEntity attic;
    private SpeakerBlockEntity hall;

    /** A playing box with two linked speakers, the first named into "Attic", and its menu open. */
    private void setUp() {
        w = new TestWorld();
        BlockPos pos = w.at(0, 0, 0);
        box = w.jukebox(pos, 32);
        box.setItem(0, new ItemStack(Items.MUSIC_DISC_CAT));
        attic = w.speaker(pos, w.at(5, 0, 0), "Attic");
        hall = w.speaker(pos, w.at(-5, 0, 0), null);
        w.tick(1);
        w.use(pos, ItemStack.EMPTY);
    }

    /**
     * Finds the rendered widget whose label equals the group name and clicks one pixel inside its
     * corner. It then ticks once so the toggle reaches the server and its result comes back to the
     * client. It throws if no button has that label.
     */
    private void press(String group) {
        AbstractWidget button = Minecraft.getInstance().screen.renderables.stream()
                .filter(widget -> widget.getMessage().getString().equals(group)).findFirst().orElseThrow();
        Minecraft.getInstance().screen.mouseClicked(button.getX() + 1, button.getY() + 1, 0);
        w.tick(1);
    }

    /**
     * Reads the client level's own block entity at the speaker's position, so the check sees
     * synced state rather than the server object.
     */
    private boolean clientPlaying(SpeakerBlockEntity speaker) {
        return ((SpeakerBlockEntity) Minecraft.getInstance().level.getBlockEntity(speaker.getBlockPos())).isPlaying();
    }

    @Test
    void job6_speakerGroups() {
        setUp();
        assertEquals("Attic", attic.getGroupName());
        assertEquals(List.of("Ungrouped", "Attic"), box.getSpeakerGroups());
        assertTrue(attic.isPlaying() && hall.isPlaying());
        press("Attic");
        assertFalse(box.isSpeakerGroupEnabled("Attic"));
        // Disabling a group stops its speaker, drops its volume to zero and reaches the client
        // copy, while the ungrouped speaker keeps playing.
        assertTrue(!attic.isPlaying() && attic.getPlaybackVolume() == 0F && !clientPlaying(attic));
        assertTrue(hall.isPlaying() && clientPlaying(hall));
        press("Attic");
        assertTrue(attic.isPlaying() && clientPlaying(attic));
    }

    @Test
    void toggleRefusedAndGroupNamesNormalized() {
        setUp();
        BlockPos pos = box.getBlockPos();
        // Four sends the test expects to leave the group enabled: a 49-character name, a position
        // with no jukebox, a player 20 blocks away and a player whose menu is closed.
        PacketDistributor.sendToServer(new ToggleSpeakerGroupPayload(pos, "Attic" + " ".repeat(44)));
        PacketDistributor.sendToServer(new ToggleSpeakerGroupPayload(w.at(0, 0, 1), "Attic"));
        w.player.setPos(pos.getX() + 20, pos.getY(), pos.getZ());
        PacketDistributor.sendToServer(new ToggleSpeakerGroupPayload(pos, "Attic"));
        w.player.setPos(pos.getX(), pos.getY(), pos.getZ());
        w.player.closeContainer();
        PacketDistributor.sendToServer(new ToggleSpeakerGroupPayload(pos, "Attic"));
        assertTrue(box.isSpeakerGroupEnabled("Attic"));
        w.use(pos, ItemStack.EMPTY);
        // The same name padded to 48 characters with a leading space is accepted and trimmed to
        // "Attic", so this send disables the group.
        PacketDistributor.sendToServer(new ToggleSpeakerGroupPayload(pos, " Attic" + " ".repeat(42)));
        assertFalse(box.isSpeakerGroupEnabled("Attic"));

        // Leaving a disabled group plays again, and the group is forgotten.
        w.use(attic.getBlockPos(), TestWorld.nameTag("Cellar"));
        w.tick(1);
        assertTrue(attic.isPlaying() && box.isSpeakerGroupEnabled("Attic"));
        w.use(hall.getBlockPos(), new ItemStack(Items.NAME_TAG));
        assertEquals("Ungrouped", hall.getGroupName());
        // Surrounding spaces are trimmed and the 60 letters are cut to 48; with no ungrouped
        // speaker left, "Ungrouped" drops out of the list.
        w.use(hall.getBlockPos(), TestWorld.nameTag("  " + "x".repeat(60)));
        assertEquals(List.of("Cellar", "x".repeat(48)), box.getSpeakerGroups());
        // A blank name counts as no name, and "Ungrouped" is listed ahead of the named group, as
        // in the first test.
        w.use(hall.getBlockPos(), TestWorld.nameTag("   "));
        assertEquals(List.of("Ungrouped", "Cellar"), box.getSpeakerGroups());
    }
}
