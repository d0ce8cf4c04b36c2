/*
 * Overlays playback controls on a player: a top panel with back, title, battery and clock, and a
 * bottom panel with play-pause, progress, time labels, screen-size and quality buttons. The
 * controls appear on demand and hide after a timeout. Playback state is read through the
 * MediaPlayerControl given to setMediaPlayer. User actions go to an OnClickPannelListener, which
 * also carries out play-pause. A Handler runs two messages: SHOW_PROGRESS refreshes the bar and
 * times about once per media second, and FADE_OUT hides the panels. show and hide do nothing until
 * setAnchorView has attached the controller to a parent.
 */
package com.lanravik.phoenix.widget.player;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanravik.phoenix.R;
import com.lanravik.phoenix.utils.Util;
import com.lanravik.phoenix.widget.BatteryView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaController extends RelativeLayout {
    private static final Logger LOG = LoggerFactory.getLogger(MediaController.class);

    private MediaPlayerControl  mPlayer;

    private String              mPlayTitle;
    private boolean             mHasNext;
    /**
     * When true, show marks the controller as showing but leaves both panels hidden.
     */
    private boolean             mLocked = false;

    private View                mTopPanel;
    private View                mButtonPanel;
    private ImageButton         mPlayPauseButton;
    private ImageView           mScreenSizeBtn;
    private BatteryView         mBatteryView;
    private Button              mQualityButton;
    private LinearLayout        mGoback;
    private TextView            mVideoTitle;
    private TextView            mSystemTimeTV;
    private ProgressBar         mProgress;
    private TextView            mEndTime;
    private TextView            mCurrentTime;

    /**
     * True from show until hide. The handler keeps rescheduling progress ticks only while this is
     * set.
     */
    private boolean             mShowing;
    /**
     * Set while the user drags the seek bar, so that setProgress leaves the views alone and does
     * not fight the thumb.
     */
    private boolean             mDragging;
    /**
     * Whether playback was running when a drag began, so the player can be restarted when the drag
     * ends.
     */
    private boolean             mIsPlaying;

    /**
     * Milliseconds before the controls hide themselves after show or a play-pause click.
     */
    private static final int    DEFAULT_TIMEOUT      = 3000;
    /**
     * Message codes handled by MessageHandler; FADE_OUT hides the controls and SHOW_PROGRESS
     * refreshes the progress display.
     */
    private static final int    FADE_OUT             = 1;
    private static final int    SHOW_PROGRESS        = 2;

    /**
     * Parent this controller is added to; while it is null, show and hide return without doing
     * anything.
     */
    private ViewGroup           mAnchor;
    private boolean             mFromXml             = false;
    private Context            mContext;

    private OnClickPannelListener mOnClickPannelListener;

    private AudioManager        mAudioManager;
    /**
     * Highest index of the music stream, read once and used to scale a 0 to 100 volume bar.
     */
    private int                 mMaxVolumeIndex;
    /**
     * Reused for every hit test and allocated on first use.
     */
    private android.graphics.Rect mPannelMeasureRect;

    private GestureDelegator   mGestureDelegator;
    /**
     * The handler holds the controller only through a weak reference, so a pending delayed message
     * does not by itself keep the controller reachable.
     */
    private Handler             mHandler             = new MessageHandler(this);

    /**
     * Posted by hide; it makes the panels INVISIBLE, so they keep their layout space, rather than
     * detaching the controller.
     */
    private Runnable            removeRunnable       = new Runnable() {
        public void run() {
            if (mTopPanel != null)
                mTopPanel.setVisibility(View.INVISIBLE);
            if (mButtonPanel != null)
                mButtonPanel.setVisibility(View.INVISIBLE);
        }
    };


    public MediaController(Context context) {
        this(context, null);
        // The two-argument constructor sets this flag to true, so it is reset here after
        // delegating.
        mFromXml = false;
    }

    /**
     * Takes focus so that dispatchKeyEvent receives media and D-pad keys, and inflates the layout
     * at once, so that the view fields exist before any setter runs.
     */
    public MediaController(Context context, AttributeSet attrs) {
        super(context);
        mContext = context;
        mFromXml = true;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mMaxVolumeIndex = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        setFitsSystemWindows(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        requestFocus();
        makeControllerView();
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
    }

    /**
     * Stores the title and pushes it to the title view immediately; a null or empty title keeps
     * the old text.
     */
    public void setPlayerData(String title, boolean hasNextVideo) {
        this.mPlayTitle = title;
        mHasNext = hasNextVideo;
        setTitle();
    }

    public void addChildLayer(View view, RelativeLayout.LayoutParams params) {
        addView(view, params);
    }

    public void setAnchorView(ViewGroup anchorView) {
        // Detaches from the current parent first, because adding a view that already has a parent
        // throws IllegalStateException.
        if (mAnchor != null) {
            mAnchor.removeView(this);
        }

        if (anchorView == null) return;

        mAnchor = anchorView;
        // The controller fills the whole anchor, so its touch handling covers the full player
        // area.
        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mAnchor.addView(this, frameParams);
    }

    /**
     * Overridable hooks that let a subclass swap the icons and the layout used by
     * makeControllerView.
     */
    protected int getPauseImage() {
        return R.drawable.player_pause_selector;
    }

    protected int getPlayImage() {
        return R.drawable.player_play_selector;
    }

    protected int getControllerLayout() {
        return R.layout.layout_media_controller;
    }

    protected View makeControllerView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The root is this controller and the view is attached to it, so the returned view is this
        // controller and the lookups below search its new children.
        View v = inflater.inflate(getControllerLayout(), this);
        initControllerView(v);
        return v;
    }

    /**
     * Views other than the screen-size button are optional and null-checked. player_screen_size
     * must exist, because its listener is set without a check and the back handler reads it.
     */
    private void initControllerView(View v) {
        mVideoTitle = v.findViewById(R.id.tv_title);
        mTopPanel = v.findViewById(R.id.player_top_pannel);
        mButtonPanel = v.findViewById(R.id.player_button_panel);
        mGoback = v.findViewById(R.id.layout_back);
        if (mGoback != null) {
            mGoback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener, the back click does nothing. Otherwise it hides the
                    // controls, reports onBack, and then leaves the full-screen style if the
                    // screen-size button was selected.
                    if (mOnClickPannelListener != null) {
                        if (mShowing)
                            hide();
                        mOnClickPannelListener.onBack();
                        boolean selected = mScreenSizeBtn.isSelected();
                        if (selected) {
                            mScreenSizeBtn.setSelected(!selected);
                            setFullScreenStyle(!selected);
                        }
                    }
                }
            });

        }

        mPlayPauseButton = v.findViewById(R.id.player_play);
        if (mPlayPauseButton != null) {
            mPlayPauseButton.setOnClickListener(mPlayOrPauseListener);
        }

        View progressView = v.findViewById(R.id.player_progress);
        // The progress view may be a SeekBar, which takes drags, or a plain ProgressBar, which
        // only displays. Either way its max is 1000, so progress is per-mille of the duration.
        if (progressView != null) {
            if (progressView instanceof SeekBar) {
                SeekBar barView = (SeekBar) progressView;
                barView.setOnSeekBarChangeListener(mSeekListener);
                mProgress = barView;
            } else {
                mProgress = (ProgressBar) progressView;
            }
            mProgress.setMax(1000);
        }

        mScreenSizeBtn = v.findViewById(R.id.player_screen_size);
        mScreenSizeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full-screen style is applied locally before the listener is told, so the
                // controls are already restyled when onFullScreenClicked runs.
                setFullScreenStyle(true);
                if (mOnClickPannelListener != null) {
                    mOnClickPannelListener.onFullScreenClicked();
                }
            }
        });
        mEndTime = v.findViewById(R.id.player_time_total);
        mCurrentTime = v.findViewById(R.id.player_time_current);

        mQualityButton = v.findViewById(R.id.player_quality);
        if (mQualityButton != null) {
            mQualityButton.setOnClickListener(mClickQualityButtonListener);
        }
    }

    /**
     * Runs on every show, so the clock only refreshes when the controls appear. The time view is
     * only found on the first switch to full screen.
     */
    private void updateSystemTime() {
        if (mSystemTimeTV == null) return;
        // 24-hour hours and minutes, for example 14:05.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String sysTime = sdf.format(new Date(System.currentTimeMillis()));
        mSystemTimeTV.setText(sysTime);
    }

    /**
     * The selected state of the screen-size button records the current mode, and the back handler
     * reads it. In full screen the battery and time row and the title are shown and the toggle
     * button is hidden; leaving full screen reverses this.
     */
    public void setFullScreenStyle(boolean isFull) {
        ImageView view = findViewById(R.id.player_screen_size);
        if (isFull) {
            // Battery and time views are looked up once, on the first full-screen call, and reused
            // afterwards.
            if (mBatteryView == null) {
                // 获取控件
                mBatteryView = findViewById(R.id.battery_view);
                mSystemTimeTV = findViewById(R.id.tv_time);
                updateSystemTime();
            }

            // 更新电池图标
            mBatteryView.updatePower();

            // 显示控件
            findViewById(R.id.ll_battery_time).setVisibility(View.VISIBLE);
            mVideoTitle.setVisibility(View.VISIBLE);

            // 全屏的时候, 隐藏切换全屏按钮
            view.setVisibility(View.GONE);
        } else {
            // 退出全屏, 隐藏控件, 显示切换按钮
            findViewById(R.id.ll_battery_time).setVisibility(View.GONE);
            mVideoTitle.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        }
        view.setSelected(isFull);
    }

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // Keeps the controls up for an hour while dragging, stops the periodic refresh,
            // remembers the play state and pauses.
            show(3600000);
            mDragging = true;
            mHandler.removeMessages(SHOW_PROGRESS);
            mIsPlaying = mPlayer.isPlaying();
            mPlayer.pause();
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser)
                return;

            // The cast to long avoids int overflow. For example, duration 90000 with progress 250
            // gives 22500. Only the label changes here; the actual seek happens on release.
            long newposition = (long) mPlayer.getDuration() * progress / 1000;
            if (mCurrentTime != null)
                mCurrentTime.setText(Util.stringForTime((int) newposition));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Clearing mDragging first lets the setProgress call below write to the views again.
            // Playback is resumed before seekTo, and the periodic refresh and the normal timeout
            // are then restored.
            mDragging = false;
            if (mIsPlaying) {
                mPlayer.start();
            }
            long progress = bar.getProgress();
            long duration = mPlayer.getDuration();
            long newposition = (duration * progress) / 1000;

            mPlayer.seekTo((int) newposition);
            // The listener is told after the controller has already seeked the player itself.
            if (mOnClickPannelListener != null)
                mOnClickPannelListener.onSeek((int) newposition);

            setProgress();
            show(DEFAULT_TIMEOUT);
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
        }
    };

    private SeekBar.OnSeekBarChangeListener mOnSeekAudioListener = new SeekBar.OnSeekBarChangeListener() {

        public void onStopTrackingTouch(SeekBar seekBar) {
            LOG.debug("onStopTrackingTouch. progress={}", seekBar.getProgress());
            show(DEFAULT_TIMEOUT);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            LOG.debug("onStartTrackingTouch. progress={}", seekBar.getProgress());
            show(3600000);
        }

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
            if (!fromuser)
                return;

            LOG.debug("onProgressChanged. progress={}", progress);
            // Maps progress 0 to 100 onto stream indices with integer division; for example, 50
            // with a maximum of 15 gives 7. Flags 0 means the system volume UI is not shown.
            int currIndex = progress * mMaxVolumeIndex / 100;
            if (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != currIndex) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currIndex, 0);
            }
        }
    };

    /**
     * Cancels both pending messages without changing visibility or mShowing.
     */
    public void removeMessagesDelayed() {
        mHandler.removeMessages(SHOW_PROGRESS);
        mHandler.removeMessages(FADE_OUT);
    }

    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * The block below runs only when the controller is hidden and anchored. The rest runs on every
     * call, so calling show while visible refreshes the buttons, clock and battery and restarts
     * the hide timer.
     */
    public void show(int timeout) {
        LOG.debug("show.");
        if (!mShowing && mAnchor != null) {
            // Controls are enabled only when a player is set and reports itself available.
            setEnabled(mPlayer != null && mPlayer.isAvailable());

            setProgress();
            if (!isLocked()) {
                if (mTopPanel != null)
                    mTopPanel.setVisibility(View.VISIBLE);
                if (mButtonPanel != null)
                    mButtonPanel.setVisibility(View.VISIBLE);
            }
            mShowing = true;
        }
        updatePlayPauseButton();
        updatePrevNextButtonStatus();
        updateSystemTime();
        if (mBatteryView != null) {
            mBatteryView.updatePower();
        }
        mHandler.sendEmptyMessage(SHOW_PROGRESS);
        fadeOut(timeout);
    }

    /**
     * A timeout of 0 means no auto-hide and leaves any pending FADE_OUT alone. Any other value
     * replaces the pending one, so the last call wins.
     */
    public void fadeOut(int timeout) {

        Message msg = mHandler.obtainMessage(FADE_OUT);
        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
        }
    }

    public void hide() {
        LOG.debug("hide");
        if (mAnchor == null)
            return;

        try {
            // The panels disappear on a later handler turn rather than at once. Removing an
            // earlier post first keeps only one queued. mShowing drops immediately, and a pending
            // FADE_OUT stays queued.
            mHandler.removeCallbacks(removeRunnable);
            mHandler.post(removeRunnable);
            mHandler.removeMessages(SHOW_PROGRESS);
        } catch (IllegalArgumentException ex) {
            Log.w("MediaController", "already removed");
        }
        mShowing = false;
    }

    public boolean isShowing() {
        return mShowing;
    }

    public boolean isLocked() {
        return mLocked;
    }

    public void hideSystemUI() {
            LOG.debug("hide system ui.");
    }

    public void showSystemUI() {
    }

    public void setTopPannelTopMargin(int margin) {
        if (mTopPanel != null) {
            // Requires the top panel to sit directly in a RelativeLayout; any other parameter type
            // throws ClassCastException here.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTopPanel.getLayoutParams();
            params.topMargin = margin;
            mTopPanel.setLayoutParams(params);
        }
    }

    /**
     * Returns the position in milliseconds so the handler can align its next tick. It returns 0
     * without touching any view when there is no player or a drag is in progress.
     */
    private int setProgress() {
        if (mPlayer == null || mDragging) return 0;

        long position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();

        if (mProgress != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                mProgress.setProgress((int) pos);
                mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
            } else {
                mProgress.setProgress(0);
                mProgress.setSecondaryProgress(0);
            }
        }

        if (mEndTime != null) {
            mEndTime.setText(Util.stringForTime((int) duration));
        }

        if (mCurrentTime != null) {
            mCurrentTime.setText(Util.stringForTime((int) position));
        }

        return (int) position;
    }

    private boolean isActionInView(android.view.MotionEvent event, View view) {
        if (view == null) {
            return false;
        }
        // The event coordinates are relative to this controller and the view bounds are relative
        // to the view's parent. The test is therefore correct only for direct children of this
        // controller, such as the two panels.
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (mPannelMeasureRect == null) {
            mPannelMeasureRect = new android.graphics.Rect();
        }
        mPannelMeasureRect.left = view.getLeft();
        mPannelMeasureRect.top = view.getTop();
        mPannelMeasureRect.right = view.getRight();
        mPannelMeasureRect.bottom = view.getBottom();
        return mPannelMeasureRect.contains(x, y);
    }

    public boolean isActionInPannel(android.view.MotionEvent event) {
        return isActionInView(event, mButtonPanel) || isActionInView(event, mTopPanel);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LOG.debug("onTouchEvent");
        if (mGestureDelegator != null)
            mGestureDelegator.onTouchEvent(event);
        // Every touch is consumed so it never reaches views below, and it is forwarded to the
        // gesture delegator when one is attached.
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        LOG.debug("onTrackballEvent");
        show(DEFAULT_TIMEOUT);
        // Shows the controls but leaves the trackball event unconsumed.
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only the first ACTION_DOWN counts, so holding a key toggles once. Both down and up
        // events of the media keys are still consumed.
        boolean uniqueDown = (event.getRepeatCount() == 0)
                && (event.getAction() == KeyEvent.ACTION_DOWN);
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                doPlayOrPause();
                show(DEFAULT_TIMEOUT);
                if (mPlayPauseButton != null) {
                    mPlayPauseButton.requestFocus();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            // These branches call the player without a null check, so setMediaPlayer must come
            // before media keys arrive.
            if (uniqueDown && !mPlayer.isPlaying()) {
                mPlayer.start();
                updatePlayPauseButton();
                show(DEFAULT_TIMEOUT);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown && mPlayer.isPlaying()) {
                mPlayer.pause();
                updatePlayPauseButton();
                show(DEFAULT_TIMEOUT);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
                || keyCode == KeyEvent.KEYCODE_CAMERA) {
            // Volume and camera keys get default handling and do not show the controls.
            return super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            if (uniqueDown) {
                hide();
            }
            // Back and menu hide the controls on the first press but return false, so the key
            // still reaches other handlers.
            return false;
        }
        show(DEFAULT_TIMEOUT);
        return super.dispatchKeyEvent(event);
    }

    private OnClickListener mPlayOrPauseListener    = new OnClickListener() {
        @Override
        public void onClick(View v) {
            doPlayOrPause();
            // Restarts the hide timer without calling show, so hidden controls stay hidden.
            fadeOut(DEFAULT_TIMEOUT);
        }
    };

    private OnClickListener mNextListener           = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnClickPannelListener != null)
                mOnClickPannelListener.onNextVideo();
            // After asking for the next video, the controls stay visible for an hour.
            show(3600000);
        }
    };

    private OnClickListener mZoomListener           = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnClickPannelListener != null)
                mOnClickPannelListener.onZoom();
        }
    };

    private void updateTitle(String title) {
        if (mVideoTitle != null && !TextUtils.isEmpty(title)) {
            mVideoTitle.setText(title);
        }
    }

    private void updatePlayPauseButton() {
        if (mPlayPauseButton == null) {
            return;
        }

        // The icon is chosen from the player's current state. After a play-pause toggle it is only
        // right if the listener changed that state before returning.
        if (mPlayer.isPlaying()) {
            mPlayPauseButton.setImageResource(getPauseImage());
        } else {
            mPlayPauseButton.setImageResource(getPlayImage());
        }
    }

    private void doPlayOrPause() {
        playOrPause();
        updatePlayPauseButton();
    }

    private void playOrPause() {
        // The controller does not start or pause the player for a toggle; the listener must do it.
        if (mOnClickPannelListener != null)
            mOnClickPannelListener.onPlayOrPause();
    }

    /**
     * Applies only to the play-pause button and progress bar and does not call super, so this
     * layout's own enabled flag is unchanged.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (mPlayPauseButton != null) {
            mPlayPauseButton.setEnabled(enabled);
        }
        if (mProgress != null) {
            mProgress.setEnabled(enabled);
        }

        setQualityButtonEnabled();
    }

    private void updateLock(boolean locked) {
    }

    public void attachGestureDelegator(GestureDelegator delegator) {
        this.mGestureDelegator = delegator;
    }

    private void updatePrevNextButtonStatus() {
    }

    public void setPrevNextListeners(OnClickListener next, OnClickListener prev) {
    }

    private OnClickListener mClickQualityButtonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // After the dialog request, the controls are hidden at once.
            showQualityDialog();
            hide();
        }
    };

    private void setQualityButtonText() {
    }

    public void setQualityButtonEnabled() {
    }

    private void showQualityDialog() {
    }

    private static class MessageHandler extends Handler {
        private final WeakReference<MediaController> mView;

        MessageHandler(MediaController view) {
            mView = new WeakReference<MediaController>(view);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // Every message is dropped once the controller has been collected or no player is set.
            MediaController view = mView.get();
            if (view == null || view.mPlayer == null) {
                return;
            }

            int pos;
            switch (msg.what) {
            case FADE_OUT:
                view.hide();
                break;
            case SHOW_PROGRESS:
                pos = view.setProgress();
                // Ticks continue only while the controls are showing, not dragged and playing.
                // Once paused, the loop stops until show sends a new message.
                if (!view.mDragging && view.mShowing && view.mPlayer.isPlaying()) {
                    msg = obtainMessage(SHOW_PROGRESS);
                    // Aligns the next tick to the next whole second of position; for example,
                    // 12340 gives a delay of 660.
                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                }
                break;
            }
        }
    }

    /**
     * The controller treats positions and durations as milliseconds and the buffer value as a
     * percentage from 0 to 100. isAvailable decides whether the controls are enabled when shown.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int pos);

        boolean isPlaying();

        boolean isInPlaybackState();

        void setVideoPath(String path);

        boolean isPlayComplete();

        int getBufferPercentage();

        boolean isAvailable();
    }

    public void setTitle(String title) {
        updateTitle(title);
    }

    /**
     * Re-applies the title stored by setPlayerData.
     */
    public void setTitle() {
        updateTitle(mPlayTitle);
    }

    /**
     * Sets the text first, then shows the button, then applies its enabled state.
     */
    public void setupQualityButton() {
        setQualityButtonText();
        showQualityButton();
        setQualityButtonEnabled();
    }

    public void showQualityButton() {
        setQualityBtnVisibility(View.VISIBLE);
    }

    public void hideQualityButton() {
        setQualityBtnVisibility(View.GONE);
    }

    private void setQualityBtnVisibility(int visible) {
        if (mQualityButton != null) {
            mQualityButton.setVisibility(visible);
        }
    }

    /**
     * Without a listener, back, play-pause, next and zoom clicks do nothing beyond showing or
     * hiding the controls.
     */
    public void setOnClickPannelListener(OnClickPannelListener listener) {
        this.mOnClickPannelListener = listener;
    }

    /**
     * onPlayOrPause is expected to toggle playback itself. onSeek receives the new position in
     * milliseconds after the controller has already seeked the player.
     */
    public interface OnClickPannelListener {
        void onPlayOrPause();

        void onSeek(int position);

        void onQualityChange(int quality);

        void onZoom();

        void onBack();

        void onNextVideo();

        void onFullScreenClicked();
    }

    private void installPrevNextListeners() {
    }
}
