// Plain stand-in for the ExoPlayer r1 engine, written for this project: it decodes and draws nothing.
package com.google.android.exoplayer;

import java.io.IOException;

/** A stream the player loads on its loader thread. */
public interface SampleSource {
    /** Opens the stream; throws when it does not answer. */
    void prepare() throws IOException;

    /** Loads the next piece; false once nothing more will be loaded. */
    boolean continueBuffering() throws IOException;

    /** Duration in ms, or {@link ExoPlayer#UNKNOWN_TIME}. */
    long getDurationMs();

    int getBufferedPercentage();

    void release();
}
