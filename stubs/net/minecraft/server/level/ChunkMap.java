// Stand-in for Minecraft's ChunkMap: which players watch a chunk (those within the view distance).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    /**
     * Fixed at 8 chunks, while the game takes the view distance from server settings.
     */
    private static final int VIEW_DISTANCE = 8;
    private final ServerLevel level;

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    public List<ServerPlayer> getPlayers(ChunkPos pos, boolean boundaryOnly) {
        List<ServerPlayer> watching = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            int distance = new ChunkPos(player.blockPosition()).getChessboardDistance(pos);
            if (boundaryOnly ? distance == VIEW_DISTANCE : distance <= VIEW_DISTANCE) {
                watching.add(player);
            }
        }
        return watching;
    }
}
