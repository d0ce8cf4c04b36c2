// Plain stand-in for the ExoPlayer r1 engine, written for this project: it decodes and draws nothing.
package com.google.android.exoplayer.upstream;

/** Hands out the size of the pieces a stream is loaded in. */
public class DefaultAllocator {
    private final int individualAllocationLength;

    /**
     * Only the size is kept; no memory is pooled or handed out.
     */
    public DefaultAllocator(int individualAllocationLength) {
        this.individualAllocationLength = individualAllocationLength;
    }

    public int getIndividualAllocationLength() {
        return individualAllocationLength;
    }
}
