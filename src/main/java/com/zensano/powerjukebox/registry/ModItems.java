/*
 * Registers the mod's items: block items for the three blocks, two single-stack tools, and one
 * upgrade item for each upgrade type. All upgrades go through the upgrade helper, which reads the
 * stacking rule from the type. Every holder resolves only after ITEMS is attached to the mod event
 * bus.
 */
package com.zensano.powerjukebox.registry;

import com.zensano.powerjukebox.item.SpeakerConnectorItem;
import com.zensano.powerjukebox.item.SpeakerCoverItem;
import com.zensano.powerjukebox.upgrade.JukeboxUpgradeItem;
import com.zensano.powerjukebox.upgrade.JukeboxUpgradeType;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public class ModItems {

    /**
     * ITEMS has to be declared above every field that registers through it. Static fields start in
     * source order, so the upgrade fields would otherwise see null here.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("powerjukebox");

    /**
     * Each block item reads its block inside the supplier, so ModBlocks has to be registered
     * before items are created.
     */
    public static final DeferredItem<BlockItem> POWERED_JUKEBOX = ITEMS.register(
            "powered_jukebox",
            () -> new BlockItem(ModBlocks.POWERED_JUKEBOX.get(), new Item.Properties())
    );

    public static final DeferredItem<BlockItem> SPEAKER = ITEMS.register(
            "speaker",
            () -> new BlockItem(ModBlocks.SPEAKER.get(), new Item.Properties())
    );

    /**
     * stacksTo(1) keeps the connector and the cover from stacking in inventories.
     */
    public static final DeferredItem<SpeakerConnectorItem> SPEAKER_CONNECTOR = ITEMS.register(
            "speaker_connector",
            () -> new SpeakerConnectorItem(new Item.Properties().stacksTo(1))
    );

    public static final DeferredItem<BlockItem> SIGNAL_EXPANDER = ITEMS.register(
            "signal_expander",
            () -> new BlockItem(ModBlocks.SIGNAL_EXPANDER.get(), new Item.Properties())
    );

    public static final DeferredItem<SpeakerCoverItem> SPEAKER_COVER = ITEMS.register(
            "speaker_cover",
            () -> new SpeakerCoverItem(new Item.Properties().stacksTo(1))
    );

    public static final DeferredItem<JukeboxUpgradeItem> AMPLIFIER_UPGRADE = upgrade(
            "amplifier_upgrade",
            JukeboxUpgradeType.AMPLIFIER
    );

    public static final DeferredItem<JukeboxUpgradeItem> SPEAKER_CAPACITY_UPGRADE = upgrade(
            "speaker_capacity_upgrade",
            JukeboxUpgradeType.SPEAKER_CAPACITY
    );

    public static final DeferredItem<JukeboxUpgradeItem> SIGNAL_CAPACITY_UPGRADE = upgrade(
            "signal_capacity_upgrade",
            JukeboxUpgradeType.SIGNAL_CAPACITY
    );

    public static final DeferredItem<JukeboxUpgradeItem> RANGE_UPGRADE = upgrade(
            "range_upgrade",
            JukeboxUpgradeType.RANGE
    );

    public static final DeferredItem<JukeboxUpgradeItem> EFFICIENCY_UPGRADE = upgrade(
            "efficiency_upgrade",
            JukeboxUpgradeType.EFFICIENCY
    );

    /**
     * Maps the stacking flag onto stack size: a type that stacks gets 16, any other type gets 1.
     * All five current types stack, so each upgrade item holds up to 16.
     */
    private static DeferredItem<JukeboxUpgradeItem> upgrade(String name, JukeboxUpgradeType type) {
        return ITEMS.register(
                name,
                () -> new JukeboxUpgradeItem(type, new Item.Properties().stacksTo(type.stacks() ? 16 : 1))
        );
    }
}
