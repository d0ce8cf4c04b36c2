// Plain stand-in for the ExoPlayer r1 engine, written for this project: it decodes and draws nothing.
package com.google.android.exoplayer;

import android.os.Handler;

/** Video renderer: nothing is decoded, so no frame is drawn and no event is sent. */
public class MediaCodecVideoTrackRenderer extends TrackRenderer {

    public interface EventListener {
    }

    public MediaCodecVideoTrackRenderer(SampleSource source, Object drmSessionManager, boolean playClearSamplesWithoutKeys,
            int videoScalingMode, long allowedJoiningTimeMs, Object frameReleaseTimeHelper, Handler eventHandler,
            EventListener eventListener, int maxDroppedFrameCountToNotify) {
        // Every argument but the source is ignored; no frame ever reaches a surface.
        super(source);
    }
}
