/*
 * Wraps an ExoPlayer. prepare asks the RendererBuilder for renderers, the builder hands them back
 * through onRenderers, and only then is the ExoPlayer prepared. Playback calls go straight through
 * to ExoPlayer, and its events arrive through ExoPlayer.Listener and go on to one Listener.
 * release cancels any pending build, releases ExoPlayer and drops the listener, so a new
 * MediaPlayer is needed afterwards.
 */
package com.lanravik.phoenix.widget.player;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.text.TextRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The player core: an ExoPlayer whose renderers come from a {@link RendererBuilder}. State changes
 * and errors reach the {@link Listener} on the main thread.
 */
public class MediaPlayer implements ExoPlayer.Listener, MediaCodecVideoTrackRenderer.EventListener,
        MediaCodecAudioTrackRenderer.EventListener, TextRenderer {
    private static final Logger LOG = LoggerFactory.getLogger(MediaPlayer.class);

    /**
     * buildRenderers must eventually call onRenderers on the given player; cancel exists for a
     * build still running when release comes.
     */
    public interface RendererBuilder {
        void buildRenderers(MediaPlayer player);

        void cancel();
    }

    /**
     * playbackState is one of ExoPlayer's STATE_ constants.
     */
    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
    }

    private final RendererBuilder mRendererBuilder;
    private final ExoPlayer mPlayer = new ExoPlayer();
    /**
     * Bound to the main looper whatever thread constructs this object; getMainHandler hands it
     * out.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Listener mListener;

    public MediaPlayer(RendererBuilder rendererBuilder) {
        mRendererBuilder = rendererBuilder;
        // Registers for the state changes and errors that onPlayerStateChanged and onPlayerError
        // forward.
        mPlayer.addListener(this);
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void prepare() {
        // Does not prepare ExoPlayer itself; that happens only when the builder calls onRenderers.
        mRendererBuilder.buildRenderers(this);
    }

    /**
     * Called by the renderer builder. The track names and sources are for multi-track streams,
     * which this player does not offer, and nothing here reads the bandwidth meter.
     */
    public void onRenderers(String[][] trackNames, Object[] trackSources, TrackRenderer[] renderers,
            BandwidthMeter bandwidthMeter) {
        // Until this runs, ExoPlayer stays idle and nothing can play.
        mPlayer.prepare(renderers);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        mPlayer.setPlayWhenReady(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return mPlayer.getPlayWhenReady();
    }

    public int getPlaybackState() {
        return mPlayer.getPlaybackState();
    }

    public void seekTo(long positionMs) {
        mPlayer.seekTo(positionMs);
    }

    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    /** Duration in ms, or ExoPlayer.UNKNOWN_TIME. */
    public long getDuration() {
        return mPlayer.getDuration();
    }

    public int getBufferedPercentage() {
        return mPlayer.getBufferedPercentage();
    }

    public void release() {
        // Cancelling comes first, so a build still running is told to stop before the player goes
        // away.
        mRendererBuilder.cancel();
        mPlayer.release();
        // Clearing the listener keeps late events from reaching the owner.
        mListener = null;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The listener is null before setListener and after release.
        if (mListener != null) {
            mListener.onStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Logged even with no listener set, so an error is not lost silently.
        LOG.warn("player error", error);
        if (mListener != null) {
            mListener.onError(error);
        }
    }
}
