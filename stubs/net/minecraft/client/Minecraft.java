// Stand-in for Minecraft's client: the one client per JVM, joined in-process to a stand-in server.
package net.minecraft.client;

import java.util.UUID;

import net.createmod.catnip.outliner.Outliner;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Font font = new Font();
    public ClientLevel level;
    public LocalPlayer player;
    public HitResult hitResult;
    public Screen screen;
    private SoundManager soundManager = new SoundManager();
    private BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private MinecraftServer server;

    private Minecraft() {
    }

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public MinecraftServer getSingleplayerServer() {
        return server;
    }

    // Host: connects this client to the server as the given player, in that player's dimension.
    public void join(MinecraftServer server, ServerPlayer serverPlayer) {
        ServerLevel serverLevel = serverPlayer.serverLevel();
        this.server = server;
        level = new ClientLevel(serverLevel.dimension());
        serverLevel.setClientLevel(level);
        player = new LocalPlayer(level, serverPlayer.getUUID(), serverPlayer.getName().getString());
        player.setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
    }

    // Host: disconnects and forgets all client state.
    public void leave() {
        server = null;
        level = null;
        player = null;
        hitResult = null;
        screen = null;
        soundManager = new SoundManager();
        blockRenderer = new BlockRenderDispatcher();
    }

    // Host: one client tick.
    public void tick() {
        if (level != null) {
            level.tickBlockEntities();
        }
        Outliner.getInstance().tickOutlines();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        soundManager.tick();
        if (screen != null) {
            screen.tick();
        }
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            // The game sizes a screen to the window's GUI-scaled width and height, but this stub
            // always gives 480 by 270.
            screen.init(this, 480, 270);
        }
    }

    // The in-process open-screen packet: only this client's player gets the menu and its screen.
    public void handleOpenScreen(UUID playerId, MenuType<?> type, int containerId, Component title,
            RegistryFriendlyByteBuf extraData) {
        if (player == null || !player.getUUID().equals(playerId)) {
            return;
        }
        AbstractContainerMenu menu = type.create(containerId, player.getInventory(), extraData);
        Screen opened = MenuScreens.create(type, menu, player.getInventory(), title);
        if (opened != null) {
            player.containerMenu = menu;
            setScreen(opened);
        }
    }
}
