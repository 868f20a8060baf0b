// Stand-in for Create's MovementContext: the state a moving block's behaviour reads and keeps.
package com.simibubi.create.content.contraptions.behaviour;

import com.simibubi.create.content.contraptions.Contraption;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class MovementContext {
    public Level world;
    // Null until the contraption has moved the block somewhere.
    public Vec3 position;
    public CompoundTag blockEntityData;
    public Contraption contraption;
    public Object temporaryData;
    public BlockState state;
    public BlockPos localPos;

    public MovementContext(Level world, BlockPos localPos, BlockState state, CompoundTag blockEntityData,
            Contraption contraption) {
        this.world = world;
        this.localPos = localPos;
        this.state = state;
        this.blockEntityData = blockEntityData;
        this.contraption = contraption;
    }
}
