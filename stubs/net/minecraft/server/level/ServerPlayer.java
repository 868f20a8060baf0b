// Stand-in for Minecraft's ServerPlayer: a player on the server; opening a menu hands it to the in-process client.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private int containerCounter;

    // Offline-mode UUID from the name, so the same name is the same player.
    public ServerPlayer(ServerLevel level, String name) {
        super(level, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        level.players().add(this);
        level.getServer().getPlayerList().getPlayers().add(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        return openMenu(provider, buf -> { });
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (containerMenu != null) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        // No message is shown, where Minecraft tells a spectator the container cannot be opened.
        if (menu == null) {
            return OptionalInt.empty();
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(level().registryAccess());
        extraDataWriter.accept(buf);
        // No initial slot sync follows, unlike Minecraft's openMenu, which calls initMenu.
        containerMenu = menu;
        // Stands in for the open-screen packet.
        Minecraft.getInstance().handleOpenScreen(getUUID(), menu.getType(), menu.containerId, provider.getDisplayName(), buf);
        return OptionalInt.of(containerCounter);
    }
}
