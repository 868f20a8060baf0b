// Stand-in for Minecraft's MinecraftServer: its levels (made on first use) and its player list.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();

    public ServerLevel overworld() {
        return getLevel(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        // An unknown dimension gets a new level here, while Minecraft's getLevel returns null for
        // it.
        return levels.computeIfAbsent(dimension, key -> new ServerLevel(this, key));
    }

    public RegistryAccess registryAccess() {
        return overworld().registryAccess();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }
}
