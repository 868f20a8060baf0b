// Stand-in for Minecraft's Level: block states, block entities, entities, redstone and a clock for one dimension.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public abstract class Level implements BlockGetter, BlockAndTintGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    private static RegistryAccess registries;
    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private long gameTime;
    protected final Map<BlockPos, BlockState> states = new LinkedHashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Set<ChunkPos> unloadedChunks = new HashSet<>();
    private final Map<BlockPos, Integer> redstone = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<BlockEntity> freshBlockEntities = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        Bootstrap.bootStrap();
        synchronized (Level.class) {
            if (registries == null) {
                registries = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
            }
        }
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public RegistryAccess registryAccess() {
        return registries;
    }

    @Nullable
    public MinecraftServer getServer() {
        // Always null in this stub. A server-side level in the game returns its server.
        return null;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return states.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * The flags argument is ignored. No neighbour updates, client syncing or shape updates follow,
     * which the game drives from these bits.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (old == state) {
            return false;
        }
        if (state.isAir()) {
            states.remove(pos);
        } else {
            states.put(pos, state);
        }
        boolean blockChanged = !old.is(state.getBlock());
        // As in the game, onRemove runs on the server only; a client just drops the old block entity.
        if (blockChanged && !isClientSide) {
            old.onRemove(this, pos, state, false);
        }
        BlockEntity existing = blockEntities.get(pos);
        if (blockChanged && existing != null) {
            removeBlockEntity(pos);
            existing = null;
        }
        if (existing != null) {
            existing.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity created = entityBlock.newBlockEntity(pos, state);
            if (created != null) {
                setBlockEntity(created);
            }
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always leaves air and ignores isMoving. The game leaves the block's fluid behind, such
        // as water in a waterlogged block, and passes isMoving on as an update flag.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    // Stand-in drop: the block's own item where the block has a loot table, which is not read further.
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (dropBlock && id != null && Level.class.getClassLoader()
                .getResource("data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json") != null) {
            Block.popResource(this, pos, new ItemStack(state.getBlock()));
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return isLoaded(pos) ? blockEntities.get(pos) : null;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        // The game ignores a block entity whose block has none.
        if (!getBlockState(pos).hasBlockEntity()) {
            return;
        }
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        BlockEntity previous = blockEntities.put(pos, blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.setRemoved();
        }
        // As NeoForge does: onLoad waits for the next block entity tick, after whoever placed it loaded its data.
        freshBlockEntities.add(blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    public boolean isLoaded(BlockPos pos) {
        return !unloadedChunks.contains(new ChunkPos(pos));
    }

    // Unloading marks the chunk's block entities removed; loading again revives and re-loads them.
    public void setChunkLoaded(ChunkPos chunk, boolean loaded) {
        if (loaded ? !unloadedChunks.remove(chunk) : !unloadedChunks.add(chunk)) {
            return;
        }
        for (BlockEntity be : List.copyOf(blockEntities.values())) {
            if (new ChunkPos(be.getBlockPos()).equals(chunk)) {
                if (loaded) {
                    be.clearRemoved();
                    be.onLoad();
                } else {
                    be.setRemoved();
                }
            }
        }
    }

    /**
     * Empty in this stub. The game sends the changed block to clients from here.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        return getBestNeighborSignal(pos) > 0;
    }

    /**
     * Reads only the powers stored by setRedstoneSignal. The game asks each neighbouring block for
     * the signal it emits.
     */
    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction direction : Direction.values()) {
            best = Math.max(best, redstone.getOrDefault(pos.relative(direction), 0));
        }
        return best;
    }

    // Host: a redstone source of this power at pos, then its six neighbours are told.
    public void setRedstoneSignal(BlockPos pos, int power) {
        redstone.put(pos.immutable(), power);
        Block source = getBlockState(pos).getBlock();
        for (Direction direction : Direction.values()) {
            BlockPos neighbour = pos.relative(direction);
            getBlockState(neighbour).handleNeighborChanged(this, neighbour, source, pos, false);
        }
    }

    public boolean addFreshEntity(Entity entity) {
        return entities.add(entity);
    }

    public List<Entity> getEntities() {
        return entities;
    }

    // Host: runs each loaded block entity's ticker once.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tickBlockEntities() {
        List<BlockEntity> fresh = List.copyOf(freshBlockEntities);
        freshBlockEntities.clear();
        fresh.forEach(BlockEntity::onLoad);
        for (BlockEntity be : List.copyOf(blockEntities.values())) {
            BlockState state = be.getBlockState();
            if (!be.isRemoved() && isLoaded(be.getBlockPos()) && state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntityTicker ticker = entityBlock.getTicker(this, state, (BlockEntityType) be.getType());
                if (ticker != null) {
                    ticker.tick(this, be.getBlockPos(), state, be);
                }
            }
        }
    }
}
