/*
 * Covers how much stress a playing jukebox asks of the network and how upgrades change its limits.
 * assertSu ticks once, then checks the box's used and available stress against the network's own
 * total. Upgrades go straight into the box's ItemStackHandler, and config values are changed with
 * TestWorld.set, which restore puts back after each test.
 */
package com.zensano.powerjukebox;

import static com.zensano.powerjukebox.config.PowerJukeboxServerConfig.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zensano.powerjukebox.blockentity.*;
import com.zensano.powerjukebox.registry.*;
import com.zensano.powerjukebox.upgrade.*;

import java.util.*;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.*;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.registries.DeferredItem;

import org.junit.jupiter.api.*;

class PowerAndUpgradesTest {
    @AfterEach
    void restore() {
        // Runs after each test, so config values changed there do not carry into the next.
        TestWorld.restoreConfigs();
    }

    /**
     * Stress from the network is compared with a looser tolerance than the box's own figures.
     */
    private static void assertSu(float used, float available, TestWorld w, PoweredJukeboxBlockEntity box) {
        w.tick(1);
        assertEquals(used, box.getUsedSpeakerSu(), 1e-4);
        assertEquals(available, box.getAvailableSpeakerSu(), 1e-4);
        assertEquals(used, w.network.calculateStress(), 1e-3);
    }

    @Test
    void job8_powerAndVolume() {
        TestWorld w = new TestWorld();
        PoweredJukeboxBlockEntity box = w.jukebox(w.at(0, 0, 0), 32);
        box.setItem(0, new ItemStack(Items.MUSIC_DISC_CAT));
        SpeakerBlockEntity direct = w.place(w.at(4, 0, 0), ModBlocks.SPEAKER.get());
        SpeakerBlockEntity routed = w.place(w.at(8, 0, 6), ModBlocks.SPEAKER.get());
        w.place(w.at(0, 0, 6), ModBlocks.SIGNAL_EXPANDER.get());
        ItemStack connector = ModItems.SPEAKER_CONNECTOR.toStack();
        w.link(connector, w.at(0, 0, 0), w.at(4, 0, 0));
        w.link(connector, w.at(0, 0, 0), w.at(0, 0, 6), w.at(8, 0, 6));
        // With 7 available, the routed speaker gets 7 of the 14 it needs, hence volume 0.5. The
        // direct one needs only 4 and plays at full volume.
        w.network.setCapacity(7);
        w.tick(1);
        // Demands are the route lengths, 4 and 6 + 8; the budget is the larger one, capped by what the network has left.
        assertSu(7, 7, w, box);
        assertEquals(1F, direct.getPlaybackVolume());
        assertEquals(0.5F, routed.getPlaybackVolume(), 1e-4);
        w.network.setCapacity(256);
        // With room to spare, used is the full 14 and the box's budget is 20, so the routed
        // speaker reaches full volume.
        assertSu(14, 20, w, box);
        assertEquals(1F, routed.getPlaybackVolume());
        // Two efficiency upgrades at the default 12.5% each take 25% off: 14 × 0.75 = 10.5.
        box.getUpgrades().insertItem(0, ModItems.EFFICIENCY_UPGRADE.toStack(2), false);
        assertSu(10.5F, 20, w, box);
        // At 90% each the two would add up to more than the whole demand, yet usage is 14 × 0.1 =
        // 1.4, so the reduction stops at 90%.
        TestWorld.set(EFFICIENCY_PERCENTAGE, 90.0);
        assertSu(1.4F, 20, w, box);
        // A minimum of 3 lifts the 1.4 up to 3.
        TestWorld.set(MINIMUM_SU_USAGE, 3.0);
        assertSu(3, 20, w, box);
        // With no disc, the box asks for nothing and offers no budget.
        box.clearContent();
        assertSu(0, 0, w, box);
    }

