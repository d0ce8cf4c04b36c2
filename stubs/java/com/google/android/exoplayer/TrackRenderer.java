// Plain stand-in for the ExoPlayer r1 engine, written for this project: it decodes and draws nothing.
package com.google.android.exoplayer;

/** A renderer fed by a sample source; the player loads each distinct source once. */
public abstract class TrackRenderer {
    final SampleSource source;

    protected TrackRenderer(SampleSource source) {
        this.source = source;
    }
}
