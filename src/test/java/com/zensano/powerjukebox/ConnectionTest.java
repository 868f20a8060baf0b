/*
 * Drives the speaker connector through a simulated player and checks each use's chat message, the
 * stored selection, and the resulting links on jukeboxes, expanders and speakers. The steps helper
 * pairs each clicked position with its expected message, while goggles and previewColor read
 * client-side state. The tests cover range refusal, chaining through expanders, moving a speaker
 * between jukeboxes, stale selections, sneak-disconnects and the configured link limits.
 */
package com.zensano.powerjukebox;

import static com.zensano.powerjukebox.config.PowerJukeboxServerConfig.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zensano.powerjukebox.blockentity.*;
import com.zensano.powerjukebox.item.SpeakerConnectorItem;
import com.zensano.powerjukebox.registry.*;

import java.util.*;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.core.*;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.*;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.*;

import org.junit.jupiter.api.Test;

class ConnectionTest {
    /**
     * Matches jukeboxes built with w.jukebox(pos, 32). far, at x = 40, is 40 blocks away and is
     * refused, while b, also 40 away, is reached through a at 20.
     */
    private static final String TOO_FAR = "Too far: the connection range is 32 blocks";

    /** Uses the connector on each position in turn; each is followed by the message expected, or null for any. */
    private static void steps(TestWorld w, ItemStack connector, Object... steps) {
        // Arguments come in position/message pairs, so an odd count throws on steps[i + 1].
        for (int i = 0; i < steps.length; i += 2) {
            // Cleared on each use so lastMessage reports that use alone.
            w.player.messages.clear();
            w.use((BlockPos) steps[i], connector);
            if (steps[i + 1] != null) {
                assertEquals(steps[i + 1], w.lastMessage());
            }
        }
    }

    private static List<String> goggles(BlockPos pos) {
        List<Component> lines = new ArrayList<>();
        ((SignalExpanderBlockEntity) Minecraft.getInstance().level.getBlockEntity(pos)).addToGoggleTooltip(lines, false);
        return lines.stream().map(Component::getString).toList();
    }

    private static int previewColor(BlockPos target) {
        // Aims the client at the target's top face and ticks it so the held connector redraws its
        // preview outline; if no outline exists, get returns null and reading color throws.
        Minecraft.getInstance().hitResult = new BlockHitResult(Vec3.atCenterOf(target), Direction.UP, target, false);
        Minecraft.getInstance().tick();
        return Outliner.getInstance().getOutlines().get("powerjukebox_speaker_preview").color;
    }

