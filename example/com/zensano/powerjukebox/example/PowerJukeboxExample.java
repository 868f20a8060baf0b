/*
 * Parses the arguments, loads the mod on the client side and builds a server, its overworld and
 * one player joined to the client. It places a powered jukebox and a speaker six blocks apart,
 * puts the jukebox in a kinetic network at the chosen RPM and fills its slots with discs in
 * argument order. Holding the Speaker Connector, it uses the jukebox and then the speaker to link
 * them. It then ticks until a track starts, prints the result, opens the jukebox menu empty-handed
 * and renders that screen to a PNG.
 */
package com.zensano.powerjukebox.example;

import com.zensano.powerjukebox.blockentity.PoweredJukeboxBlockEntity;
import com.zensano.powerjukebox.registry.ModBlocks;
import com.zensano.powerjukebox.registry.ModItems;
import com.simibubi.create.content.kinetics.KineticNetwork;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

/**
 * Does the game's part for one small world: loads the mod, powers a jukebox, fills it with discs,
 * links a speaker with the Speaker Connector, ticks until a track plays and saves the screen.
 * Arguments: RPM, then disc names (music_disc_NAME), and --out=PATH for the PNG.
 */
public final class PowerJukeboxExample {

    public static void main(String[] args) throws Exception {
        // The first argument is always the RPM, defaulting to 64; a non-numeric value makes
        // parseInt throw before anything loads.
        int rpm = args.length > 0 ? Integer.parseInt(args[0]) : 64;
        Path out = Path.of("target", "jukebox-screen.png");
        List<String> discs = new ArrayList<>();
        // Starts at 1 because index 0 is the RPM. For "128 cat --out=a.png far" this gives 128
        // RPM, discs [cat, far] and output a.png.
        for (int index = 1; index < args.length; index++) {
            if (args[index].startsWith("--out=")) {
                out = Path.of(args[index].substring("--out=".length()));
            } else {
                discs.add(args[index]);
            }
        }
        // With no disc names, two vanilla discs are used.
        if (discs.isEmpty()) {
            discs = List.of("cat", "13");
        }

        ModLoader.load(Dist.CLIENT);
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(level, "Player");
        Minecraft.getInstance().join(server, player);

        BlockPos jukeboxPos = new BlockPos(0, 64, 0);
        BlockPos speakerPos = new BlockPos(6, 64, 0);
        level.setBlock(jukeboxPos, ModBlocks.POWERED_JUKEBOX.get().defaultBlockState(), 3);
        level.setBlock(speakerPos, ModBlocks.SPEAKER.get().defaultBlockState(), 3);
        PoweredJukeboxBlockEntity jukebox = (PoweredJukeboxBlockEntity) level.getBlockEntity(jukeboxPos);
        KineticNetwork network = new KineticNetwork(256);
        network.add(jukebox);
        network.setSpeed(rpm);

        // Disc i goes into jukebox slot i, so the playlist follows argument order.
        for (int slot = 0; slot < discs.size(); slot++) {
            // "cat" becomes minecraft:music_disc_cat. A name that is not a playable disc shows up
            // later as the gap between the playable count and discs.size().
            ResourceLocation id = ResourceLocation.withDefaultNamespace("music_disc_" + discs.get(slot));
            jukebox.setItem(slot, new ItemStack(BuiltInRegistries.ITEM.get(id)));
        }

        // The jukebox is used before the speaker. The jukebox block skips its menu for the
        // connector, so the connector's own use runs for both clicks.
        player.setItemInHand(InteractionHand.MAIN_HAND, ModItems.SPEAKER_CONNECTOR.toStack());
        use(player, level, jukeboxPos);
        use(player, level, speakerPos);
        // Prints the chat messages the connector sent the player during the two uses.
        player.messages.forEach(message -> System.out.println("> " + message.getString()));
        // Emptying the hand lets the later use reach the jukebox's empty-hand path, which opens
        // its menu.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

        // Runs at most 40 ticks and stops as soon as a track plays. Each step ticks both the
        // server level and the client.
        for (int tick = 0; tick < 40 && !jukebox.isPlaying(); tick++) {
            level.tick();
            Minecraft.getInstance().tick();
        }
        if (jukebox.isPlaying()) {
            // Minutes are ticks / 1200 and seconds are ticks / 20 % 60. For example, 3700 ticks
            // prints 3:05.
            System.out.printf("Now playing: %s (%d:%02d long) from %d of %d discs at %.1f RPM%n",
                    jukebox.getCurrentSongName(), jukebox.getTrackDurationTicks() / 1200, jukebox.getTrackDurationTicks() / 20 % 60,
                    jukebox.getPlaylistSize(), discs.size(), jukebox.getRPM());
        } else {
            System.out.printf("Nothing plays: %.1f RPM, %d playable of %d discs%n",
                    jukebox.getRPM(), jukebox.getPlaylistSize(), discs.size());
        }
        System.out.printf("Speakers: %d / %d active, SU: %.1f used of %.1f available%n",
                jukebox.getActiveSpeakerCount(), jukebox.getConnectedSpeakerCount(),
                jukebox.getUsedSpeakerSu(), jukebox.getAvailableSpeakerSu());

        // An empty-handed use opens the jukebox menu. The client tick that follows sets the screen
        // that is rendered next.
        use(player, level, jukeboxPos);
        Minecraft.getInstance().tick();
        GuiGraphics graphics = new GuiGraphics(480, 270);
        // Renders with the mouse at 0,0 and a partial tick of 0.
        Minecraft.getInstance().screen.render(graphics, 0, 0, 0F);
        graphics.save(out);
        System.out.println("Screen saved to " + out);
    }

    /**
     * Simulates clicking the top face at the block's centre with whatever the main hand holds.
     */
    private static void use(ServerPlayer player, ServerLevel level, BlockPos pos) {
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }
}
