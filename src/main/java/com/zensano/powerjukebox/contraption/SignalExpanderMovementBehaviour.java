/*
 * When a contraption carrying a signal expander stops, the server rewrites the expander's jukebox
 * and upstream-expander positions; there is no per-tick or client work.
 */
package com.zensano.powerjukebox.contraption;

import com.simibubi.create.api.behaviour.movement.MovementBehaviour;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;

public final class SignalExpanderMovementBehaviour implements MovementBehaviour {

    @Override
    public void stopMoving(MovementContext context) {
        if (!context.world.isClientSide) {
            ContraptionLinkRelocator.relocateSignalExpander(context);
        }
    }
}
