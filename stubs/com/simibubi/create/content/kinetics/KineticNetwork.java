// Stand-in for Create's KineticNetwork: members share a speed and a capacity; stress is each member's impact times its speed.
package com.simibubi.create.content.kinetics;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import java.util.LinkedHashMap;
import java.util.Map;

public class KineticNetwork {
    // member -> stress impact per RPM
    private final Map<KineticBlockEntity, Float> members = new LinkedHashMap<>();
    /**
     * One settable total here; Create's network sums capacity from each generator's added
     * capacity.
     */
    private float capacity;

    public KineticNetwork(float capacity) {
        this.capacity = capacity;
    }

    public void add(KineticBlockEntity be) {
        members.putIfAbsent(be, 0F);
        be.setNetwork(this);
        sync();
    }

    public void remove(KineticBlockEntity be) {
        if (members.remove(be) != null) {
            be.setNetwork(null);
            sync();
        }
    }

    /**
     * Create's network sets no speeds; rotation propagation does that.
     */
    public void setSpeed(float speed) {
        members.keySet().forEach(be -> be.setSpeed(speed));
        sync();
    }

    public void setCapacity(float capacity) {
        this.capacity = capacity;
        sync();
    }

    public void updateStressFor(KineticBlockEntity be, float stressPerRpm) {
        if (members.replace(be, stressPerRpm) != null) {
            sync();
        }
    }

    public float calculateStress() {
        float stress = 0F;
        for (Map.Entry<KineticBlockEntity, Float> member : members.entrySet()) {
            stress += member.getValue() * Math.abs(member.getKey().getTheoreticalSpeed());
        }
        return stress;
    }

    private void sync() {
        float stress = calculateStress();
        for (KineticBlockEntity be : members.keySet()) {
            be.updateFromNetwork(capacity, stress, members.size());
        }
    }
}
