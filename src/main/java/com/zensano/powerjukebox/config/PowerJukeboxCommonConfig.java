/*
 * Builds the common config spec holding one flag, off by default, that enables logging of one-time
 * migration details for legacy block entities. SPEC is built after the flag is defined.
 */
package com.zensano.powerjukebox.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Common configuration values.
 */
public final class PowerJukeboxCommonConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue ENABLE_MIGRATION_LOGGING;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        ENABLE_MIGRATION_LOGGING = builder
                .comment("Logs one-time migration details for legacy block entities.")
                .define("enableMigrationLogging", false);
        SPEC = builder.build();
    }

    private PowerJukeboxCommonConfig() {
    }
}
