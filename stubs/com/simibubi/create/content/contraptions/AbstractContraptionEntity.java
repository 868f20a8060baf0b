// Stand-in for Create's AbstractContraptionEntity: an unrotated carrier, so local vectors are offsets from its position.
package com.simibubi.create.content.contraptions;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class AbstractContraptionEntity extends Entity {
    public AbstractContraptionEntity(Level level) {
        super(level);
    }

    /**
     * Unlike Create, this ignores rotation and partialTicks.
     */
    public Vec3 toGlobalVector(Vec3 localVec, float partialTicks) {
        return position().add(localVec);
    }
}
