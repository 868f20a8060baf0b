/*
 * Defines the server gameplay config spec in two sections, existingSystems for base limits and
 * integration switches, and upgrades for per-upgrade increases and hard caps. Every value is
 * created in the static initializer with a default and an inclusive range, and SPEC is built only
 * after both sections are closed. Values are read through get() by the code that uses them. The
 * ranges are independent of one another, so no rule here keeps a base value below its hard
 * maximum; defaultMaximumSpeakers accepts 1024 while maximumTotalSpeakers may be 64.
 */
package com.zensano.powerjukebox.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Server-side gameplay configuration.
 */
public final class PowerJukeboxServerConfig {
    public static final ModConfigSpec SPEC;

    // Existing systems.
    public static final ModConfigSpec.IntValue MINIMUM_JUKEBOX_RPM;
    public static final ModConfigSpec.IntValue DEFAULT_MAX_SPEAKERS;
    public static final ModConfigSpec.IntValue DEFAULT_MAX_SIGNAL_EXPANDERS;
    public static final ModConfigSpec.IntValue DEFAULT_CONNECTION_RANGE;
    public static final ModConfigSpec.DoubleValue SPEAKER_AUDIBLE_RADIUS;
    public static final ModConfigSpec.DoubleValue DEFAULT_MAX_AMPLIFIER_DEMAND;
    /**
     * MusicDiscMakerAdapter.supports reads this on every call, so a changed value applies at the
     * next check.
     */
    public static final ModConfigSpec.BooleanValue MUSIC_DISC_MAKER_ENABLED;
    public static final ModConfigSpec.BooleanValue DYNAMIC_ADAPTER_API_ENABLED;

    // Upgrades.
    public static final ModConfigSpec.IntValue UPGRADE_SLOT_COUNT;
    public static final ModConfigSpec.IntValue MAXIMUM_DUPLICATE_UPGRADES;
    public static final ModConfigSpec.DoubleValue AMPLIFIER_SU_INCREASE;
    public static final ModConfigSpec.IntValue MAXIMUM_AMPLIFIER_UPGRADES;
    public static final ModConfigSpec.DoubleValue MAXIMUM_TOTAL_AMPLIFIER_DEMAND;
    public static final ModConfigSpec.IntValue SPEAKER_CAPACITY_INCREASE;
    public static final ModConfigSpec.IntValue MAXIMUM_TOTAL_SPEAKERS;
    public static final ModConfigSpec.IntValue EXPANDER_CAPACITY_INCREASE;
    public static final ModConfigSpec.IntValue MAXIMUM_TOTAL_EXPANDERS;
    public static final ModConfigSpec.IntValue RANGE_INCREASE;
    public static final ModConfigSpec.IntValue MAXIMUM_CONNECTION_RANGE;
    public static final ModConfigSpec.DoubleValue EFFICIENCY_PERCENTAGE;
    public static final ModConfigSpec.DoubleValue MINIMUM_SU_USAGE;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // push nests the following keys under this section until pop, and the section and key
        // names form the paths in the config file.
        builder.push("existingSystems");
        MINIMUM_JUKEBOX_RPM = builder
                .comment("Minimum rotational speed required for playback.")
                .defineInRange("minimumPoweredJukeboxRpm", 4, 1, 256);
        DEFAULT_MAX_SPEAKERS = builder
                .comment("Base speaker connection limit before upgrades.")
                .defineInRange("defaultMaximumSpeakers", 16, 1, 1024);
        DEFAULT_MAX_SIGNAL_EXPANDERS = builder
                .comment("Base Signal Expander limit before upgrades.")
                .defineInRange("defaultMaximumSignalExpanders", 64, 1, 4096);
        DEFAULT_CONNECTION_RANGE = builder
                .comment("Base connection distance for every wired hop.")
                .defineInRange("defaultConnectionDistance", 32, 4, 512);
        SPEAKER_AUDIBLE_RADIUS = builder
                .comment("Audible radius of stationary and moving Speakers.")
                .defineInRange("speakerAudibleRadius", 20.0D, 1.0D, 256.0D);
        DEFAULT_MAX_AMPLIFIER_DEMAND = builder
                .comment("Base maximum SU available to speaker amplification.")
                .defineInRange("defaultMaximumAmplifierDemand", 20.0D, 0.0D, 4096.0D);
        MUSIC_DISC_MAKER_ENABLED = builder
                .comment("Enables optional Music Disc Maker playback.")
                .define("musicDiscMakerIntegrationEnabled", true);
        DYNAMIC_ADAPTER_API_ENABLED = builder
                .comment("Allows third-party adapters to register through the Adapter API.")
                .define("dynamicAudioAdapterApiEnabled", true);
        builder.pop();

