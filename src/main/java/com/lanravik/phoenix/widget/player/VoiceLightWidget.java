/*
 * Turns vertical scroll steps into changes of the music volume or of one window's brightness, each
 * kept as a fraction from 0 to 1. The first step of a gesture reads the current value, and later
 * steps add distanceY divided by the screen height and apply the result. The hide timer resets
 * both cached fractions to -1, so the next gesture reads fresh values.
 */
package com.lanravik.phoenix.widget.player;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanravik.phoenix.R;

/**
 * Shows the music volume or the window brightness while a vertical scroll changes it; an upward
 * scroll over the whole screen height goes from none to full. It hides itself a moment after the
 * last change.
 */
public class VoiceLightWidget extends FrameLayout {
    /**
     * In milliseconds, since it is passed to postDelayed.
     */
    private static final int HIDE_DELAY = 1000;

    private final AudioManager mAudioManager;
    /**
     * The number of volume steps in the music stream; the fraction times this gives the step
     * index.
     */
    private final int mMaxVolume;
    private final ImageView mIcon;
    private final ProgressBar mLevel;
    private float mVolume = -1;   // 0..1 while the gesture lasts, -1 when hidden
    /**
     * Same convention as mVolume: -1 means read the window or system value on the next step.
     */
    private float mBrightness = -1;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
            // The next gesture starts again from the real current value, which may have changed
            // meanwhile, for example through the volume keys.
            mVolume = -1;
            mBrightness = -1;
        }
    };

    public VoiceLightWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_voice_light, this);
        mIcon = findViewById(R.id.iv_icon);
        mLevel = findViewById(R.id.pb_level);
        mLevel.setMax(100);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        setVisibility(GONE);
    }

    /** distanceY is the scroll step, positive upwards; stepLength is not needed. */
    public void onVoiceChange(float distanceY, int stepLength) {
        if (mVolume < 0) {
            // A zero maximum would divide by zero, so it starts at 0; volume 6 of 15 starts at
            // 0.4.
            mVolume = mMaxVolume == 0 ? 0 : (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / mMaxVolume;
        }
        // On a 2000 px screen, a 100 px step upward adds 0.05, so 0.4 becomes 0.45 and rounds to
        // step 7 of 15 (6.75). The fraction stays unrounded, so small steps add up even when the
        // step index does not change.
        mVolume = clamp(mVolume + distanceY / getScreenHeight(), 0f);
        int index = Math.round(mVolume * mMaxVolume);
        if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != index) {
            // Set only when the step changes; flags 0 asks for no system volume UI.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        }
        mIcon.setImageResource(index == 0 ? android.R.drawable.ic_lock_silent_mode : android.R.drawable.ic_lock_silent_mode_off);
        showLevel(mVolume);
    }

    /** Same gesture for the brightness of the given window, kept above 1%. */
    public void onLightChange(float distanceY, int stepLength, Window window) {
        WindowManager.LayoutParams params = window.getAttributes();
        if (mBrightness < 0) {
            // A negative screenBrightness means the window follows the system setting, so the
            // system value, on a 0 to 255 scale, is read instead.
            mBrightness = params.screenBrightness >= 0 ? params.screenBrightness
                    : Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 127) / 255f;
        }
        mBrightness = clamp(mBrightness + distanceY / getScreenHeight(), 0.01f);
        // The value overrides the brightness for this window only and stays until the window's
        // attributes change again.
        params.screenBrightness = mBrightness;
        window.setAttributes(params);
        mIcon.setImageResource(android.R.drawable.ic_menu_day);
        showLevel(mBrightness);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    private void showLevel(float level) {
        // The fraction is shown on a 0 to 100 scale, matching setMax(100) in the constructor.
        mLevel.setProgress(Math.round(level * 100));
        setVisibility(VISIBLE);
        removeCallbacks(mHideRunnable);
        postDelayed(mHideRunnable, HIDE_DELAY);
    }

    private float getScreenHeight() {
        // At least 1, so the divisions above never divide by zero.
        return Math.max(1, getResources().getDisplayMetrics().heightPixels);
    }

    private static float clamp(float value, float min) {
        // Caps the value at 1 and floors it at min.
        return Math.max(min, Math.min(1f, value));
    }
}
