// Stand-in for Create's KineticBlock: a block that is part of a kinetic network.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.world.level.block.Block;

public abstract class KineticBlock extends Block {
    public KineticBlock(Properties properties) {
        super(properties);
    }
}
