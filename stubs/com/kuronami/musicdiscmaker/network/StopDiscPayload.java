// Stand-in for Music Disc Maker's stop payload: stop the track playing at a position.
package com.kuronami.musicdiscmaker.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record StopDiscPayload(BlockPos pos) implements CustomPacketPayload {
    public static final Type<StopDiscPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("music_disc_maker", "stop_disc"));

    @Override
    public Type<StopDiscPayload> type() {
        return TYPE;
    }
}
