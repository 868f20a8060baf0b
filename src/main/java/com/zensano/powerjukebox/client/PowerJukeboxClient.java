/*
 * Client-only entry point that connects the mod's block entity renderer, menu screen, Ponder
 * scenes and per-tick client work to NeoForge's event buses. The constructor subscribes the
 * registration and setup handlers on the mod bus. It subscribes the tick handler on the global
 * game bus, because client tick events are posted there and not on the mod bus.
 */
package com.zensano.powerjukebox.client;

import com.zensano.powerjukebox.client.compat.MusicDiscMakerClientBridge;
import com.zensano.powerjukebox.client.ponder.PowerJukeboxPonderPlugin;
import com.zensano.powerjukebox.client.render.SpeakerCoverRenderer;
import com.zensano.powerjukebox.client.screen.PoweredJukeboxScreen;
import com.zensano.powerjukebox.registry.ModBlockEntities;
import com.zensano.powerjukebox.registry.ModMenus;

import net.createmod.ponder.foundation.PonderIndex;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = "powerjukebox", dist = Dist.CLIENT)
public final class PowerJukeboxClient {
    public PowerJukeboxClient(IEventBus modBus) {
        modBus.addListener(this::registerScreens);
        modBus.addListener(this::clientSetup);
        modBus.addListener(this::registerRenderers);
        NeoForge.EVENT_BUS.addListener(this::clientTick);
    }

    private void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlockEntities.SPEAKER.get(), SpeakerCoverRenderer::new);
    }

    private void registerScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenus.POWERED_JUKEBOX.get(), PoweredJukeboxScreen::new);
    }

    private void clientSetup(FMLClientSetupEvent event) {
        PonderIndex.addPlugin(new PowerJukeboxPonderPlugin());
    }

    /**
     * The Post phase runs both tasks once per client tick, after that tick has been processed: the
     * connector preview first, then the sound volume bridge.
     */
    private void clientTick(ClientTickEvent.Post event) {
        SpeakerConnectorClient.tick();
        MusicDiscMakerClientBridge.tick();
    }
}
