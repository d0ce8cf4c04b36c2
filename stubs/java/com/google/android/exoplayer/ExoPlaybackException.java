// Plain stand-in for the ExoPlayer r1 engine, written for this project: it decodes and draws nothing.
package com.google.android.exoplayer;

/** A failure of playback, such as a stream that does not answer. */
public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
