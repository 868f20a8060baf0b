/*
 * Registers Create movement behaviours for the speaker, powered jukebox and signal expander blocks
 * during common setup, so these blocks run that logic while carried on a contraption.
 */
package com.zensano.powerjukebox.contraption;

import com.zensano.powerjukebox.registry.ModBlocks;
import com.simibubi.create.api.behaviour.movement.MovementBehaviour;

import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

public final class ModContraptionBehaviours {

    private ModContraptionBehaviours() {
    }

    public static void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs the registration on the main thread after setup, when the block holders
        // can be resolved with get().
        event.enqueueWork(() -> {
            MovementBehaviour.REGISTRY.register(ModBlocks.SPEAKER.get(), new SpeakerMovementBehaviour());
            MovementBehaviour.REGISTRY.register(ModBlocks.POWERED_JUKEBOX.get(), new PoweredJukeboxMovementBehaviour());
            MovementBehaviour.REGISTRY.register(ModBlocks.SIGNAL_EXPANDER.get(), new SignalExpanderMovementBehaviour());
        });
    }
}
