// Stand-in for Music Disc Maker's mod class: the host's load() marks it present and registers its track component.
package com.kuronami.musicdiscmaker;

import com.kuronami.musicdiscmaker.component.CustomTrackData;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;

public final class MusicDiscMaker {
    public static final String MOD_ID = "music_disc_maker";
    public static DataComponentType<CustomTrackData> CUSTOM_TRACK;

    private MusicDiscMaker() {
    }

    public static void load() {
        ModList.get().markLoaded(MOD_ID);
        if (CUSTOM_TRACK == null) {
            CUSTOM_TRACK = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
                    ResourceLocation.fromNamespaceAndPath(MOD_ID, "custom_track"),
                    DataComponentType.<CustomTrackData>builder().build());
        }
    }
}
