// Plain stand-in for the ExoPlayer r1 engine, written for this project: it decodes and draws nothing.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the playback state and position, and loads the renderers' sources on a loader thread.
 * The position moves with the clock only while ready and playing, capped at the duration.
 * Listeners are called on the main thread.
 */
public class ExoPlayer {
    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;
    public static final long UNKNOWN_TIME = -1;

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);
    }

    /**
     * Listeners always run on the main thread here; ExoPlayer r1 posts to the looper of the thread
     * that built the player, falling back to the main one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final List<SampleSource> sources = new ArrayList<>();
    private final Runnable endCheck = this::checkEnded;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = UNKNOWN_TIME;
    private long positionMs;  // position at baseTimeMs
    private long baseTimeMs;
    private int generation;   // bumped by stop(), so posts of a stopped loader are dropped
    private Thread loader;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** Opens each distinct source of the renderers once: preparing, buffering, then ready. */
    public void prepare(TrackRenderer... renderers) {
        stop();
        sources.clear();
        for (TrackRenderer renderer : renderers) {
            if (renderer != null && renderer.source != null && !sources.contains(renderer.source)) {
                sources.add(renderer.source);
            }
        }
        positionMs = 0;
        durationMs = UNKNOWN_TIME;
        setState(STATE_PREPARING);
        final int gen = generation;
        final List<SampleSource> list = new ArrayList<>(sources);
        loader = new Thread(() -> load(gen, list), "ExoPlayer:Loader");
        loader.start();
    }

    private void load(int gen, List<SampleSource> list) {
        try {
            for (SampleSource source : list) source.prepare();
            post(gen, () -> setState(STATE_BUFFERING));
            boolean more = true;
            boolean first = true;
            while (more && !Thread.currentThread().isInterrupted()) {
                more = false;
                for (SampleSource source : list) more |= source.continueBuffering();
                // Ready as soon as one piece is loaded, and never back to buffering; ExoPlayer
                // drops to buffering when its renderers run short of data.
                if (first) {
                    first = false;
                    post(gen, () -> {
                        updateDuration();
                        setState(STATE_READY);
                    });
                }
            }
            // A stream without a length tells its size only at its end.
            post(gen, () -> {
                updateDuration();
                schedule();
            });
        } catch (IOException e) {
            post(gen, () -> {
                stop();
                for (Listener listener : listeners) listener.onPlayerError(new ExoPlaybackException(e));
            });
        } finally {
            for (SampleSource source : list) source.release();
        }
    }

    private void post(final int gen, final Runnable runnable) {
        handler.post(() -> {
            if (gen == generation) runnable.run();
        });
    }

    private void updateDuration() {
        rebase();
        durationMs = UNKNOWN_TIME;
        for (SampleSource source : sources) durationMs = Math.max(durationMs, source.getDurationMs());
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            rebase();
            this.playWhenReady = playWhenReady;
            notifyState();
            schedule();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    /** Seeking away from the end of a loaded stream makes it ready again. */
    public void seekTo(long positionMs) {
        rebase();
        this.positionMs = durationMs == UNKNOWN_TIME ? Math.max(0, positionMs) : Math.max(0, Math.min(positionMs, durationMs));
        if (state == STATE_ENDED && this.positionMs < durationMs) {
            setState(STATE_READY);
        } else {
            schedule();
        }
    }

    public long getCurrentPosition() {
        long position = positionMs;
        // The position counts clock time spent ready and playing, not media that a renderer has
        // actually played, as ExoPlayer's does.
        if (isRunning()) position += SystemClock.elapsedRealtime() - baseTimeMs;
        return durationMs == UNKNOWN_TIME ? position : Math.min(position, durationMs);
    }

    public long getDuration() {
        return durationMs;
    }

    public int getBufferedPercentage() {
        int percent = sources.isEmpty() ? 0 : 100;
        for (SampleSource source : sources) percent = Math.min(percent, source.getBufferedPercentage());
        return percent;
    }

    /** Stops loading and goes back to idle. */
    public void stop() {
        generation++;
        if (loader != null) loader.interrupt();
        loader = null;
        if (state != STATE_IDLE) setState(STATE_IDLE);
        handler.removeCallbacks(endCheck);
    }

    /** Stops, and calls no listener any more. */
    public void release() {
        listeners.clear();
        stop();
    }

    private boolean isRunning() {
        return playWhenReady && state == STATE_READY;
    }

    private void rebase() {
        positionMs = getCurrentPosition();
        baseTimeMs = SystemClock.elapsedRealtime();
    }

    private void setState(int newState) {
        rebase();
        state = newState;
        notifyState();
        schedule();
    }

    private void notifyState() {
        for (Listener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
    }

    /** Arms the check that ends playback when the position reaches the duration. */
    private void schedule() {
        handler.removeCallbacks(endCheck);
        if (isRunning() && durationMs != UNKNOWN_TIME) {
            handler.postDelayed(endCheck, Math.max(0, durationMs - getCurrentPosition()));
        }
    }

    private void checkEnded() {
        if (isRunning() && getCurrentPosition() >= durationMs) {
            setState(STATE_ENDED);
        } else {
            schedule();
        }
    }
}
