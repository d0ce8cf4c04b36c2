// Plain stand-in for the ExoPlayer r1 engine, written for this project: it decodes and draws nothing.
package com.google.android.exoplayer.upstream;

import android.os.Handler;
import android.os.SystemClock;

/** Bit rate of the last finished transfer, reported to the listener (if any) on the handler. */
public class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
    private final Handler eventHandler;
    private final EventListener eventListener;
    private long startMs;
    private long bytes;
    private long bitrate = NO_ESTIMATE;

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override public synchronized long getBitrateEstimate() {
        return bitrate;
    }

    @Override public synchronized void onTransferStart() {
        startMs = SystemClock.elapsedRealtime();
        bytes = 0;
    }

    @Override public synchronized void onBytesTransferred(int count) {
        bytes += count;
    }

    @Override public synchronized void onTransferEnd() {
        final int elapsedMs = (int) (SystemClock.elapsedRealtime() - startMs);
        final long sampleBytes = bytes;
        if (elapsedMs > 0) {
            // Only the last transfer counts; ExoPlayer's meter smooths its estimate over many
            // samples with a sliding percentile.
            bitrate = sampleBytes * 8000 / elapsedMs;
        }
        final long sampleBitrate = bitrate;
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(() -> eventListener.onBandwidthSample(elapsedMs, sampleBytes, sampleBitrate));
        }
    }
}