    @Test
    void job9_upgrades() {
        TestWorld w = new TestWorld();
        for (DeferredItem<JukeboxUpgradeItem> upgrade : List.of(ModItems.AMPLIFIER_UPGRADE, ModItems.SPEAKER_CAPACITY_UPGRADE,
                ModItems.SIGNAL_CAPACITY_UPGRADE, ModItems.RANGE_UPGRADE, ModItems.EFFICIENCY_UPGRADE)) {
            List<Component> lines = new ArrayList<>();
            // Null context and flag are passed. Each upgrade gives two tooltip lines, the first
            // translated rather than a raw "upgrade." key.
            upgrade.get().appendHoverText(upgrade.toStack(), null, lines, null);
            assertEquals(2, lines.size());
            assertFalse(lines.get(0).getString().startsWith("upgrade."));
            assertEquals("Stacks up to the configured limit", lines.get(1).getString());
            assertEquals(16, upgrade.toStack().getMaxStackSize());
        }
        PoweredJukeboxBlockEntity box = w.jukebox(w.at(0, 0, 0), 32);
        ItemStackHandler upgrades = box.getUpgrades();
        assertFalse(upgrades.isItemValid(0, new ItemStack(Items.MUSIC_DISC_CAT)));
        // Each upgrade slot takes 4, so 12 of the 16 come back.
        assertEquals(12, upgrades.insertItem(0, ModItems.RANGE_UPGRADE.toStack(16), false).getCount());
        upgrades.insertItem(1, ModItems.RANGE_UPGRADE.toStack(4), false);
        upgrades.insertItem(2, ModItems.SPEAKER_CAPACITY_UPGRADE.toStack(4), false);
        upgrades.insertItem(3, ModItems.SIGNAL_CAPACITY_UPGRADE.toStack(4), false);
        upgrades.insertItem(4, ModItems.AMPLIFIER_UPGRADE.toStack(4), false);
        // Slots 0 and 1 hold four range upgrades each, yet only 4 are counted.
        assertEquals(4, box.getUpgradeCount(JukeboxUpgradeType.RANGE));
        // With four of each kind, range is 96, the speaker limit 48 and the expander limit 192,
        // and four amplifiers give a demand limit of 60.
        assertEquals(List.of(96, 48, 192), List.of(box.getConnectionRange(), box.getMaximumSpeakers(), box.getMaximumSignalExpanders()));
        assertEquals(60F, box.getMaximumAmplifierDemand());

        // A range upgrade lets a hop reach past the base range; taking it out drops that link at once.
        BlockPos farPos = w.at(60, 0, 0);
        w.place(farPos, ModBlocks.SPEAKER.get());
        ItemStack connector = ModItems.SPEAKER_CONNECTOR.toStack();
        // The far speaker is 60 blocks away, within 96 but beyond the default range of 32.
        w.link(connector, w.at(0, 0, 0), farPos);
        assertEquals(List.of(farPos), box.getConnectedSpeakers());
        upgrades.extractItem(0, 4, false);
        upgrades.extractItem(1, 4, false);
        assertTrue(box.getConnectedSpeakers().isEmpty());

        // With larger per-upgrade increases, the limits become 128, 64 and 256, and allowing only
        // one amplifier upgrade halves the demand limit to 30.
        TestWorld.set(SPEAKER_CAPACITY_INCREASE, 100);
        TestWorld.set(EXPANDER_CAPACITY_INCREASE, 1000);
        TestWorld.set(RANGE_INCREASE, 100);
        TestWorld.set(MAXIMUM_AMPLIFIER_UPGRADES, 1);
        upgrades.insertItem(0, ModItems.RANGE_UPGRADE.toStack(4), false);
        assertEquals(List.of(128, 64, 256), List.of(box.getConnectionRange(), box.getMaximumSpeakers(), box.getMaximumSignalExpanders()));
        assertEquals(30F, box.getMaximumAmplifierDemand());
        // With two upgrade slots configured, slot 1 still accepts an upgrade and slot 2 does not.
        TestWorld.set(UPGRADE_SLOT_COUNT, 2);
        assertTrue(upgrades.isItemValid(1, ModItems.AMPLIFIER_UPGRADE.toStack()));
        assertFalse(upgrades.isItemValid(2, ModItems.AMPLIFIER_UPGRADE.toStack()));
    }
}
