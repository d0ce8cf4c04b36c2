// Plain stand-in for the ExoPlayer r1 engine, written for this project: it decodes and draws nothing.
package com.google.android.exoplayer;

import android.os.Handler;

/** Audio renderer: nothing is decoded, so nothing is heard and no event is sent. */
public class MediaCodecAudioTrackRenderer extends TrackRenderer {

    public interface EventListener {
    }

    public MediaCodecAudioTrackRenderer(SampleSource source, Object drmSessionManager, boolean playClearSamplesWithoutKeys,
            Handler eventHandler, EventListener eventListener) {
        // Every argument but the source is ignored, so no sound is played.
        super(source);
    }
}
