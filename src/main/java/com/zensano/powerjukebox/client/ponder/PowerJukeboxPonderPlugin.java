/*
 * Registers the mod's Ponder tutorial scenes with the Ponder library. Each scene-building method
 * in PoweredJukeboxScenes is tied to the block or item id it is listed under. The client setup
 * handler adds an instance to PonderIndex, and Ponder then calls getModId and registerScenes
 * itself.
 */
package com.zensano.powerjukebox.client.ponder;

import com.zensano.powerjukebox.registry.ModBlocks;
import com.zensano.powerjukebox.registry.ModItems;
import com.simibubi.create.Create;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.minecraft.resources.ResourceLocation;

public final class PowerJukeboxPonderPlugin implements PonderPlugin {
    @Override
    public String getModId() {
        // This is the same mod id declared on the client entry point's annotation.
        return "powerjukebox";
    }

    @Override
    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        // Each storyboard pairs a component id, the schematic loaded as the scene's starting
        // structure, and the method that scripts the scene. Every scene here starts from the same
        // schematic resource in Create's namespace. Listing several storyboards under one id, as
        // for the jukebox and the speaker, gives that component more than one scene, in the order
        // registered.
        helper.addStoryBoard(ModBlocks.POWERED_JUKEBOX.getId(), Create.asResource("hand_crank"),
                PoweredJukeboxScenes::poweredJukeboxBasics);
        helper.addStoryBoard(ModBlocks.POWERED_JUKEBOX.getId(), Create.asResource("hand_crank"),
                PoweredJukeboxScenes::displayLink);
        helper.addStoryBoard(ModBlocks.SPEAKER.getId(), Create.asResource("hand_crank"),
                PoweredJukeboxScenes::speakerConnection);
        helper.addStoryBoard(ModBlocks.SPEAKER.getId(), Create.asResource("hand_crank"),
                PoweredJukeboxScenes::speakerGroups);
        helper.addStoryBoard(ModBlocks.SIGNAL_EXPANDER.getId(), Create.asResource("hand_crank"),
                PoweredJukeboxScenes::signalExpander);
        helper.addStoryBoard(ModItems.SPEAKER_CONNECTOR.getId(), Create.asResource("hand_crank"),
                PoweredJukeboxScenes::speakerConnector);
        helper.addStoryBoard(ModItems.SPEAKER_COVER.getId(), Create.asResource("hand_crank"),
                PoweredJukeboxScenes::speakerCover);

        // Each upgrade item gets one scene of its own, keyed by the item's registry id.
        helper.addStoryBoard(ModItems.AMPLIFIER_UPGRADE.getId(), Create.asResource("hand_crank"),
                PoweredJukeboxScenes::amplifierUpgrade);
        helper.addStoryBoard(ModItems.SPEAKER_CAPACITY_UPGRADE.getId(), Create.asResource("hand_crank"),
                PoweredJukeboxScenes::speakerCapacityUpgrade);
        helper.addStoryBoard(ModItems.SIGNAL_CAPACITY_UPGRADE.getId(), Create.asResource("hand_crank"),
                PoweredJukeboxScenes::signalCapacityUpgrade);
        helper.addStoryBoard(ModItems.RANGE_UPGRADE.getId(), Create.asResource("hand_crank"),
                PoweredJukeboxScenes::rangeUpgrade);
        helper.addStoryBoard(ModItems.EFFICIENCY_UPGRADE.getId(), Create.asResource("hand_crank"),
                PoweredJukeboxScenes::efficiencyUpgrade);
    }
}
