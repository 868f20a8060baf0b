// Stand-in for NeoForge's PacketDistributor: hands payloads on in-process instead of over a connection.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private static final Map<UUID, List<CustomPacketPayload>> SENT = new ConcurrentHashMap<>();

    private PacketDistributor() {
    }

    // The client's player sends to the integrated server: encoded and decoded as on the wire, then handled as that player.
    @SuppressWarnings("unchecked")
    public static void sendToServer(CustomPacketPayload payload) {
        NetworkRegistry.Registration<CustomPacketPayload> registration =
                (NetworkRegistry.Registration<CustomPacketPayload>) NetworkRegistry.getRegistration(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Unregistered payload " + payload.type().id());
        }
        Minecraft minecraft = Minecraft.getInstance();
        MinecraftServer server = minecraft.getSingleplayerServer();
        ServerPlayer sender = server.getPlayerList().getPlayer(minecraft.player.getUUID());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(server.registryAccess());
        registration.codec().encode(buf, payload);
        registration.handler().handle(registration.codec().decode(buf), new Context(sender));
    }

    /**
     * This only records the payload for sentTo, while NeoForge sends it to the client, whose
     * handler runs.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        SENT.computeIfAbsent(player.getUUID(), id -> new ArrayList<>()).add(payload);
    }

    // Host read: the payloads sent to that player so far, oldest first (the list may be cleared).
    public static List<CustomPacketPayload> sentTo(ServerPlayer player) {
        return SENT.computeIfAbsent(player.getUUID(), id -> new ArrayList<>());
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            // This runs the task at once, while NeoForge queues it for the main thread.
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }
}
