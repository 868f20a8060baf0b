/*
 * Checks the mod's configuration. Every declared value of every config type is formatted by
 * describe, checked against its own spec and counted. Several server values are then changed to
 * see the jukebox react. The last part shows the client connection preview appearing while a
 * connector is held and clearing when the client setting turns it off.
 */
package com.zensano.powerjukebox;

import static com.zensano.powerjukebox.config.PowerJukeboxServerConfig.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zensano.powerjukebox.blockentity.*;
import com.zensano.powerjukebox.config.PowerJukeboxClientConfig;
import com.zensano.powerjukebox.registry.*;

import java.util.*;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.*;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.*;

class SettingsTest {
    @AfterEach
    void restore() {
        TestWorld.restoreConfigs();
    }

    /**
     * Formats a value as its dotted path, "=", its default and, when the spec has a range,
     * "min..max"; the expected strings in the test use this form.
     */
    private static String describe(ModConfigSpec.ConfigValue<?> value) {
        ModConfigSpec.Range<?> range = value.getSpec().getRange();
        return String.join(".", value.getPath()) + "=" + value.getDefault() + (range == null ? "" : " " + range.getMin() + ".." + range.getMax());
    }

    @Test
    void job20_settings() {
        TestWorld w = new TestWorld();
        List<String> described = new ArrayList<>();
        // Each default must pass its own spec check before it is described.
        ModLoader.getContainer("powerjukebox").getConfigs().forEach((type, spec) -> ((ModConfigSpec) spec).getValues().forEach(value -> {
            assertTrue(value.getSpec().test(value.getDefault()));
            described.add(type + " " + describe(value));
        }));
        assertEquals(24, described.size());
        assertTrue(described.containsAll(List.of("SERVER existingSystems.minimumPoweredJukeboxRpm=4 1..256",
                "SERVER existingSystems.defaultConnectionDistance=32 4..512", "SERVER upgrades.upgradeSlotCount=6 1..6",
                "SERVER upgrades.efficiencyPercentage=12.5 0.0..90.0", "SERVER upgrades.maximumTotalAmplifierDemand=60.0 0.0..4096.0",
                "COMMON enableMigrationLogging=false", "CLIENT showSpeakerConnectionPreviews=true", "CLIENT tooltipDetailLevel=FULL")));
        // The minimum speed range is 1 to 256, so 0 and 257 fail.
        assertFalse(MINIMUM_JUKEBOX_RPM.getSpec().test(0) || MINIMUM_JUKEBOX_RPM.getSpec().test(257));

        PoweredJukeboxBlockEntity box = w.jukebox(w.at(0, 0, 0), 32);
        box.setItem(0, new ItemStack(Items.MUSIC_DISC_CAT));
        SpeakerBlockEntity speaker = w.place(w.at(10, 0, 0), ModBlocks.SPEAKER.get());
        ItemStack connector = ModItems.SPEAKER_CONNECTOR.toStack();
        w.use(w.at(0, 0, 0), connector);
        w.use(w.at(10, 0, 0), connector);
        w.tick(1);
        // The speaker is 10 blocks from the box, so it asks 10. Lowering the default amplifier
        // limit to 5 caps usage at 5.
        assertEquals(10F, box.getUsedSpeakerSu());
        TestWorld.set(DEFAULT_MAX_AMPLIFIER_DEMAND, 5.0);
        w.tick(1);
        assertEquals(5F, box.getUsedSpeakerSu());
        // A minimum of 33 stops a box turning at 32, and a minimum of exactly 32 lets it play.
        TestWorld.set(MINIMUM_JUKEBOX_RPM, 33);
        w.tick(1);
        assertFalse(box.isPlaying());
        TestWorld.set(MINIMUM_JUKEBOX_RPM, 32);
        w.tick(1);
        assertTrue(box.isPlaying());
        // A range of 9 is shorter than the 10-block link, so both ends drop it on the next tick.
        TestWorld.set(DEFAULT_CONNECTION_RANGE, 9);
        w.tick(1);
        assertTrue(speaker.getJukeboxPos() == null && box.getConnectedSpeakers().isEmpty());

        // Using the connector on the box and holding it on the client shows the source outline.
        // Turning previews off clears every outline within two ticks.
        w.use(w.at(0, 0, 0), connector);
        Minecraft.getInstance().player.setItemInHand(InteractionHand.MAIN_HAND, connector);
        w.tick(1);
        assertTrue(Outliner.getInstance().getOutlines().containsKey("powerjukebox_speaker_source"));
        TestWorld.set(PowerJukeboxClientConfig.SHOW_SPEAKER_PREVIEWS, false);
        w.tick(2);
        assertTrue(Outliner.getInstance().getOutlines().isEmpty());
    }
}
