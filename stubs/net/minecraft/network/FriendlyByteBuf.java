// Stand-in for Minecraft's FriendlyByteBuf: an in-process buffer; values are read back in the order written.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.Deque;
import net.minecraft.core.BlockPos;

public class FriendlyByteBuf {
    private final Deque<Object> values = new ArrayDeque<>();

    private FriendlyByteBuf write(Object value) {
        values.addLast(value);
        return this;
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        return writeLong(pos.asLong());
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(readLong());
    }

    public FriendlyByteBuf writeUtf(String value) {
        // No 32767-character limit is checked, unlike Minecraft's writeUtf, which throws when it
        // is passed.
        return write(value);
    }

    public String readUtf() {
        return (String) values.removeFirst();
    }

    public FriendlyByteBuf writeLong(long value) {
        return write(value);
    }

    public long readLong() {
        return (Long) values.removeFirst();
    }
}
