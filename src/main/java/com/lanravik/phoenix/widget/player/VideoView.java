/*
 * A SurfaceView that owns at most one MediaPlayer at a time; setVideoURI releases the old player
 * and builds a new one for the URI. The player listener and the surface callback are kept on the
 * view, so they survive player changes and can be set before or after the URI. The MediaController
 * drives playback through the MediaPlayerControl methods, which answer with 0 or false while there
 * is no player.
 */
package com.lanravik.phoenix.widget.player;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.exoplayer.ExoPlayer;
import com.lanravik.phoenix.BuildConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plays a URI through a {@link MediaPlayer} built with an {@link ExtractorRendererBuilder}. The
 * controller is anchored over this view in its parent and gets its touches.
 */
public class VideoView extends SurfaceView implements MediaController.MediaPlayerControl {
    private static final Logger LOG = LoggerFactory.getLogger(VideoView.class);
    /**
     * Passed to every renderer builder along with the URI; it carries the app's version name.
     */
    private static final String USER_AGENT = "Phoenix/" + BuildConfig.VERSION_NAME;

    private MediaPlayer mPlayer;
    /**
     * Kept so that each new player built in setVideoURI gets the same listener.
     */
    private MediaPlayer.Listener mPlayerCoreListener;
    private SurfaceHolder.Callback mSurfaceListener;
    private MediaController mMediaController;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The holder callback is registered once and relays to whatever mSurfaceListener is set
        // later, so setSurfaceListener can be called at any time.
        getHolder().addCallback(mSurfaceCallback);
    }

    /**
     * Field initialisers run right after super() and before the constructor body, so this is
     * already set when the constructor registers it.
     */
    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (mSurfaceListener != null) mSurfaceListener.surfaceCreated(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (mSurfaceListener != null) mSurfaceListener.surfaceChanged(holder, format, width, height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mSurfaceListener != null) mSurfaceListener.surfaceDestroyed(holder);
        }
    };

    public void setOnPlayerCoreListener(MediaPlayer.Listener listener) {
        mPlayerCoreListener = listener;
        // Applies at once to a current player; later players get it in setVideoURI.
        if (mPlayer != null) mPlayer.setListener(listener);
    }

    public void setSurfaceListener(SurfaceHolder.Callback listener) {
        mSurfaceListener = listener;
    }

    public void setMediaController(MediaController controller) {
        mMediaController = controller;
        // getParent() is null before the view is attached, so call this once the view is in its
        // layout.
        controller.setMediaPlayer(this);
        // A SurfaceView holds no children, so the controller goes over it in the parent.
        controller.setAnchorView((ViewGroup) getParent());
    }

    /** Replaces any current stream and starts loading the new one, paused. */
    public void setVideoURI(Uri uri) {
        LOG.debug("setVideoURI {}", uri);
        // Releasing first keeps only one player alive, and the old one's listener gets no more
        // events because release clears it.
        stopPlayback();
        mPlayer = new MediaPlayer(new ExtractorRendererBuilder(getContext(), USER_AGENT, uri));
        mPlayer.setListener(mPlayerCoreListener);
        // prepare only asks the builder for renderers; the stream loads once they arrive.
        mPlayer.prepare();
    }

    @Override
    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    @Override
    public void start() {
        if (mPlayer != null) mPlayer.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        if (mPlayer != null) mPlayer.setPlayWhenReady(false);
    }

    /** Releases the player; nothing plays until the next setVideoURI. */
    public void stopPlayback() {
        if (mPlayer != null) {
            mPlayer.release();
            // With mPlayer null, every control method below gives its no-player answer.
            mPlayer = null;
        }
    }

    @Override
    public int getDuration() {
        // An unknown duration is reported as 0, so callers always get a non-negative length; the
        // int cast holds milliseconds up to about 24.8 days.
        if (mPlayer == null || mPlayer.getDuration() == ExoPlayer.UNKNOWN_TIME) return 0;
        return (int) mPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mPlayer == null ? 0 : (int) mPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        // Ignored without a player; pos is in milliseconds, like getCurrentPosition.
        if (mPlayer != null) mPlayer.seekTo(pos);
    }

    /** Playing means asked to play and neither stopped nor at the end. */
    @Override
    public boolean isPlaying() {
        if (mPlayer == null || !mPlayer.getPlayWhenReady()) return false;
        // Preparing and buffering therefore count as playing once play has been asked for.
        int state = mPlayer.getPlaybackState();
        return state != ExoPlayer.STATE_IDLE && state != ExoPlayer.STATE_ENDED;
    }

    /** The stream is loaded: ready or ended. */
    @Override
    public boolean isInPlaybackState() {
        return mPlayer != null && (mPlayer.getPlaybackState() == ExoPlayer.STATE_READY
                || mPlayer.getPlaybackState() == ExoPlayer.STATE_ENDED);
    }

    @Override
    public boolean isPlayComplete() {
        return mPlayer != null && mPlayer.getPlaybackState() == ExoPlayer.STATE_ENDED;
    }

    @Override
    public int getBufferPercentage() {
        return mPlayer == null ? 0 : mPlayer.getBufferedPercentage();
    }

    /** A stream is set and has not stopped. */
    @Override
    public boolean isAvailable() {
        return mPlayer != null && mPlayer.getPlaybackState() != ExoPlayer.STATE_IDLE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMediaController != null) {
            // With a controller set, it alone decides whether the touch is consumed, and the
            // SurfaceView's own handling is skipped.
            return mMediaController.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
