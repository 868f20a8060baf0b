/*
 * Builds the Create Ponder tutorial scenes for the powered jukebox, its speakers, signal
 * expanders, display output and upgrades. Every public scene opens through begin, which sets the
 * title and base plate. It then places blocks with showBlock, showPoweredJukebox or
 * showDisplayBoard and alternates overlay text with idle pauses. It ends with finish, which idles
 * and marks the scene complete. The result of each player action is shown by editing block entity
 * state directly (modifyBlockEntity or modifyBlockEntityNBT) right after the matching control
 * overlay, not by simulating the click. The five upgrade scenes differ only in item, texts and
 * affected block, so they all delegate to upgradeScene.
 */
package com.zensano.powerjukebox.client.ponder;

import com.zensano.powerjukebox.blockentity.PoweredJukeboxBlockEntity;
import com.zensano.powerjukebox.blockentity.SignalExpanderBlockEntity;
import com.zensano.powerjukebox.blockentity.SpeakerBlockEntity;
import com.zensano.powerjukebox.registry.ModBlocks;
import com.zensano.powerjukebox.registry.ModItems;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.simpleRelays.CogWheelBlock;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkBlock;
import com.simibubi.create.content.trains.display.FlapDisplayBlock;
import com.simibubi.create.content.trains.display.FlapDisplayBlockEntity;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class PoweredJukeboxScenes {

    /**
     * Text durations are in ticks. Most text is followed by an idle about ten ticks longer than
     * the text, so each caption fades before the next keyframe starts; for example SHORT_TEXT 55
     * is followed by idle(65).
     */
    private static final int SHORT_TEXT = 55;
    private static final int NORMAL_TEXT = 75;

    /**
     * Only static scene methods live here, so no instance is ever needed.
     */
    private PoweredJukeboxScenes() {
    }

    /**
     * The disc is written straight into the jukebox inventory, and rotation is applied by setting
     * speeds, not by wiring a source. The final redstone step only flashes an indicator on the
     * jukebox; no redstone block is placed.
     */
    public static void poweredJukeboxBasics(
            final SceneBuilder builder,
            final SceneBuildingUtil util
    ) {
        final CreateSceneBuilder scene = begin(builder, "powered_jukebox_basics", "Using the Powered Jukebox", 5);
        final BlockPos jukebox = util.grid().at(2, 1, 2);
        final BlockPos motor = util.grid().at(2, 1, 3);

        showBlock(scene, util, jukebox, ModBlocks.POWERED_JUKEBOX.get().defaultBlockState());
        // Runs after showBlock, so the jukebox block entity already exists. Slot 0 gets the disc
        // shown in the control overlay, so the caption and the stored item match.
        scene.world().modifyBlockEntity(
                jukebox,
                PoweredJukeboxBlockEntity.class,
                blockEntity -> blockEntity.getInventory().setStackInSlot(0, new ItemStack(Items.MUSIC_DISC_CAT))
        );

        scene.overlay().showControls(util.vector().topOf(jukebox), Pointing.DOWN, 45)
                .withItem(new ItemStack(Items.MUSIC_DISC_CAT));
        scene.overlay().showText(NORMAL_TEXT)
                .attachKeyFrame()
                .text("Open the Powered Jukebox to store up to 27 playable music discs")
                .pointAt(util.vector().topOf(jukebox))
                .placeNearTarget();
        scene.idle(85);

        // The cog sits at z 3, directly south of the jukebox at z 2, with its axis along Z, so it
        // faces the jukebox along that axis.
        scene.world().setBlock(motor, AllBlocks.COGWHEEL.getDefaultState().setValue(CogWheelBlock.AXIS, Direction.Axis.Z), false);
        scene.world().showSection(util.select().position(motor), Direction.NORTH);
        // Speed is set separately on the cog and on the jukebox selection. Both use 32 so the two
        // blocks appear to turn together.
        scene.world().setKineticSpeed(util.select().position(motor), 32);
        scene.world().setKineticSpeed(util.select().position(jukebox), 32);
        scene.effects().rotationSpeedIndicator(motor);
        scene.overlay().showText(NORMAL_TEXT)
                .attachKeyFrame()
                .text("Supply enough rotational speed to play the current disc")
                .pointAt(util.vector().centerOf(motor))
                .placeNearTarget();
        scene.idle(85);

        scene.effects().indicateRedstone(jukebox);
        scene.overlay().showText(NORMAL_TEXT)
                .attachKeyFrame()
                .text("A new redstone pulse skips once; holding power does not repeatedly skip")
                .pointAt(util.vector().topOf(jukebox))
                .placeNearTarget();

        finish(scene);
    }

    /**
     * Lays out a 3-wide, 2-tall display board with a cog above it and a jukebox topped by a
     * display link. It then fills the board with two example pages to show the summary and
     * individual sources.
     */
    public static void displayLink(
            final SceneBuilder builder,
            final SceneBuildingUtil util
    ) {
        final CreateSceneBuilder scene = begin(builder, "display_link", "Displaying Jukebox Information", 6);
        final BlockPos jukebox = util.grid().at(4, 1, 2);
        // The link sits directly above the jukebox, which matches the caption saying the block
        // beneath the link is the source.
        final BlockPos link = jukebox.above();
        // Despite its name, this position is the top-right controller block. showDisplayBoard
        // grows the board downward and toward lower x from here, so the board spans x 1 to 3 and y
        // 2 to 3 at z 4.
        final BlockPos boardBottomRight = util.grid().at(3, 3, 4);
        final BlockPos drivingGear = boardBottomRight.above();
        // Covers the same six blocks that showDisplayBoard fills: from (3,3,4) to (1,2,4) for a 3
        // by 2 board.
        final Selection board = util.select().fromTo(boardBottomRight, boardBottomRight.offset(-2, -1, 0));

        showPoweredJukebox(scene, util, jukebox);
        showDisplayBoard(scene, util, boardBottomRight, 3, 2);
        scene.world().setBlock(drivingGear, AllBlocks.COGWHEEL.getDefaultState().setValue(CogWheelBlock.AXIS, Direction.Axis.Z), false);
        scene.world().showSection(util.select().position(drivingGear), Direction.DOWN);
        // The board selection gets -64 and the driving cog gets 64, so the two are given opposite
        // signs.
        scene.world().setKineticSpeed(board, -64);
        scene.world().setKineticSpeed(util.select().position(drivingGear), 64);
        scene.effects().rotationSpeedIndicator(drivingGear);
        scene.overlay().showText(NORMAL_TEXT)
                .attachKeyFrame()
                .text("A powered Display Board can show live information from the Powered Jukebox")
                .pointAt(util.vector().blockSurface(boardBottomRight, Direction.SOUTH))
                .colored(PonderPalette.OUTPUT)
                .placeNearTarget();
        scene.idle(85);

        scene.overlay().showControls(util.vector().blockSurface(boardBottomRight, Direction.SOUTH), Pointing.RIGHT, 50)
                .withItem(AllBlocks.DISPLAY_LINK.asStack())
                .rightClick();
        scene.overlay().showText(NORMAL_TEXT)
                .attachKeyFrame()
                .text("First, use the Display Link on the board to select it as the target")
                .pointAt(util.vector().blockSurface(boardBottomRight, Direction.SOUTH))
                .colored(PonderPalette.OUTPUT)
                .placeNearTarget();
        scene.idle(85);

        scene.overlay().showControls(util.vector().topOf(jukebox), Pointing.DOWN, 50)
                .withItem(AllBlocks.DISPLAY_LINK.asStack())
                .rightClick();
        // FACING UP means the link is mounted on the top face of the jukebox below it.
        scene.world().setBlock(link, AllBlocks.DISPLAY_LINK.getDefaultState().setValue(DisplayLinkBlock.FACING, Direction.UP), false);
        scene.world().showSection(util.select().position(link), Direction.DOWN);
        scene.effects().indicateSuccess(jukebox);
        scene.overlay().showText(NORMAL_TEXT)
                .attachKeyFrame()
                .text("Then attach the Link to the Jukebox; the block beneath it becomes the source")
                .pointAt(util.vector().centerOf(link))
                .colored(PonderPalette.INPUT)
                .placeNearTarget();
        scene.idle(85);

        scene.overlay().showControls(util.vector().topOf(link), Pointing.DOWN, 45).rightClick();
        scene.overlay().showText(NORMAL_TEXT)
                .attachKeyFrame()
                .text("Open the Link and select Now Playing Summary for a complete four-line readout")
                .pointAt(util.vector().topOf(link))
                .placeNearTarget();
        scene.idle(75);

        setDisplayBoardPage(scene, boardBottomRight,
                "NOW PLAYING", "C418 - CAT", "1:24 / 3:05", "3 SPEAKERS");
        scene.world().dyeDisplayBoard(boardBottomRight, 0, DyeColor.YELLOW);
        scene.world().dyeDisplayBoard(boardBottomRight, 1, DyeColor.LIGHT_BLUE);
        scene.world().flashDisplayLink(link);
        scene.effects().indicateSuccess(link);
        scene.overlay().showText(95)
                .attachKeyFrame()
                .text("The summary displays the current song, playback position, duration, and connected Speakers")
                .pointAt(util.vector().blockSurface(boardBottomRight.below(), Direction.SOUTH))
                .colored(PonderPalette.GREEN)
                .placeNearTarget();
        scene.idle(105);

        scene.world().setDisplayBoardText(boardBottomRight, 2, Component.literal("1:25 / 3:05"));
        scene.world().flashDisplayLink(link);
        scene.idle(35);

        // A second full page replaces all four lines, showing the individual sources rather than
        // the summary.
        setDisplayBoardPage(scene, boardBottomRight,
                "PLAYLIST: 9", "SHUFFLE: ON", "ACTIVE: 3/4", "256.0 SU");
        scene.world().dyeDisplayBoard(boardBottomRight, 0, DyeColor.LIME);
        scene.world().dyeDisplayBoard(boardBottomRight, 1, DyeColor.CYAN);
        scene.world().flashDisplayLink(link);
        scene.overlay().showText(105)
                .attachKeyFrame()
                .text("Individual sources can also show playlist size, shuffle, active Speakers, and available Speaker SU")
                .pointAt(util.vector().blockSurface(boardBottomRight.below(), Direction.SOUTH))
                .placeNearTarget();

        finish(scene);
    }

    /**
     * Shows the two-click direct link. The second argument of linkTo is null because no signal
     * expander sits between the jukebox and the speaker.
     */
    public static void speakerConnection(
            final SceneBuilder builder,
            final SceneBuildingUtil util
    ) {
        final CreateSceneBuilder scene = begin(builder, "speaker_connection", "Connecting a Speaker", 5);
        final BlockPos jukebox = util.grid().at(1, 1, 2);
        final BlockPos speaker = util.grid().at(3, 1, 2);
        // One stack is reused for both control overlays, so both clicks display the same connector
        // item.
        final ItemStack connector = ModItems.SPEAKER_CONNECTOR.toStack();

        showPoweredJukebox(scene, util, jukebox);
        scene.overlay().showControls(util.vector().topOf(jukebox), Pointing.DOWN, 45)
                .withItem(connector)
                .rightClick();
        scene.overlay().showText(SHORT_TEXT)
                .attachKeyFrame()
                .text("Select the Powered Jukebox with the Speaker Connector")
                .pointAt(util.vector().topOf(jukebox))
                .colored(PonderPalette.INPUT)
                .placeNearTarget();
        scene.idle(65);

        showBlock(scene, util, speaker, ModBlocks.SPEAKER.get().defaultBlockState());
        scene.overlay().showControls(util.vector().topOf(speaker), Pointing.DOWN, 45)
                .withItem(connector)
                .rightClick();
        // The link is applied right after the second click overlay, and the green line is drawn
        // afterwards to show the new connection.
        scene.world().modifyBlockEntity(speaker, SpeakerBlockEntity.class, blockEntity -> blockEntity.linkTo(jukebox, null));
        showConnection(scene, util, jukebox, speaker, PonderPalette.GREEN, 80);
        scene.effects().indicateSuccess(speaker);
        scene.overlay().showText(NORMAL_TEXT)
                .attachKeyFrame()
                .text("Use it on a Speaker within range to finish the direct connection")
                .pointAt(util.vector().topOf(speaker))
                .colored(PonderPalette.OUTPUT)
                .placeNearTarget();

        finish(scene);
    }

    /**
     * Shows naming a speaker group with a renamed name tag, then points at the jukebox menu where
     * groups are toggled.
     */
    public static void speakerGroups(
            final SceneBuilder builder,
            final SceneBuildingUtil util
    ) {
        final CreateSceneBuilder scene = begin(builder, "speaker_groups", "Organizing Speaker Groups", 5);
        final BlockPos speaker = util.grid().at(2, 1, 2);
        final BlockPos jukebox = util.grid().at(4, 1, 2);
        final ItemStack nameTag = new ItemStack(Items.NAME_TAG);
        // The tag carries the custom name "Factory", which is the same string passed to
        // setGroupName below, so the item shown and the resulting group agree.
        nameTag.set(DataComponents.CUSTOM_NAME, Component.literal("Factory"));

        showBlock(scene, util, speaker, ModBlocks.SPEAKER.get().defaultBlockState());
        scene.overlay().showControls(util.vector().topOf(speaker), Pointing.DOWN, 50)
                .withItem(nameTag)
                .rightClick();
        scene.world().modifyBlockEntity(speaker, SpeakerBlockEntity.class, blockEntity -> blockEntity.setGroupName("Factory"));
        scene.effects().indicateSuccess(speaker);
        scene.overlay().showText(NORMAL_TEXT)
                .attachKeyFrame()
                .text("Rename a Name Tag, then use it on a Speaker to assign that group")
                .pointAt(util.vector().topOf(speaker))
                .placeNearTarget();
        scene.idle(85);

        showPoweredJukebox(scene, util, jukebox);
        scene.overlay().showControls(util.vector().topOf(jukebox), Pointing.DOWN, 45).rightClick();
        scene.overlay().showText(95)
                .attachKeyFrame()
                .text("Toggle groups in the Jukebox menu. Re-enabled Speakers resume at the synchronized song position")
                .pointAt(util.vector().topOf(jukebox))
                .placeNearTarget();

        finish(scene);
    }

    /**
     * Builds a chain jukebox → expander → expander → speaker along x 1 to 4. Each linkTo receives
     * the jukebox as root and the previous hop as its upstream, with null for the first hop.
     */
    public static void signalExpander(
            final SceneBuilder builder,
            final SceneBuildingUtil util
    ) {
        final CreateSceneBuilder scene = begin(builder, "signal_expander", "Extending the Speaker Signal", 6);
        final BlockPos jukebox = util.grid().at(1, 1, 2);
        final BlockPos firstExpander = util.grid().at(2, 1, 2);
        final BlockPos secondExpander = util.grid().at(3, 1, 2);
        final BlockPos speaker = util.grid().at(4, 1, 2);
        final ItemStack connector = ModItems.SPEAKER_CONNECTOR.toStack();

        showPoweredJukebox(scene, util, jukebox);
        showBlock(scene, util, firstExpander, ModBlocks.SIGNAL_EXPANDER.get().defaultBlockState());
        scene.overlay().showControls(util.vector().topOf(jukebox), Pointing.DOWN, 35).withItem(connector).rightClick();
        scene.overlay().showControls(util.vector().topOf(firstExpander), Pointing.DOWN, 35).withItem(connector).rightClick();
        scene.world().modifyBlockEntity(firstExpander, SignalExpanderBlockEntity.class, blockEntity -> blockEntity.linkTo(jukebox, null));
        // Line durations of 230, 145 and 80 are staggered so all three segments are on screen
        // together at the end. Between this line and the third one, 85+10+85+10 = 190 ticks pass,
        // leaving 40. The second line has had 85+10 = 95 of its 145, leaving 50.
        showConnection(scene, util, jukebox, firstExpander, PonderPalette.GREEN, 230);
        scene.overlay().showText(NORMAL_TEXT)
                .attachKeyFrame()
                .text("Select the Jukebox, then connect the first Signal Expander within one hop")
                .pointAt(util.vector().topOf(firstExpander))
                .placeNearTarget();
        scene.idle(85);

        showBlock(scene, util, secondExpander, ModBlocks.SIGNAL_EXPANDER.get().defaultBlockState());
        scene.overlay().showControls(util.vector().topOf(secondExpander), Pointing.DOWN, 45).withItem(connector).rightClick();
        // The upstream here is firstExpander, not the jukebox, which makes this a second hop in
        // the chain.
        scene.world().modifyBlockEntity(secondExpander, SignalExpanderBlockEntity.class, blockEntity -> blockEntity.linkTo(jukebox, firstExpander));
        showConnection(scene, util, firstExpander, secondExpander, PonderPalette.GREEN, 145);
        scene.overlay().showText(NORMAL_TEXT)
                .attachKeyFrame()
                .text("The connected Expander stays selected, so another Expander can continue the chain")
                .pointAt(util.vector().topOf(secondExpander))
                .placeNearTarget();
        scene.idle(85);

        showBlock(scene, util, speaker, ModBlocks.SPEAKER.get().defaultBlockState());
        scene.overlay().showControls(util.vector().topOf(speaker), Pointing.DOWN, 45).withItem(connector).rightClick();
        // The speaker's upstream is the last expander, so the final segment is drawn from
        // secondExpander rather than from the jukebox.
        scene.world().modifyBlockEntity(speaker, SpeakerBlockEntity.class, blockEntity -> blockEntity.linkTo(jukebox, secondExpander));
        showConnection(scene, util, secondExpander, speaker, PonderPalette.GREEN, 80);
        scene.effects().indicateSuccess(speaker);
        scene.overlay().showText(NORMAL_TEXT)
                .attachKeyFrame()
                .text("Finish at a Speaker. Every segment must remain within the Jukebox's per-hop range")
                .pointAt(util.vector().topOf(speaker))
                .placeNearTarget();

        finish(scene);
    }

    /**
     * Walks through the connector's select click, link click and sneak-click disconnect on one
     * jukebox–speaker pair.
     */
    public static void speakerConnector(
            final SceneBuilder builder,
            final SceneBuildingUtil util
    ) {
        final CreateSceneBuilder scene = begin(builder, "speaker_connector", "Using the Speaker Connector", 5);
        final BlockPos jukebox = util.grid().at(1, 1, 2);
        final BlockPos speaker = util.grid().at(3, 1, 2);
        final ItemStack connector = ModItems.SPEAKER_CONNECTOR.toStack();

        showPoweredJukebox(scene, util, jukebox);
        showBlock(scene, util, speaker, ModBlocks.SPEAKER.get().defaultBlockState());
        scene.overlay().showControls(util.vector().topOf(jukebox), Pointing.DOWN, 45).withItem(connector).rightClick();
        scene.overlay().showText(NORMAL_TEXT)
                .attachKeyFrame()
                .text("The first click stores a Jukebox or connected Signal Expander as the source")
                .pointAt(util.vector().topOf(jukebox))
                .colored(PonderPalette.INPUT)
                .placeNearTarget();
        scene.idle(85);

        scene.overlay().showControls(util.vector().topOf(speaker), Pointing.DOWN, 45).withItem(connector).rightClick();
        scene.world().modifyBlockEntity(speaker, SpeakerBlockEntity.class, blockEntity -> blockEntity.linkTo(jukebox, null));
        // This green line lasts 155 ticks, so about 70 of them remain when the red disconnect line
        // is drawn over the same span.
        showConnection(scene, util, jukebox, speaker, PonderPalette.GREEN, 155);
        scene.effects().indicateSuccess(speaker);
        scene.overlay().showText(NORMAL_TEXT)
                .attachKeyFrame()
                .text("The second click links the target when the preview and range are valid")
                .pointAt(util.vector().topOf(speaker))
                .colored(PonderPalette.OUTPUT)
                .placeNearTarget();
        scene.idle(85);

        // whileSneaking marks this as the sneak-use that the disconnect step below depends on.
        scene.overlay().showControls(util.vector().topOf(speaker), Pointing.DOWN, 55).withItem(connector).rightClick().whileSneaking();
        // disconnect is called on the speaker's block entity; the red line that follows stands for
        // the removed link.
        scene.world().modifyBlockEntity(speaker, SpeakerBlockEntity.class, SpeakerBlockEntity::disconnect);
        showConnection(scene, util, jukebox, speaker, PonderPalette.RED, 55);
        scene.effects().indicateRedstone(speaker);
        scene.overlay().showText(NORMAL_TEXT)
                .attachKeyFrame()
                .text("Sneak-use a target to disconnect it, or sneak-use in the air to clear a selection")
                .pointAt(util.vector().topOf(speaker))
                .placeNearTarget();

        finish(scene);
    }

    /**
     * Shows applying and removing a speaker cover. The cover is set by writing block entity NBT
     * rather than by calling a block entity method.
     */
    public static void speakerCover(
            final SceneBuilder builder,
            final SceneBuildingUtil util
    ) {
        final CreateSceneBuilder scene = begin(builder, "speaker_cover", "Hiding a Speaker", 5);
        final BlockPos speaker = util.grid().at(2, 1, 2);

        showBlock(scene, util, speaker, ModBlocks.SPEAKER.get().defaultBlockState());
        scene.overlay().showControls(util.vector().topOf(speaker), Pointing.DOWN, 45)
                .withItem(ModItems.SPEAKER_COVER.toStack())
                .rightClick();
        scene.overlay().showText(NORMAL_TEXT)
                .attachKeyFrame()
                .text("Use a Speaker Cover to put this Speaker into cover-selection mode")
                .pointAt(util.vector().topOf(speaker))
                .placeNearTarget();
        scene.idle(85);

        scene.overlay().showControls(util.vector().topOf(speaker), Pointing.DOWN, 45)
                .withItem(new ItemStack(Blocks.BRICKS))
                .rightClick();
        // Stores the bricks block state under the "SpeakerCover" key. The block entity is expected
        // to read that key to display the disguise.
        scene.world().modifyBlockEntityNBT(util.select().position(speaker), SpeakerBlockEntity.class, tag ->
                tag.put("SpeakerCover", NbtUtils.writeBlockState(Blocks.BRICKS.defaultBlockState())));
        scene.effects().indicateSuccess(speaker);
        scene.overlay().showText(95)
                .attachKeyFrame()
                .text("Use a safe full block material. The disguised block keeps its Speaker link, group, and audio")
                .pointAt(util.vector().topOf(speaker))
                .placeNearTarget();
        scene.idle(105);

        scene.overlay().showControls(util.vector().topOf(speaker), Pointing.DOWN, 55).rightClick().whileSneaking();
        // Removing the same "SpeakerCover" key restores the undisguised speaker; the control has
        // no item, matching the empty-hand sneak-use.
        scene.world().modifyBlockEntityNBT(util.select().position(speaker), SpeakerBlockEntity.class, tag -> tag.remove("SpeakerCover"));
        scene.overlay().showText(NORMAL_TEXT)
                .attachKeyFrame()
                .text("Sneak-use with an empty hand, or sneak-use a Create wrench, to remove the cover")
                .pointAt(util.vector().topOf(speaker))
                .placeNearTarget();

        finish(scene);
    }

    /**
     * Passes a speaker as the affected block because this upgrade concerns speaker amplification.
     */
    public static void amplifierUpgrade(
            final SceneBuilder builder,
            final SceneBuildingUtil util
    ) {
        upgradeScene(builder, util, "amplifier_upgrade", "Installing an Amplifier Upgrade",
                ModItems.AMPLIFIER_UPGRADE.toStack(),
                "Amplifier Upgrades raise the maximum SU available for Speaker amplification",
                "They support the volume Speakers need; they do not extend the audible radius",
                ModBlocks.SPEAKER.get().defaultBlockState());
    }

    public static void speakerCapacityUpgrade(
            final SceneBuilder builder,
            final SceneBuildingUtil util
    ) {
        upgradeScene(builder, util, "speaker_capacity_upgrade", "Installing a Speaker Capacity Upgrade",
                ModItems.SPEAKER_CAPACITY_UPGRADE.toStack(),
                "Speaker Capacity Upgrades increase the Powered Jukebox's connection limit",
                "Each upgrade adds 8 Speaker slots by default, up to the server-configured maximum",
                ModBlocks.SPEAKER.get().defaultBlockState());
    }

    public static void signalCapacityUpgrade(
            final SceneBuilder builder,
            final SceneBuildingUtil util
    ) {
        // Uses a signal expander as the affected block, since this upgrade limits expander count.
        upgradeScene(builder, util, "signal_capacity_upgrade", "Installing a Signal Capacity Upgrade",
                ModItems.SIGNAL_CAPACITY_UPGRADE.toStack(),
                "Signal Capacity Upgrades increase how many Signal Expanders may be linked",
                "Each upgrade adds 32 Expanders by default, up to the server-configured maximum",
                ModBlocks.SIGNAL_EXPANDER.get().defaultBlockState());
    }

    public static void rangeUpgrade(
            final SceneBuilder builder,
            final SceneBuildingUtil util
    ) {
        // The affected block is an expander, standing for a wired hop whose allowed distance
        // grows.
        upgradeScene(builder, util, "range_upgrade", "Installing a Range Upgrade",
                ModItems.RANGE_UPGRADE.toStack(),
                "Range Upgrades increase the allowed distance of every wired connection hop",
                "Each upgrade adds 16 blocks by default; links outside the reduced range are cleaned up",
                ModBlocks.SIGNAL_EXPANDER.get().defaultBlockState());
    }

    public static void efficiencyUpgrade(
            final SceneBuilder builder,
            final SceneBuildingUtil util
    ) {
        upgradeScene(builder, util, "efficiency_upgrade", "Installing an Efficiency Upgrade",
                ModItems.EFFICIENCY_UPGRADE.toStack(),
                "Efficiency Upgrades reduce the SU required for Speaker amplification",
                "Each upgrade saves 12.5% by default, without dropping below the configured minimum",
                ModBlocks.SPEAKER.get().defaultBlockState());
    }

    /**
     * Shared layout for all upgrade scenes: the jukebox at (2,1,2) with its cog at (2,1,3), and
     * the affected block two blocks east at (4,1,2). All of these fit on the 5-wide plate. The
     * effect caption points at the affected block and the limits caption points back at the
     * jukebox.
     */
    private static void upgradeScene(
            final SceneBuilder builder,
            final SceneBuildingUtil util,
            final String id,
            final String title,
            final ItemStack upgrade,
            final String effect,
            final String limits,
            final BlockState affectedBlock
    ) {
        final CreateSceneBuilder scene = begin(builder, id, title, 5);
        final BlockPos jukebox = util.grid().at(2, 1, 2);
        final BlockPos affected = util.grid().at(4, 1, 2);

        showPoweredJukebox(scene, util, jukebox);
        scene.overlay().showControls(util.vector().topOf(jukebox), Pointing.DOWN, 55).withItem(upgrade).rightClick();
        // A copy goes into upgrade slot 0, so the stack shown in the control overlay and the one
        // held by the inventory are separate objects.
        scene.world().modifyBlockEntity(jukebox, PoweredJukeboxBlockEntity.class,
                blockEntity -> blockEntity.getUpgrades().setStackInSlot(0, upgrade.copy()));
        scene.effects().indicateSuccess(jukebox);
        scene.overlay().showText(NORMAL_TEXT)
                .attachKeyFrame()
                .text("Open the Jukebox and place this item in a dedicated upgrade slot")
                .pointAt(util.vector().topOf(jukebox))
                .placeNearTarget();
        scene.idle(85);

        showBlock(scene, util, affected, affectedBlock);
        // A second success flash on the jukebox ties the newly shown affected block back to the
        // upgrade just installed.
        scene.effects().indicateSuccess(jukebox);
        scene.overlay().showText(NORMAL_TEXT)
                .attachKeyFrame()
                .text(effect)
                .pointAt(util.vector().centerOf(affected))
                .colored(PonderPalette.GREEN)
                .placeNearTarget();
        scene.idle(85);
        scene.overlay().showText(95)
                .attachKeyFrame()
                .text(limits)
                .pointAt(util.vector().topOf(jukebox))
                .placeNearTarget();

        finish(scene);
    }

    /**
     * Wraps the plain builder in Create's scene builder and sets the title. It shows a square base
     * plate of basePlateSize blocks starting at grid 0,0, so a size of 5 covers columns 0 to 4.
     * Callers must place every block inside that range.
     */
    private static CreateSceneBuilder begin(
            final SceneBuilder builder,
            final String id,
            final String title,
            final int basePlateSize
    ) {
        final CreateSceneBuilder scene = new CreateSceneBuilder(builder);
        scene.title(id, title);
        scene.configureBasePlate(0, 0, basePlateSize);
        scene.showBasePlate();
        // The short idle lets the base plate appear before the first block is placed.
        scene.idle(10);
        return scene;
    }

    /**
     * Places a block, then reveals only that one position. Each call adds 10 ticks to the scene
     * timeline, which matters when timing overlay durations around it.
     */
    private static void showBlock(
            final CreateSceneBuilder scene,
            final SceneBuildingUtil util,
            final BlockPos position,
            final BlockState state
    ) {
        scene.world().setBlock(position, state, false);
        scene.world().showSection(util.select().position(position), Direction.DOWN);
        scene.idle(10);
    }

    /**
     * Fills an xSize by ySize grid of display boards. Columns go toward lower x and rows go
     * downward from the given position, so row 0 is the top row. Only the starting block becomes
     * the controller, with the full size; every other block is a 1 by 1 member.
     */
    private static void showDisplayBoard(
            final CreateSceneBuilder scene,
            final SceneBuildingUtil util,
            final BlockPos bottomRight,
            final int xSize,
            final int ySize
    ) {
        for (int row = 0; row < ySize; row++) {
            for (int column = 0; column < xSize; column++) {
                // For a 3 by 2 board starting at (3,3,4), row 1 and column 2 land at (1,2,4), the
                // far corner.
                final BlockPos position = bottomRight.offset(-column, -row, 0);
                final boolean controller = row == 0 && column == 0;
                scene.world().setBlock(position, AllBlocks.DISPLAY_BOARD.getDefaultState()
                        .setValue(FlapDisplayBlock.HORIZONTAL_FACING, Direction.NORTH)
                        .setValue(FlapDisplayBlock.UP, row > 0)
                        .setValue(FlapDisplayBlock.DOWN, row < ySize - 1), false);
                scene.world().modifyBlockEntity(position, FlapDisplayBlockEntity.class, board -> {
                    board.isController = controller;
                    board.xSize = controller ? xSize : 1;
                    board.ySize = controller ? ySize : 1;
                    // Line arrays get two entries per row: 4 for the 2-row controller and 2 for
                    // each member. They are sized before initDefaultSections, which runs last.
                    board.colour = new DyeColor[board.ySize * 2];
                    board.glowingLines = new boolean[board.ySize * 2];
                    board.manualLines = new boolean[board.ySize * 2];
                    board.initDefaultSections();
                });
            }
        }
        // 1 - xSize and 1 - ySize reach the far corner of the board; for 3 by 2 that is
        // offset(-2,-1,0), the same region the loop just filled.
        scene.world().showSection(util.select().fromTo(bottomRight, bottomRight.offset(1 - xSize, 1 - ySize, 0)), Direction.DOWN);
        scene.idle(10);
    }

    /**
     * Places a jukebox with a Z-axis cog on its south side and sets both to speed 32. This gives
     * every scene that calls it a running jukebox in one step, followed by a 10-tick idle.
     */
    private static void showPoweredJukebox(
            final CreateSceneBuilder scene,
            final SceneBuildingUtil util,
            final BlockPos jukebox
    ) {
        final BlockPos motor = jukebox.south();
        scene.world().setBlock(jukebox, ModBlocks.POWERED_JUKEBOX.get().defaultBlockState(), false);
        scene.world().setBlock(motor, AllBlocks.COGWHEEL.getDefaultState().setValue(CogWheelBlock.AXIS, Direction.Axis.Z), false);
        // Both positions are revealed as one combined selection so they appear together.
        scene.world().showSection(util.select().position(jukebox).add(util.select().position(motor)), Direction.DOWN);
        scene.world().setKineticSpeed(util.select().position(jukebox), 32);
        scene.world().setKineticSpeed(util.select().position(motor), 32);
        scene.idle(10);
    }

    /**
     * Line numbers follow argument order, starting at 0. Only the lines passed are rewritten, so
     * an empty call changes nothing and a shorter list leaves later lines as they were.
     */
    private static void setDisplayBoardPage(
            final CreateSceneBuilder scene,
            final BlockPos controller,
            final String... lines
    ) {
        for (int line = 0; line < lines.length; line++) {
            scene.world().setDisplayBoardText(controller, line, Component.literal(lines[line]));
        }
    }

    /**
     * Draws a straight overlay line between the two block centres. It appears right away and
     * disappears after duration ticks without pausing the scene.
     */
    private static void showConnection(
            final CreateSceneBuilder scene,
            final SceneBuildingUtil util,
            final BlockPos first,
            final BlockPos second,
            final PonderPalette color,
            final int duration
    ) {
        scene.overlay().showBigLine(color, util.vector().centerOf(first), util.vector().centerOf(second), duration);
    }

    /**
     * The 100-tick idle gives the last caption time on screen before the scene is marked finished.
     */
    private static void finish(final CreateSceneBuilder scene) {
        scene.idle(100);
        scene.markAsFinished();
    }
}
