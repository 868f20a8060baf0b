/*
 * Registers Create display sources that read a powered jukebox's state for display links. Eight
 * single-line sources are built by line() from a function that maps a jukebox to text, and a ninth
 * source writes a four-line summary. commonSetup resolves every holder in ALL and attaches each
 * one to the powered jukebox block-entity type, so the deferred entries must already be registered
 * by then.
 */
package com.zensano.powerjukebox.display;

import com.zensano.powerjukebox.blockentity.PoweredJukeboxBlockEntity;
import com.zensano.powerjukebox.registry.ModBlockEntities;
import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.api.registry.CreateRegistries;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.source.SingleLineDisplaySource;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModDisplaySources {

    /**
     * Entries register under the powerjukebox namespace, for example powerjukebox:current_song.
     */
    public static final DeferredRegister<DisplaySource> DISPLAY_SOURCES =
            DeferredRegister.create(CreateRegistries.DISPLAY_SOURCE, "powerjukebox");

    public static final DeferredHolder<DisplaySource, JukeboxLineSource> CURRENT_SONG =
            line("current_song", jukebox -> Component.literal(jukebox.getCurrentSongName()));

    public static final DeferredHolder<DisplaySource, JukeboxLineSource> PLAYBACK_POSITION =
            line("playback_position", jukebox -> Component.literal(formatTime(jukebox.getPlaybackPositionTicks())));

    public static final DeferredHolder<DisplaySource, JukeboxLineSource> TOTAL_DURATION =
            line("total_duration", jukebox -> Component.literal(formatTime(jukebox.getTrackDurationTicks())));

    public static final DeferredHolder<DisplaySource, JukeboxLineSource> CONNECTED_SPEAKERS =
            line("connected_speakers", jukebox -> Component.literal(Integer.toString(jukebox.getConnectedSpeakerCount())));

    public static final DeferredHolder<DisplaySource, JukeboxLineSource> ACTIVE_SPEAKERS =
            line("active_speakers", jukebox -> Component.literal(Integer.toString(jukebox.getActiveSpeakerCount())));

    public static final DeferredHolder<DisplaySource, JukeboxLineSource> PLAYLIST_SIZE =
            line("playlist_size", jukebox -> Component.literal(Integer.toString(jukebox.getPlaylistSize())));

    public static final DeferredHolder<DisplaySource, JukeboxLineSource> SHUFFLE_STATUS =
            line("shuffle_status", jukebox -> Component.translatable(jukebox.isShuffleEnabled()
                    ? "gui.powerjukebox.status.enabled" : "gui.powerjukebox.status.disabled"));

    public static final DeferredHolder<DisplaySource, JukeboxLineSource> AVAILABLE_SPEAKER_SU =
            line("available_speaker_su", jukebox -> Component.literal(String.format(Locale.ROOT, "%.1f SU", jukebox.getAvailableSpeakerSu())));

    public static final DeferredHolder<DisplaySource, NowPlayingSummarySource> NOW_PLAYING_SUMMARY =
            DISPLAY_SOURCES.register("now_playing_summary", NowPlayingSummarySource::new);

    /**
     * Only sources listed here are attached to the jukebox, so a new holder must also be added to
     * this list.
     */
    private static final List<DeferredHolder<DisplaySource, ? extends DisplaySource>> ALL = List.of(
            CURRENT_SONG,
            PLAYBACK_POSITION,
            TOTAL_DURATION,
            CONNECTED_SPEAKERS,
            ACTIVE_SPEAKERS,
            PLAYLIST_SIZE,
            SHUFFLE_STATUS,
            AVAILABLE_SPEAKER_SU,
            NOW_PLAYING_SUMMARY
    );

    private ModDisplaySources() {
    }

    public static void commonSetup(FMLCommonSetupEvent event) {
        // Each source is added to the jukebox block-entity type's display-source list.
        event.enqueueWork(() -> ALL.forEach(source ->
                DisplaySource.BY_BLOCK_ENTITY.add(ModBlockEntities.POWERED_JUKEBOX.get(), source.get())));
    }

    /**
     * The supplier builds the source only when the registry fires, and the value function is
     * shared by that single instance.
     */
    private static DeferredHolder<DisplaySource, JukeboxLineSource> line(String name,
            Function<PoweredJukeboxBlockEntity, MutableComponent> value) {
        return DISPLAY_SOURCES.register(name, () -> new JukeboxLineSource(value));
    }

    private static PoweredJukeboxBlockEntity source(DisplayLinkContext context) {
        // Returns null for any other kind of block entity, or when there is none; callers then
        // output empty text.
        return context.getSourceBlockEntity() instanceof PoweredJukeboxBlockEntity jukebox ? jukebox : null;
    }

    private static String formatTime(long ticks) {
        // Ticks are divided by 20 per second, and negative values are clamped to zero. For
        // example, 2530 ticks gives 126 s, shown as "2:06". Minutes have no upper bound, so 72000
        // ticks is shown as "60:00".
        long seconds = Math.max(0L, ticks) / 20L;
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60L, seconds % 60L);
    }

    /**
     * Produces one line on each refresh by applying its function to the source jukebox.
     */
    public static final class JukeboxLineSource extends SingleLineDisplaySource {
        private final Function<PoweredJukeboxBlockEntity, MutableComponent> value;

        private JukeboxLineSource(Function<PoweredJukeboxBlockEntity, MutableComponent> value) {
            this.value = value;
        }

        @Override
        protected MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats) {
            PoweredJukeboxBlockEntity jukebox = source(context);
            return jukebox == null ? EMPTY_LINE : value.apply(jukebox);
        }

        @Override
        protected boolean allowsLabeling(DisplayLinkContext context) {
            return true;
        }

        @Override
        public int getPassiveRefreshTicks() {
            return 20;
        }
    }

    /**
     * Writes a four-line block: a heading, the song name, position over duration, and the
     * connected-speaker count.
     */
    public static final class NowPlayingSummarySource extends DisplaySource {
        @Override
        public List<MutableComponent> provideText(DisplayLinkContext context, DisplayTargetStats stats) {
            PoweredJukeboxBlockEntity jukebox = source(context);
            if (jukebox == null) {
                // With no jukebox as the source, the inherited EMPTY list is returned, so nothing
                // is written.
                return EMPTY;
            }
            return List.of(
                    Component.translatable("display.powerjukebox.now_playing"),
                    Component.literal(jukebox.getCurrentSongName()),
                    Component.literal(formatTime(jukebox.getPlaybackPositionTicks()) + " / " + formatTime(jukebox.getTrackDurationTicks())),
                    Component.translatable("display.powerjukebox.speakers", jukebox.getConnectedSpeakerCount())
            );
        }

        @Override
        public int getPassiveRefreshTicks() {
            return 20;
        }
    }
}
