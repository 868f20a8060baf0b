// Stand-in for Minecraft's DoubleTag: an immutable double tag.
package net.minecraft.nbt;

public record DoubleTag(double value) implements NumericTag {
    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }
}
