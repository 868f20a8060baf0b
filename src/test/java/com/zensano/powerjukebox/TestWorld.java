package com.zensano.powerjukebox;

import com.zensano.powerjukebox.blockentity.PoweredJukeboxBlockEntity;
import com.zensano.powerjukebox.blockentity.SpeakerBlockEntity;
import com.zensano.powerjukebox.registry.ModBlocks;
import com.zensano.powerjukebox.registry.ModItems;
import com.simibubi.create.content.kinetics.KineticNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The host's part for one test: the loaded mod, a fresh server level and a player whose client is
 * joined to it. Each world sits at its own origin, since the mod keeps some client state in static
 * maps keyed by position.
 */
public final class TestWorld {
    /**
     * Newest first, so restoreConfigs undoes changes in reverse. Setting a value 1 to 2 and then 2
     * to 3 restores 2 and then 1, ending at the first old value.
     */
    private static final List<Runnable> RESTORES = new ArrayList<>();
    private static int worlds;

    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;
    public final BlockPos origin;
    public final KineticNetwork network = new KineticNetwork(256F);

    public TestWorld() {
        ModLoader.load(Dist.CLIENT);
        // Leave any world an earlier test joined before this one's server is made.
        Minecraft.getInstance().leave();
        server = new MinecraftServer();
        level = server.overworld();
        // Origins run 1000, 2000, 3000 and so on along x at y 64; offsets under 1000 blocks keep
        // worlds apart.
        origin = new BlockPos(1000 * ++worlds, 64, 0);
        player = new ServerPlayer(level, "Tester");
        // Centred on x and two blocks past the origin block on z.
        player.setPos(origin.getX() + 0.5, origin.getY(), origin.getZ() + 2.5);
        Minecraft.getInstance().join(server, player);
    }

    public BlockPos at(int x, int y, int z) {
        return origin.offset(x, y, z);
    }

    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> T place(BlockPos pos, Block block) {
        level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
        // Unchecked: T must match the block's entity type or the caller's assignment throws; null
        // when the block has no entity.
        return (T) level.getBlockEntity(pos);
    }

    /** A jukebox on this world's kinetic network, turning at the given speed. */
    public PoweredJukeboxBlockEntity jukebox(BlockPos pos, float rpm) {
        PoweredJukeboxBlockEntity jukebox = place(pos, ModBlocks.POWERED_JUKEBOX.get());
        network.add(jukebox);
        // The speed applies to the whole network, so every jukebox added before changes speed as
        // well.
        network.setSpeed(rpm);
        return jukebox;
    }

    /** One server tick followed by one client tick. */
    public void tick(int ticks) {
        // Zero or fewer ticks does nothing.
        for (int tick = 0; tick < ticks; tick++) {
            level.tick();
            Minecraft.getInstance().tick();
        }
    }

    /** The player uses the stack on the block, as a right click does. */
    public InteractionResult use(BlockPos pos, ItemStack stack) {
        // The hand holds the stack too, so code reading the held item sees the same stack.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    public String lastMessage() {
        // Empty string when the player has had no message.
        return player.messages.isEmpty() ? "" : player.messages.get(player.messages.size() - 1).getString();
    }

    /** Uses one Speaker Connector on the source, then on each block of the chain in turn. */
    public void link(ItemStack connector, BlockPos source, BlockPos... chain) {
        // The same stack is used throughout, so anything the connector keeps between uses carries
        // to each block of the chain.
        use(source, connector);
        for (BlockPos pos : chain) {
            use(pos, connector);
        }
    }

    /** Places a speaker linked straight to the jukebox, put into the group when one is given. */
    public SpeakerBlockEntity speaker(BlockPos jukebox, BlockPos pos, String group) {
        SpeakerBlockEntity speaker = place(pos, ModBlocks.SPEAKER.get());
        link(ModItems.SPEAKER_CONNECTOR.toStack(), jukebox, pos);
        if (group != null) {
            use(pos, nameTag(group));
        }
        return speaker;
    }

    public static ItemStack nameTag(String name) {
        ItemStack tag = new ItemStack(Items.NAME_TAG);
        tag.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return tag;
    }

    /** Changes a config value until {@link #restoreConfigs()} puts it back. */
    public static <T> void set(ModConfigSpec.ConfigValue<T> value, T to) {
        T old = value.get();
        RESTORES.add(0, () -> value.set(old));
        value.set(to);
    }

    public static void restoreConfigs() {
        RESTORES.forEach(Runnable::run);
        RESTORES.clear();
    }
}
