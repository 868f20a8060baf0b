// Stand-in for Create's KineticBlockEntity: a speed plus the stress and capacity its network hands back.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.kinetics.KineticNetwork;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class KineticBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {
    protected float stress;
    protected float capacity;
    protected float lastStressApplied;
    protected boolean overStressed;
    private float speed;
    @Nullable
    private KineticNetwork network;

    public KineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    // An overstressed network stops every member, as in Create.
    public float getSpeed() {
        return overStressed ? 0F : speed;
    }

    public float getTheoreticalSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        if (this.speed != speed) {
            this.speed = speed;
            sendData();
        }
    }

    public boolean hasNetwork() {
        return network != null;
    }

    public void setNetwork(@Nullable KineticNetwork network) {
        this.network = network;
    }

    public KineticNetwork getOrCreateNetwork() {
        // Here a fresh network of capacity zero, so any stress overstresses it; Create looks the
        // network up by id in its torque propagator.
        if (network == null) {
            new KineticNetwork(0F).add(this);
        }
        return network;
    }

    public float calculateStressApplied() {
        // Returns the stored value, which nothing shown sets; Create looks up the block's
        // configured impact and stores it.
        return lastStressApplied;
    }

    /**
     * networkSize is ignored here; Create keeps it.
     */
    public void updateFromNetwork(float maxStress, float currentStress, int networkSize) {
        capacity = maxStress;
        stress = currentStress;
        boolean over = maxStress < currentStress;
        setChanged();
        if (over != overStressed) {
            overStressed = over;
            sendData();
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (network != null) {
            network.remove(this);
        }
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putFloat("Speed", speed);
        if (network != null) {
            CompoundTag net = new CompoundTag();
            net.putFloat("Stress", stress);
            net.putFloat("Capacity", capacity);
            tag.put("Network", net);
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        speed = tag.getFloat("Speed");
        if (tag.contains("Network")) {
            CompoundTag net = tag.getCompound("Network");
            stress = net.getFloat("Stress");
            capacity = net.getFloat("Capacity");
            overStressed = capacity < stress;
        }
    }
}