    @Test
    void job5_connecting() {
        TestWorld w = new TestWorld();
        BlockPos pos = w.at(0, 0, 0), near = w.at(10, 0, 0), far = w.at(40, 0, 0);
        BlockPos a = w.at(0, 0, 20), b = w.at(0, 0, 40), viaB = w.at(10, 0, 40), otherPos = w.at(0, 0, -10);
        PoweredJukeboxBlockEntity box = w.jukebox(pos, 32);
        SpeakerBlockEntity speaker = w.place(near, ModBlocks.SPEAKER.get());
        SpeakerBlockEntity farSpeaker = w.place(far, ModBlocks.SPEAKER.get());
        SpeakerBlockEntity chained = w.place(viaB, ModBlocks.SPEAKER.get());
        SignalExpanderBlockEntity first = w.place(a, ModBlocks.SIGNAL_EXPANDER.get());
        SignalExpanderBlockEntity second = w.place(b, ModBlocks.SIGNAL_EXPANDER.get());
        ItemStack connector = ModItems.SPEAKER_CONNECTOR.toStack();

        // Order matters: a speaker with nothing selected and an expander without a jukebox are
        // refused, and pos is selected again before each further link. Connecting a leaves a
        // selected, as asserted below.
        steps(w, connector, near, "Select a Powered Jukebox or Signal Expander first", a, "Select a Powered Jukebox first",
                pos, "Powered Jukebox selected", near, "Speaker connected", pos, null, far, TOO_FAR, pos, null, a, "Signal Expander connected");
        // A null second argument means the speaker links straight to the jukebox, not through an
        // expander.
        assertTrue(speaker.isLinkedTo(pos, null) && box.getConnectedSpeakers().equals(List.of(near)));
        assertNull(farSpeaker.getJukeboxPos());
        assertEquals(a, SpeakerConnectorItem.getSelection(connector).orElseThrow().pos());
        // With a selected, b joins below a and becomes the selection, and viaB then hangs off b.
        steps(w, connector, b, null, viaB, "Speaker connected");
        assertTrue(first.isLinkedTo(pos, null) && second.isLinkedTo(pos, a) && chained.isLinkedTo(pos, b));
        assertTrue(SpeakerConnectorItem.getSelection(connector).isEmpty());

        steps(w, connector, pos, null);
        Minecraft.getInstance().player.setItemInHand(InteractionHand.MAIN_HAND, connector);
        // near (10 blocks) and far (40 blocks, past the 32 range) must get distinct preview
        // colours.
        assertEquals(0x38B764, previewColor(near));
        assertEquals(0xD95763, previewColor(far));
        assertTrue(Outliner.getInstance().getOutlines().containsKey("powerjukebox_speaker_source"));

        // A jukebox at the same coordinates in the Nether is selected by a second player on its
        // own connector stack; that stack, used on far, gives the range refusal.
        ServerLevel nether = w.server.getLevel(Level.NETHER);
        ServerPlayer traveller = new ServerPlayer(nether, "Traveller");
        nether.setBlock(pos, ModBlocks.POWERED_JUKEBOX.get().defaultBlockState(), 3);
        ItemStack netherConnector = ModItems.SPEAKER_CONNECTOR.toStack();
        traveller.setItemInHand(InteractionHand.MAIN_HAND, netherConnector);
        traveller.gameMode.useItemOn(traveller, nether, netherConnector, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        steps(w, netherConnector, far, TOO_FAR);

        // A speaker belongs to one box: linking it to another moves it.
        PoweredJukeboxBlockEntity other = w.jukebox(otherPos, 32);
        // b, still linked under box, is left selected for the stale-selection check below.
        steps(w, connector, otherPos, null, near, "Speaker connected", b, null);
        assertTrue(other.getConnectedSpeakers().equals(List.of(near)) && !box.getConnectedSpeakers().contains(near));
        w.level.destroyBlock(b, false);
        // b is gone, so the selection is refused; other is then selected and removed to test a
        // vanished jukebox.
        steps(w, connector, viaB, "The selected Signal Expander is gone or not connected", otherPos, null);
        w.level.removeBlock(otherPos, false);
        steps(w, connector, near, "The selected Powered Jukebox is gone", pos, null, near, null);

        w.player.setShiftKeyDown(true);
        // Sneaking turns the connector into a disconnect tool for the clicked block.
        steps(w, connector, near, "Speaker disconnected", a, "Signal Expander disconnected");
        assertTrue(speaker.getJukeboxPos() == null && first.getJukeboxPos() == null && box.getConnectedSpeakers().isEmpty());
        w.player.setShiftKeyDown(false);
        steps(w, connector, pos, null);
        w.player.setShiftKeyDown(true);
        // useItem, not useItemOn: a sneaking use in the air clears the stored selection.
        w.player.gameMode.useItem(w.player, w.level, connector, InteractionHand.MAIN_HAND);
        assertEquals("Selection cleared", w.lastMessage());
        assertTrue(SpeakerConnectorItem.getSelection(connector).isEmpty());
    }

    @Test
    void job7_signalExpanders() {
        TestWorld w = new TestWorld();
        BlockPos pos = w.at(0, 0, 0), a = w.at(0, 0, 20), b = w.at(0, 0, 40), speakerPos = w.at(10, 0, 40);
        PoweredJukeboxBlockEntity box = w.jukebox(pos, 32);
        SignalExpanderBlockEntity first = w.place(a, ModBlocks.SIGNAL_EXPANDER.get());
        w.place(b, ModBlocks.SIGNAL_EXPANDER.get());
        SpeakerBlockEntity speaker = w.place(speakerPos, ModBlocks.SPEAKER.get());
        ItemStack connector = ModItems.SPEAKER_CONNECTOR.toStack();
        // Builds pos -> a (20 blocks) -> b (40) -> a speaker at (10, 0, 40); chain depth counts
        // expanders from the jukebox, 1 for a and 2 for b.
        steps(w, connector, pos, null, a, null, b, null, speakerPos, "Speaker connected");
        assertTrue(goggles(a).containsAll(List.of("  Jukebox: " + pos.toShortString(), "  Downstream: 1", "  Chain depth: 1")));
        assertTrue(goggles(b).containsAll(List.of("  Downstream: 1", "  Chain depth: 2")));
        // Linking a under b, which already sits below a, is refused, and a keeps its direct link.
        steps(w, connector, b, null, a, "The Signal Expander could not be connected");
        assertTrue(first.isLinkedTo(pos, null));

        // b's block entity is replaced by one loaded from its saved data; two ticks later the
        // chain and the box's expander count of 2 are intact.
        SignalExpanderBlockEntity loaded = PersistenceTest.reload(w, w.level.getBlockEntity(b));
        w.tick(2);
        assertTrue(loaded.isLinkedTo(pos, a) && speaker.isLinkedTo(pos, b));
        assertEquals(2, box.getConnectedSignalExpanderCount());

        w.player.setShiftKeyDown(true);
        // Disconnecting a also unlinks b and the speaker below it.
        steps(w, connector, a, null);
        assertTrue(loaded.getJukeboxPos() == null && speaker.getJukeboxPos() == null);
        assertEquals(0, box.getConnectedSignalExpanderCount() + box.getConnectedSpeakerCount());
        assertTrue(goggles(b).containsAll(List.of("  Jukebox: Not connected", "  Downstream: 0", "  Chain depth: 0")));
    }

    @Test
    void limitsRefuseNewLinksButNotRelinks() {
        TestWorld w = new TestWorld();
        BlockPos pos = w.at(0, 0, 0);
        w.jukebox(pos, 32);
        for (int x = 1; x <= 2; x++) {
            w.place(w.at(x, 0, 0), ModBlocks.SPEAKER.get());
            w.place(w.at(x, 0, 5), ModBlocks.SIGNAL_EXPANDER.get());
        }
        // The limits are shared static config, so the old values are saved here and restored in
        // finally for the other tests.
        int speakers = DEFAULT_MAX_SPEAKERS.get(), expanders = DEFAULT_MAX_SIGNAL_EXPANDERS.get();
        DEFAULT_MAX_SPEAKERS.set(1);
        DEFAULT_MAX_SIGNAL_EXPANDERS.set(1);
        try {
            // With both limits at 1, a second speaker or expander is refused, but reconnecting the
            // speaker already linked at x = 1 still succeeds.
            steps(w, ModItems.SPEAKER_CONNECTOR.toStack(), pos, null, w.at(1, 0, 0), "Speaker connected",
                    pos, null, w.at(2, 0, 0), "The Speaker could not be connected", pos, null, w.at(1, 0, 0), "Speaker connected",
                    pos, null, w.at(1, 0, 5), "Signal Expander connected",
                    pos, null, w.at(2, 0, 5), "The Signal Expander could not be connected");
        } finally {
            DEFAULT_MAX_SPEAKERS.set(speakers);
            DEFAULT_MAX_SIGNAL_EXPANDERS.set(expanders);
        }
    }
}
