// Stand-in for Music Disc Maker's play payload: start a track at a position, offsetMs into it.
package com.kuronami.musicdiscmaker.network;

import com.kuronami.musicdiscmaker.component.CustomTrackData;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record PlayDiscPayload(BlockPos pos, CustomTrackData track, long offsetMs) implements CustomPacketPayload {
    public static final Type<PlayDiscPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("music_disc_maker", "play_disc"));

    @Override
    public Type<PlayDiscPayload> type() {
        return TYPE;
    }
}
