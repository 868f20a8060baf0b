// Stand-in for Create's MovementBehaviour: what a block does while carried on a contraption.
package com.simibubi.create.api.behaviour.movement;

import com.simibubi.create.api.registry.SimpleRegistry;
import com.simibubi.create.content.contraptions.behaviour.MovementContext;
import net.minecraft.world.level.block.Block;

public interface MovementBehaviour {
    SimpleRegistry<Block, MovementBehaviour> REGISTRY = SimpleRegistry.create();

    default void tick(MovementContext context) {
    }

    default void stopMoving(MovementContext context) {
    }

    default boolean mustTickWhileDisabled() {
        return false;
    }
}
