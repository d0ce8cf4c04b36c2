/*
 * Each onSeek call rewrites both labels, shows the widget and restarts the hide timer, so the
 * widget stays up while seek steps keep coming. Position and duration are both formatted by
 * Util.stringForTime.
 */
package com.lanravik.phoenix.widget.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanravik.phoenix.R;
import com.lanravik.phoenix.utils.Util;

/**
 * Shows the target time of a horizontal seek gesture and how far it moves; hides itself a moment
 * after the last change.
 */
public class VideoGestureSeekWidget extends FrameLayout {
    /**
     * In milliseconds, since it is passed to postDelayed.
     */
    private static final int HIDE_DELAY = 1000;

    private final TextView mSeekTime;
    private final TextView mSeekDelta;

    /**
     * Posted on this view, so it runs on the UI thread.
     */
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public VideoGestureSeekWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_seek, this);
        mSeekTime = findViewById(R.id.tv_seek_time);
        mSeekDelta = findViewById(R.id.tv_seek_delta);
        // Hidden until the first seek.
        setVisibility(GONE);
    }

    /**
     * GestureDelegator counts deltaSeconds in scroll steps, negative when moving forward, so the
     * shown delta is its negation: "+12s" for 12 seconds ahead.
     */
    public void onSeek(int position, int duration, int deltaSeconds) {
        mSeekTime.setText(Util.stringForTime(position) + "/" + Util.stringForTime(duration));
        int forward = -deltaSeconds;
        // Negative values already carry their minus sign, so only zero and positive values get a
        // "+"; no movement shows "+0s".
        mSeekDelta.setText((forward >= 0 ? "+" : "") + forward + "s");
        setVisibility(VISIBLE);
        // Removing the old timer first keeps only one hide pending; otherwise an earlier timer
        // would hide the widget in the middle of a gesture.
        removeCallbacks(mHideRunnable);
        postDelayed(mHideRunnable, HIDE_DELAY);
    }

    public boolean isVisiable() {
        // Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
        return getVisibility() == VISIBLE;
    }
}
