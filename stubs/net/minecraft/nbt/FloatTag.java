// Stand-in for Minecraft's FloatTag: an immutable float tag.
package net.minecraft.nbt;

public record FloatTag(float value) implements NumericTag {
    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }
}