        builder.push("upgrades");
        UPGRADE_SLOT_COUNT = builder
                .comment("Number of enabled upgrade slots. Items in disabled slots are preserved.")
                .defineInRange("upgradeSlotCount", 6, 1, 6);
        MAXIMUM_DUPLICATE_UPGRADES = builder
                .comment("Maximum copies of one stacking upgrade.")
                .defineInRange("maximumDuplicateUpgrades", 4, 1, 16);
        // With defaults, if each upgrade adds its increase to the base, four Amplifier Upgrades
        // reach 20 + 4 × 10 = 60, the default hard ceiling below.
        AMPLIFIER_SU_INCREASE = builder
                .comment("Additional amplifier SU ceiling per Amplifier Upgrade.")
                .defineInRange("amplifierSuIncrease", 10.0D, 0.0D, 1024.0D);
        MAXIMUM_AMPLIFIER_UPGRADES = builder
                .comment("Maximum effective Amplifier Upgrade count.")
                .defineInRange("maximumAmplifierUpgradeCount", 4, 0, 16);
        MAXIMUM_TOTAL_AMPLIFIER_DEMAND = builder
                .comment("Hard ceiling for amplifier SU demand after upgrades.")
                .defineInRange("maximumTotalAmplifierDemand", 60.0D, 0.0D, 4096.0D);
        // With defaults, four copies at 8 each would take the base of 16 to 48, under the total
        // cap of 64.
        SPEAKER_CAPACITY_INCREASE = builder
                .comment("Speakers added per Speaker Capacity Upgrade.")
                .defineInRange("speakerCapacityIncrease", 8, 0, 512);
        MAXIMUM_TOTAL_SPEAKERS = builder
                .comment("Hard maximum connected Speaker count.")
                .defineInRange("maximumTotalSpeakers", 64, 1, 1024);
        // With defaults, four copies at 32 each would take the base of 64 to 192, under the total
        // cap of 256.
        EXPANDER_CAPACITY_INCREASE = builder
                .comment("Signal Expanders added per Signal Capacity Upgrade.")
                .defineInRange("expanderCapacityIncrease", 32, 0, 1024);
        MAXIMUM_TOTAL_EXPANDERS = builder
                .comment("Hard maximum connected Signal Expander count.")
                .defineInRange("maximumTotalExpanders", 256, 1, 4096);
        // With defaults, four copies at 16 each would take the 32-block base to 96, under the
        // 128-block cap.
        RANGE_INCREASE = builder
                .comment("Blocks added to every wired hop per Range Upgrade.")
                .defineInRange("rangeIncrease", 16, 0, 512);
        MAXIMUM_CONNECTION_RANGE = builder
                .comment("Hard maximum wired connection range per hop.")
                .defineInRange("maximumConnectionRange", 128, 4, 1024);
        EFFICIENCY_PERCENTAGE = builder
                .comment("SU reduction per Efficiency Upgrade, as a percentage.")
                .defineInRange("efficiencyPercentage", 12.5D, 0.0D, 90.0D);
        MINIMUM_SU_USAGE = builder
                .comment("Minimum non-zero SU demand after efficiency reductions.")
                .defineInRange("minimumSuUsage", 1.0D, 0.0D, 1024.0D);
        builder.pop();

        // Built after both pops, so the spec covers both sections.
        SPEC = builder.build();
    }

    private PowerJukeboxServerConfig() {
    }
}
