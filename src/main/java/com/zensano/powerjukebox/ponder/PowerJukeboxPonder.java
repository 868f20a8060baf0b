/*
 * Registers Ponder content for the powered_jukebox block: it reports the mod id, attaches the two
 * storyboards built in PoweredJukeboxScenes to that block's id, and adds the block to Create's
 * aesthetics tag. The stderr prints trace which callbacks the Ponder loader actually invokes.
 */
package com.zensano.powerjukebox.ponder;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.minecraft.resources.ResourceLocation;

public class PowerJukeboxPonder implements PonderPlugin {

    static {
        // Runs once, when the JVM first loads the class, so it shows that the plugin class was
        // found at all.
        System.err.println("=== POWER JUKEBOX PONDER CLASS LOADED ===");
    }

    @Override
    public String getModId() {
        System.err.println("=== getModId CALLED ===");
        // Same namespace as every ResourceLocation built below.
        return "powerjukebox";
    }

    @Override
    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        System.err.println("=== REGISTER SCENES CALLED ===");
        
        try {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("powerjukebox", "powered_jukebox");
            System.err.println("Registering for: " + id);
            
            // Each storyboard name is paired with the static method that builds its scene, and
            // both are bound to the one block id.
            helper.forComponents(id)
                .addStoryBoard("powered_jukebox_intro", PoweredJukeboxScenes::intro)
                .addStoryBoard("powered_jukebox_redstone", PoweredJukeboxScenes::redstone);
            
            System.err.println("=== SCENES REGISTERED SUCCESSFULLY ===");
        } catch (Exception e) {
            System.err.println("=== PONDER REGISTRATION FAILED ===");
            e.printStackTrace();
        }
    }

    @Override
    public void registerTags(PonderTagRegistrationHelper<ResourceLocation> helper) {
        ResourceLocation blockId = ResourceLocation.fromNamespaceAndPath("powerjukebox", "powered_jukebox");
        // The tag lives in the create namespace, not this mod's.
        ResourceLocation aesthetics = ResourceLocation.fromNamespaceAndPath("create", "aesthetics");
        helper.addToTag(aesthetics).add(blockId);
    }
}
