/*
 * Wraps a decoded AudioStream and throws away the bytes covering the tick offset inside the first
 * read call before returning real data. Every later read passes straight through to the delegate,
 * and format and closing are delegated as well.
 */
package com.zensano.powerjukebox.client.sound;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;

/**
 * Skips ahead in the wrapped stream so that playback starts at the given tick offset.
 */
final class SynchronizedAudioStream implements AudioStream {
    private static final int SKIP_BUFFER_SIZE = 16384;

    private final AudioStream delegate;
    private final AudioFormat format;
    /**
     * Stays 0 when the format reports no positive frame size or frame rate, so nothing is skipped.
     */
    private long bytesToSkip;

    SynchronizedAudioStream(AudioStream delegate, long offsetTicks) {
        this.delegate = delegate;
        this.format = delegate.getFormat();

        int frameSize = this.format.getFrameSize();
        float frameRate = this.format.getFrameRate();

        if (frameSize > 0 && frameRate > 0.0F && offsetTicks > 0L) {
            // A tick is 1/20 s. Example: 40 ticks at 44100 frames per second skip 88200 frames,
            // which is 352800 bytes with 4-byte frames. Whole frames keep the skip aligned.
            long framesToSkip = (long) Math.floor(offsetTicks * frameRate / 20.0D);
            this.bytesToSkip = framesToSkip * frameSize;
        }
    }

    @Override
    public AudioFormat getFormat() {
        return format;
    }

    @Override
    public ByteBuffer read(int size) throws IOException {
        // Each delegate read may return fewer bytes than requested, so the loop subtracts what
        // actually came back.
        while (bytesToSkip > 0L) {
            int chunkSize = (int) Math.min(bytesToSkip, SKIP_BUFFER_SIZE);
            ByteBuffer skipped = delegate.read(chunkSize);
            int skippedBytes = skipped.remaining();

            // An empty read means the stream ended before the offset was reached, so skipping ends
            // and the empty buffer is returned.
            if (skippedBytes == 0) {
                bytesToSkip = 0L;
                return skipped;
            }

            bytesToSkip -= skippedBytes;
        }

        return delegate.read(size);
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }
}
