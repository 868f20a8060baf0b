/*
 * Loads the mod for the dedicated server and checks what it registers. It compares the sorted
 * powerjukebox ids in the block, item, block entity, menu and creative tab registries, then the
 * tab's item order and title. It also checks Create's display sources and movement behaviours, the
 * speaker group payload and the three config specs. It then loads the client dist and checks that
 * the Ponder plugin and the speaker renderer appear. A TestWorld right click opens the jukebox
 * screen, and one client tick must draw the connector outline.
 */
package com.zensano.powerjukebox;

import static org.junit.jupiter.api.Assertions.*;

import com.zensano.powerjukebox.client.ponder.PowerJukeboxPonderPlugin;
import com.zensano.powerjukebox.client.render.SpeakerCoverRenderer;
import com.zensano.powerjukebox.client.screen.PoweredJukeboxScreen;
import com.zensano.powerjukebox.config.*;
import com.zensano.powerjukebox.network.ToggleSpeakerGroupPayload;
import com.zensano.powerjukebox.registry.*;
import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.api.behaviour.movement.MovementBehaviour;

import java.util.*;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.Block;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

class StartTest {
    /**
     * Keeps only ids in the powerjukebox namespace and returns their paths sorted, so each
     * assertion ignores registration order; powerjukebox:speaker becomes "speaker" and every
     * minecraft id is dropped.
     */
    private static List<String> ours(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals("powerjukebox")).map(id -> id.getPath()).sorted().toList();
    }

    /**
     * True only when all three client parts are missing: no Ponder plugin of any mod, no renderer
     * for the speaker block entity and no screen factory for the jukebox menu.
     */
    private static boolean clientPartsAbsent() {
        return PonderIndex.getPlugins().isEmpty() && BlockEntityRenderers.create(ModBlockEntities.SPEAKER.get()) == null
                && MenuScreens.create(ModMenus.POWERED_JUKEBOX.get(), null, null, Component.empty()) == null;
    }

    @Test
    void job1_start() {
        // The client parts can only be seen missing when no other test loaded the client dist first.
        boolean fresh = PonderIndex.getPlugins().isEmpty();
        // Server dist first, so the client-only parts can be seen absent before the client load
        // below adds them.
        ModLoader.load(Dist.DEDICATED_SERVER);
        assertEquals(List.of("powered_jukebox", "signal_expander", "speaker"), ours(BuiltInRegistries.BLOCK));
        assertEquals(List.of("amplifier_upgrade", "efficiency_upgrade", "powered_jukebox", "range_upgrade", "signal_capacity_upgrade",
                "signal_expander", "speaker", "speaker_capacity_upgrade", "speaker_connector", "speaker_cover"), ours(BuiltInRegistries.ITEM));
        assertEquals(List.of("powered_jukebox", "signal_expander", "speaker"), ours(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        assertEquals(List.of("powered_jukebox"), ours(BuiltInRegistries.MENU));
        assertEquals(List.of("main"), ours(BuiltInRegistries.CREATIVE_MODE_TAB));
        CreativeModeTab tab = ModCreativeTabs.MAIN.get();
        // Fills the tab once, so getDisplayItems holds the order its generator adds items; the
        // next assertion pins that order of all ten items.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(null));
        assertEquals(List.of(ModItems.POWERED_JUKEBOX.get(), ModItems.SPEAKER.get(), ModItems.SIGNAL_EXPANDER.get(),
                ModItems.SPEAKER_CONNECTOR.get(), ModItems.SPEAKER_COVER.get(), ModItems.AMPLIFIER_UPGRADE.get(),
                ModItems.SPEAKER_CAPACITY_UPGRADE.get(), ModItems.SIGNAL_CAPACITY_UPGRADE.get(), ModItems.RANGE_UPGRADE.get(),
                ModItems.EFFICIENCY_UPGRADE.get()), tab.getDisplayItems().stream().map(ItemStack::getItem).toList());
        assertEquals("Power Jukebox", tab.getDisplayName().getString());
        // Exactly nine display sources are tied to the jukebox block entity.
        assertEquals(9, DisplaySource.BY_BLOCK_ENTITY.get(ModBlockEntities.POWERED_JUKEBOX.get()).size());
        // Each of the mod's three blocks needs a movement behaviour registered with Create.
        for (Block block : List.of(ModBlocks.POWERED_JUKEBOX.get(), ModBlocks.SPEAKER.get(), ModBlocks.SIGNAL_EXPANDER.get())) {
            assertNotNull(MovementBehaviour.REGISTRY.get(block));
        }
        assertNotNull(NetworkRegistry.getRegistration(ToggleSpeakerGroupPayload.TYPE.id()));
        // Map equality demands exactly one spec per config type and no fourth entry.
        assertEquals(Map.of(ModConfig.Type.SERVER, PowerJukeboxServerConfig.SPEC, ModConfig.Type.COMMON, PowerJukeboxCommonConfig.SPEC,
                ModConfig.Type.CLIENT, PowerJukeboxClientConfig.SPEC), ModLoader.getContainer("powerjukebox").getConfigs());
        // Skipped when an earlier test already loaded the client dist, since the parts would then
        // be present.
        if (fresh) {
            assertTrue(clientPartsAbsent());
        }

        ModLoader.load(Dist.CLIENT);
        // Exactly one instance, so loading the client after the server adds the plugin once.
        assertEquals(1, PonderIndex.getPlugins().stream().filter(PowerJukeboxPonderPlugin.class::isInstance).count());
        assertInstanceOf(SpeakerCoverRenderer.class, BlockEntityRenderers.create(ModBlockEntities.SPEAKER.get()));
        // The TestWorld constructor loads the client dist again and joins the client player, so
        // the right click below reaches a client.
        TestWorld w = new TestWorld();
        w.jukebox(w.at(0, 0, 0), 32);
        // An empty hand on the jukebox opens its menu, which must show as the jukebox screen on
        // the client.
        w.use(w.at(0, 0, 0), ItemStack.EMPTY);
        assertInstanceOf(PoweredJukeboxScreen.class, Minecraft.getInstance().screen);
        // The client tick draws the connector preview for the stack the client player holds.
        ItemStack connector = ModItems.SPEAKER_CONNECTOR.toStack();
        // First use of the connector on the jukebox picks it as the source of a link.
        w.use(w.at(0, 0, 0), connector);
        // The use above only set the server player's hand, so the client player is given the same
        // stack for the preview.
        Minecraft.getInstance().player.setItemInHand(InteractionHand.MAIN_HAND, connector);
        w.tick(1);
        // The outline is keyed by this fixed id, so a missing preview leaves the key absent.
        assertTrue(net.createmod.catnip.outliner.Outliner.getInstance().getOutlines().containsKey("powerjukebox_speaker_source"));
    }
}
