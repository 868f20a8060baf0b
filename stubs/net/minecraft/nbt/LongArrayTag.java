// Stand-in for Minecraft's LongArrayTag: an array of longs.
package net.minecraft.nbt;

import java.util.Arrays;

public record LongArrayTag(long[] getAsLongArray) implements Tag {
    @Override
    public byte getId() {
        return TAG_LONG_ARRAY;
    }

    @Override
    public LongArrayTag copy() {
        return new LongArrayTag(getAsLongArray.clone());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LongArrayTag t && Arrays.equals(getAsLongArray, t.getAsLongArray);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(getAsLongArray);
    }

    @Override
    public String toString() {
        // Prints [1, 2] rather than Minecraft's SNBT form [L;1L,2L].
        return Arrays.toString(getAsLongArray);
    }
}
