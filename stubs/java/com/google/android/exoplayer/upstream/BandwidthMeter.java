// Plain stand-in for the ExoPlayer r1 engine, written for this project: it decodes and draws nothing.
package com.google.android.exoplayer.upstream;

/** Estimates the bit rate of the transfers it is told about. */
public interface BandwidthMeter {
    long NO_ESTIMATE = -1;

    long getBitrateEstimate();

    interface EventListener {
        void onBandwidthSample(int elapsedMs, long bytes, long bitrate);
    }
}
