// Stand-in for Minecraft's LongTag: an immutable long tag.
package net.minecraft.nbt;

public record LongTag(long value) implements NumericTag {
    @Override
    public byte getId() {
        return TAG_LONG;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }
}
