// Stand-in for Minecraft's ByteTag: an immutable byte tag.
package net.minecraft.nbt;

public record ByteTag(byte value) implements NumericTag {
    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }
}
