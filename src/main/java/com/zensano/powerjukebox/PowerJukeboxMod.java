/*
 * Wires the mod into the loader from its constructor. Each deferred register is attached to the
 * mod bus, along with setup listeners and the payload registration. Server, common and client
 * configs are registered. The Music Disc Maker adapter is added after the built-in vanilla
 * adapter, and its handlers for chunk watching, server stop, dimension change and logout go on the
 * game event bus.
 */
package com.zensano.powerjukebox;

import com.zensano.powerjukebox.api.DiscPlaybackAdapters;
import com.zensano.powerjukebox.compat.MusicDiscMakerAdapter;
import com.zensano.powerjukebox.config.PowerJukeboxClientConfig;
import com.zensano.powerjukebox.config.PowerJukeboxCommonConfig;
import com.zensano.powerjukebox.config.PowerJukeboxServerConfig;
import com.zensano.powerjukebox.contraption.ModContraptionBehaviours;
import com.zensano.powerjukebox.display.ModDisplaySources;
import com.zensano.powerjukebox.network.ToggleSpeakerGroupPayload;
import com.zensano.powerjukebox.registry.ModBlockEntities;
import com.zensano.powerjukebox.registry.ModBlocks;
import com.zensano.powerjukebox.registry.ModCreativeTabs;
import com.zensano.powerjukebox.registry.ModItems;
import com.zensano.powerjukebox.registry.ModMenus;
import com.zensano.powerjukebox.registry.ModSounds;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod id matches the namespace that DiscPlaybackAdapters always allows without the
 * dynamic-adapter config.
 */
@Mod("powerjukebox")
public final class PowerJukeboxMod {
    public static final Logger LOGGER = LoggerFactory.getLogger("powerjukebox");

    public PowerJukeboxMod(IEventBus modBus, ModContainer container) {
        // Deferred registers must join the mod bus during construction, before the registry events
        // they hook fire.
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModBlockEntities.register(modBus);
        ModMenus.MENUS.register(modBus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modBus);
        ModSounds.SOUND_EVENTS.register(modBus);
        ModDisplaySources.DISPLAY_SOURCES.register(modBus);

        // These listeners run on the mod bus during common setup, after registration.
        modBus.addListener(ModContraptionBehaviours::commonSetup);
        modBus.addListener(ModDisplaySources::commonSetup);
        modBus.addListener(PowerJukeboxMod::registerPayloads);

        // The server config's adapter switch is read lazily by DiscPlaybackAdapters, because
        // configs load after this constructor has registered the adapter.
        container.registerConfig(ModConfig.Type.SERVER, PowerJukeboxServerConfig.SPEC);
        container.registerConfig(ModConfig.Type.COMMON, PowerJukeboxCommonConfig.SPEC);
        container.registerConfig(ModConfig.Type.CLIENT, PowerJukeboxClientConfig.SPEC);

        // The adapter is appended after the vanilla one, so for a stack both support, find returns
        // the vanilla adapter.
        DiscPlaybackAdapters.register(new MusicDiscMakerAdapter());
        // Player and server lifecycle events fire on the game bus, not the mod bus.
        NeoForge.EVENT_BUS.addListener(MusicDiscMakerAdapter::onChunkWatch);
        NeoForge.EVENT_BUS.addListener(MusicDiscMakerAdapter::onServerStopping);
        NeoForge.EVENT_BUS.addListener(MusicDiscMakerAdapter::onPlayerChangedDimension);
        NeoForge.EVENT_BUS.addListener(MusicDiscMakerAdapter::onPlayerLoggedOut);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Under protocol version "1", toggle-speaker-group packets may only travel from client to
        // server and are handled by ToggleSpeakerGroupPayload::handle.
        event.registrar("1").playToServer(ToggleSpeakerGroupPayload.TYPE, ToggleSpeakerGroupPayload.STREAM_CODEC,
                ToggleSpeakerGroupPayload::handle);
    }
}
