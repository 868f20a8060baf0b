/*
 * Client-to-server request to toggle a named speaker group on a powered jukebox. The codec writes
 * the jukebox position, then the group name as UTF-8. handle runs the work on the main game
 * thread. There it checks that the sender has that jukebox's menu open and still valid, and that
 * the name is within the speaker name limit, before calling toggleSpeakerGroup.
 */
package com.zensano.powerjukebox.network;

import com.zensano.powerjukebox.blockentity.PoweredJukeboxBlockEntity;
import com.zensano.powerjukebox.blockentity.SpeakerBlockEntity;
import com.zensano.powerjukebox.menu.PoweredJukeboxMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ToggleSpeakerGroupPayload(BlockPos jukeboxPos, String groupName) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<ToggleSpeakerGroupPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("powerjukebox", "toggle_speaker_group"));

    /**
     * Field order here sets the byte layout, so client and server must use this same codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleSpeakerGroupPayload> STREAM_CODEC = StreamCodec
            .composite(
                    BlockPos.STREAM_CODEC, ToggleSpeakerGroupPayload::jukeboxPos,
                    ByteBufCodecs.STRING_UTF8, ToggleSpeakerGroupPayload::groupName,
                    ToggleSpeakerGroupPayload::new
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ToggleSpeakerGroupPayload payload, IPayloadContext context) {
        // enqueueWork defers the block entity access from the network thread to the main server
        // thread.
        context.enqueueWork(() -> {
            // Only accept the request from a player who has this jukebox's menu open
            if (!(context.player() instanceof ServerPlayer player)
                    || !(player.containerMenu instanceof PoweredJukeboxMenu menu)
                    || !menu.getBlockEntity().getBlockPos().equals(payload.jukeboxPos())
                    || !menu.stillValid(player)
                    || payload.groupName().length() > SpeakerBlockEntity.MAX_GROUP_NAME_LENGTH) {
                // A request that fails any check is dropped silently, with no reply to the client.
                return;
            }

            // The menu's block entity is used rather than a world lookup by position, since it was
            // already matched against the payload position.
            PoweredJukeboxBlockEntity jukebox = menu.getBlockEntity();
            jukebox.toggleSpeakerGroup(payload.groupName());
        });
    }
}
