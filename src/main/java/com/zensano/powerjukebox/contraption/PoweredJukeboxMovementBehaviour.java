/*
 * On the client, each contraption tick hands the moving jukebox to the sound manager, and stopping
 * ends its sound. On the server, stopping rewrites the jukebox's stored link positions to where
 * the linked blocks now stand.
 */
package com.zensano.powerjukebox.contraption;

import com.zensano.powerjukebox.client.sound.MovingSpeakerSoundManager;
import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;

public final class PoweredJukeboxMovementBehaviour implements MovementBehaviour {

    @Override
    public void tick(MovementContext context) {
        if (context.world.isClientSide) {
            MovingSpeakerSoundManager.tickJukebox(context);
        }
    }

    @Override
    public void stopMoving(MovementContext context) {
        if (context.world.isClientSide) {
            MovingSpeakerSoundManager.stop(context);
        } else {
            ContraptionLinkRelocator.relocateJukebox(context);
        }
    }

    @Override
    public boolean mustTickWhileDisabled() {
        return true;
    }
}
