// Stand-in for Minecraft's FluidState: the fluid in a block; no stand-in block holds one.
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState();

    public boolean isEmpty() {
        return this == EMPTY;
    }
}
