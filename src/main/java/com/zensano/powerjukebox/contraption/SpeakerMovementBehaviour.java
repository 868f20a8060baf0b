/*
 * On the client, each contraption tick passes the moving speaker to the sound manager, and
 * stopping ends its sound. On the server, stopping rewrites the speaker's stored jukebox and
 * signal-expander positions.
 */
package com.zensano.powerjukebox.contraption;

import com.zensano.powerjukebox.client.sound.MovingSpeakerSoundManager;
import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;

public final class SpeakerMovementBehaviour implements MovementBehaviour {

    @Override
    public void tick(MovementContext context) {
        if (context.world.isClientSide) {
            MovingSpeakerSoundManager.tick(context);
        }
    }

    @Override
    public void stopMoving(MovementContext context) {
        if (context.world.isClientSide) {
            MovingSpeakerSoundManager.stop(context);
        } else {
            ContraptionLinkRelocator.relocateSpeaker(context);
        }
    }

    @Override
    public boolean mustTickWhileDisabled() {
        return true;
    }
}
