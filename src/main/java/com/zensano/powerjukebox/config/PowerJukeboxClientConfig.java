/*
 * Builds the client config spec with two display settings: speaker connection previews, on by
 * default, and tooltip detail, FULL by default. Both values are defined in the static initializer
 * before SPEC is built, so the spec contains them.
 */
package com.zensano.powerjukebox.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client-only presentation choices.
 */
public final class PowerJukeboxClientConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue SHOW_SPEAKER_PREVIEWS;
    public static final ModConfigSpec.EnumValue<TooltipDetail> TOOLTIP_DETAIL;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        SHOW_SPEAKER_PREVIEWS = builder
                .comment("Shows Speaker connection previews.")
                .define("showSpeakerConnectionPreviews", true);
        TOOLTIP_DETAIL = builder
                .comment("Amount of detail in item tooltips.")
                .defineEnum("tooltipDetailLevel", TooltipDetail.FULL);
        SPEC = builder.build();
    }

    private PowerJukeboxClientConfig() {
    }

    /**
     * Choices for the tooltipDetailLevel setting, stored by constant name.
     */
    public enum TooltipDetail {
        COMPACT,
        FULL
    }
}
