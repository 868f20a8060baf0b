// Stand-in for Minecraft's ServerLevel: the server side of a dimension, mirrored to a paired client level.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final List<ServerPlayer> players = new ArrayList<>();
    @Nullable
    private Level clientLevel;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public List<ServerPlayer> players() {
        return players;
    }

    // Host: one game tick of this level.
    public void tick() {
        setGameTime(getGameTime() + 1);
        tickBlockEntities();
        if (clientLevel != null) {
            clientLevel.setGameTime(getGameTime());
        }
    }

    // Host: pairs a client level, sending it every block and block entity as a chunk load would.
    public void setClientLevel(@Nullable Level client) {
        clientLevel = client;
        if (client == null) {
            return;
        }
        client.setGameTime(getGameTime());
        for (Map.Entry<BlockPos, BlockState> entry : List.copyOf(states.entrySet())) {
            client.setBlock(entry.getKey(), entry.getValue(), Block.UPDATE_ALL);
        }
        for (BlockPos pos : List.copyOf(blockEntities.keySet())) {
            sync(pos, false);
        }
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (!super.setBlock(pos, state, flags)) {
            return false;
        }
        if (clientLevel != null) {
            clientLevel.setBlock(pos, getBlockState(pos), flags);
            if ((flags & Block.UPDATE_CLIENTS) != 0) {
                sync(pos, true);
            }
        }
        return true;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // Flags and both states are ignored and only block entity data is passed on, unlike
        // Minecraft, which marks the block changed for watching players.
        sync(pos, true);
    }

    // Hands the block entity's data to its client twin: the update packet when it has one, else the update tag.
    private void sync(BlockPos pos, boolean preferPacket) {
        BlockEntity be = getBlockEntity(pos);
        BlockEntity clientBe = clientLevel == null ? null : clientLevel.getBlockEntity(pos);
        if (be == null || clientBe == null) {
            return;
        }
        ClientboundBlockEntityDataPacket packet = preferPacket ? be.getUpdatePacket() : null;
        if (packet != null) {
            clientBe.onDataPacket(packet, registryAccess());
        } else {
            clientBe.handleUpdateTag(be.getUpdateTag(registryAccess()), registryAccess());
        }
    }
}
