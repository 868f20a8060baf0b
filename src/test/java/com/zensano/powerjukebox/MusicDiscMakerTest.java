/*
 * Runs the jukebox with the music disc maker mod marked loaded. A paper item carrying a
 * CustomTrackData plays through a linked speaker by sending PlayDiscPayload and StopDiscPayload to
 * players; PacketDistributor.sentTo exposes what each player was sent. The second test shows such
 * discs refused when the config switch is off or the mod is marked unloaded. Each test marks the
 * mod unloaded in a finally, so later tests start without it.
 */
package com.zensano.powerjukebox;

import static org.junit.jupiter.api.Assertions.*;

import com.kuronami.musicdiscmaker.MusicDiscMaker;
import com.kuronami.musicdiscmaker.client.audio.ClientPlaybackManager;
import com.kuronami.musicdiscmaker.component.CustomTrackData;
import com.kuronami.musicdiscmaker.network.PlayDiscPayload;
import com.kuronami.musicdiscmaker.network.StopDiscPayload;
import com.zensano.powerjukebox.blockentity.PoweredJukeboxBlockEntity;
import com.zensano.powerjukebox.config.PowerJukeboxServerConfig;
import com.zensano.powerjukebox.registry.ModBlocks;
import com.zensano.powerjukebox.registry.ModItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkWatchEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class MusicDiscMakerTest {
    private static final CustomTrackData TRACK = new CustomTrackData("Upload 1", 10_000);

    @Test
    void job17_musicDiscMakerDiscs() throws Exception {
        TestWorld w = new TestWorld();
        BlockPos jp = w.at(0, 0, 0), sp = w.at(0, 0, 16);
        MusicDiscMaker.load();
        try {
            // The list is the live record of payloads sent to this player; clearing it first
            // leaves only what this test causes.
            List<CustomPacketPayload> sent = PacketDistributor.sentTo(w.player);
            sent.clear();
            PoweredJukeboxBlockEntity j = w.jukebox(jp, 64);
            // The speaker is 16 blocks away and the network has 8 to give, so it plays at 8 / 16 =
            // 0.5 volume, checked on the client sound below.
            w.network.setCapacity(8);
            w.place(sp, ModBlocks.SPEAKER.get());
            ItemStack c = ModItems.SPEAKER_CONNECTOR.toStack();
            w.use(jp, c);
            w.use(sp, c);
            j.setItem(0, disc());
            w.tick(1);
            assertEquals(List.of(new PlayDiscPayload(sp, TRACK, 0)), sent);
            // 200 ticks is 10,000 divided by 50, the milliseconds in one game tick.
            assertEquals(200, j.getTrackDurationTicks());

            // The test hands the payload to the client playback manager itself, then ticks so the
            // sound is active.
            ClientPlaybackManager.get().handle((PlayDiscPayload) sent.get(0));
            w.tick(1);
            assertEquals(0.5F, Minecraft.getInstance().getSoundManager().getActiveSounds().stream()
                    .filter(s -> s instanceof ClientPlaybackManager.TrackSound).findFirst().orElseThrow().getVolume(), 1e-4);

            // The sleep lets real time pass, so a player who starts watching late gets a positive
            // offset into the track. The watch event is posted twice, but only one payload
            // follows.
            ServerPlayer late = new ServerPlayer(w.level, "Late");
            Thread.sleep(5);
            NeoForge.EVENT_BUS.post(new ChunkWatchEvent.Watch(late, new ChunkPos(sp), w.level));
            NeoForge.EVENT_BUS.post(new ChunkWatchEvent.Watch(late, new ChunkPos(sp), w.level));
            List<CustomPacketPayload> lateSent = PacketDistributor.sentTo(late);
            assertEquals(1, lateSent.size());
            assertTrue(((PlayDiscPayload) lateSent.get(0)).offsetMs() > 0);

            // Removing the disc sends a stop to both the first player and the late one.
            j.removeItem(0, 1);
            w.tick(1);
            assertEquals(new StopDiscPayload(sp), sent.get(sent.size() - 1));
            assertEquals(new StopDiscPayload(sp), lateSent.get(1));
        } finally {
            ModList.get().markUnloaded("music_disc_maker");
            PacketDistributor.sentTo(w.player).clear();
        }
    }

    @Test
    void discsRefusedWhenDisabledOrAbsent() {
        TestWorld w = new TestWorld();
        PoweredJukeboxBlockEntity j = w.jukebox(w.at(0, 0, 0), 64);
        MusicDiscMaker.load();
        PowerJukeboxServerConfig.MUSIC_DISC_MAKER_ENABLED.set(false);
        try {
            // The slot stays empty with the switch off, and again with the switch on but the mod
            // marked unloaded.
            j.setItem(0, disc());
            assertTrue(j.getItem(0).isEmpty());
            PowerJukeboxServerConfig.MUSIC_DISC_MAKER_ENABLED.set(true);
            ModList.get().markUnloaded("music_disc_maker");
            j.setItem(0, disc());
            assertTrue(j.getItem(0).isEmpty());
        } finally {
            PowerJukeboxServerConfig.MUSIC_DISC_MAKER_ENABLED.set(true);
            ModList.get().markUnloaded("music_disc_maker");
        }
    }

    /**
     * Builds the test disc as paper carrying TRACK in the CUSTOM_TRACK component.
     */
    private static ItemStack disc() {
        ItemStack disc = new ItemStack(Items.PAPER);
        disc.set(MusicDiscMaker.CUSTOM_TRACK, TRACK);
        return disc;
    }
}
