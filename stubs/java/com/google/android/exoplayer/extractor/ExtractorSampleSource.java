// Plain stand-in for the ExoPlayer r1 engine, written for this project: it decodes and draws nothing.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import java.io.IOException;

/**
 * Loads a media stream in pieces of the allocator's size, up to the requested buffer size. The
 * duration comes from an MP4 'mvhd' box in the first piece, else from the byte count at an assumed
 * bit rate.
 */
public final class ExtractorSampleSource implements SampleSource {
    /**
     * Without an mvhd box the duration is guessed from the byte count at this rate; ExoPlayer
     * reads it from the parsed container.
     */
    private static final long ASSUMED_BITS_PER_SECOND = 1000000;

    private final Uri uri;
    private final DefaultUriDataSource dataSource;
    private final byte[] piece;
    private final long bufferSize;
    private volatile long length = -1;
    private volatile long loaded;
    private volatile boolean ended;
    private volatile long movieDurationMs = ExoPlayer.UNKNOWN_TIME;

    public ExtractorSampleSource(Uri uri, DefaultUriDataSource dataSource, DefaultAllocator allocator, int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.piece = new byte[allocator.getIndividualAllocationLength()];
        this.bufferSize = requestedBufferSize;
    }

    @Override public void prepare() throws IOException {
        length = dataSource.open(uri);
    }

    @Override public boolean continueBuffering() throws IOException {
        int filled = 0;
        int count = 0;
        while (filled < piece.length && (count = dataSource.read(piece, filled, piece.length - filled)) != -1) {
            filled += count;
        }
        if (loaded == 0) movieDurationMs = readMovieDuration(piece, filled);
        loaded += filled;
        ended = count == -1;
        // Bytes are only counted, never split into samples, and loading stops once the requested
        // buffer size is reached.
        return !ended && loaded < bufferSize;
    }

    @Override public long getDurationMs() {
        if (movieDurationMs != ExoPlayer.UNKNOWN_TIME) return movieDurationMs;
        long bytes = length != -1 ? length : (ended ? loaded : -1);
        return bytes == -1 ? ExoPlayer.UNKNOWN_TIME : bytes * 8000 / ASSUMED_BITS_PER_SECOND;
    }

    @Override public int getBufferedPercentage() {
        // A share of bytes loaded, not of media time as in ExoPlayer.
        if (length > 0) return (int) Math.min(100, loaded * 100 / length);
        return ended ? 100 : 0;
    }

    @Override public void release() {
        dataSource.close();
    }

    private static long readMovieDuration(byte[] data, int size) {
        for (int i = 0; i + 8 <= size; i++) {
            if (data[i] == 'm' && data[i + 1] == 'v' && data[i + 2] == 'h' && data[i + 3] == 'd') {
                boolean wide = data[i + 4] == 1;  // version 1 holds 64-bit times
                int p = i + 8 + (wide ? 16 : 8);   // after version/flags and the creation/modification times
                if (p + (wide ? 12 : 8) > size) break;
                long timescale = readUnsigned(data, p, 4);
                long duration = readUnsigned(data, p + 4, wide ? 8 : 4);
                return timescale > 0 ? duration * 1000 / timescale : ExoPlayer.UNKNOWN_TIME;
            }
        }
        return ExoPlayer.UNKNOWN_TIME;
    }

    private static long readUnsigned(byte[] data, int offset, int count) {
        long value = 0;
        for (int i = 0; i < count; i++) value = (value << 8) | (data[offset + i] & 0xff);
        return value;
    }
}
