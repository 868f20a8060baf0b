// Stand-in for Catnip's Outliner: keyed outlines that live while re-shown every tick; drawing is not done, only kept.
package net.createmod.catnip.outliner;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Outliner {
    private static final Outliner INSTANCE = new Outliner();
    private final Map<Object, OutlineParams> outlines = new LinkedHashMap<>();
    private final Set<Object> shown = new HashSet<>();

    public static Outliner getInstance() {
        return INSTANCE;
    }

    public OutlineParams showLine(Object slot, Vec3 start, Vec3 end) {
        return show(slot, new OutlineParams(start, end, null));
    }

    public OutlineParams showAABB(Object slot, AABB box) {
        return show(slot, new OutlineParams(null, null, box));
    }

    /**
     * A fresh params object replaces the slot's old one, dropping its colour and width; Catnip
     * keeps and updates the existing outline.
     */
    private OutlineParams show(Object slot, OutlineParams params) {
        outlines.put(slot, params);
        shown.add(slot);
        return params;
    }

    public Map<Object, OutlineParams> getOutlines() {
        return Collections.unmodifiableMap(outlines);
    }

    // Drops what was not shown again since the previous call.
    public void tickOutlines() {
        // Catnip instead lets an unrenewed outline fade over a few ticks before removing it.
        outlines.keySet().retainAll(shown);
        shown.clear();
    }

    public static final class OutlineParams {
        public final Vec3 start;
        public final Vec3 end;
        public final AABB box;
        public int color = 0xFFFFFF;
        public float lineWidth = 1 / 32F;
        public boolean lineNormals = true;

        OutlineParams(Vec3 start, Vec3 end, AABB box) {
            this.start = start;
            this.end = end;
            this.box = box;
        }

        public OutlineParams colored(int color) {
            this.color = color;
            return this;
        }

        public OutlineParams lineWidth(float width) {
            this.lineWidth = width;
            return this;
        }

        public OutlineParams disableLineNormals() {
            this.lineNormals = false;
            return this;
        }
    }
}
