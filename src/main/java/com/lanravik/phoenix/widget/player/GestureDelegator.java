/*
 * Turns touches on the video into playback gestures. A tap shows or hides the controller panel, a
 * double tap toggles play and pause, a vertical drag changes volume on the right half or
 * brightness on the left half, and a horizontal drag seeks. onTouchEvent handles finger lift
 * itself, then forwards the event to a GestureDetector unless the controller is locked. The
 * listener's onScroll sorts each scroll step into a gesture and records it in mCurrentGesture,
 * which holds until the finger lifts. A seek pauses playback while dragging and only calls seekTo
 * on lift.
 */
package com.lanravik.phoenix.widget.player;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanravik.phoenix.R;
import com.lanravik.phoenix.utils.UIHelper;
import com.lanravik.phoenix.utils.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GestureDelegator {
    private static final Logger LOG = LoggerFactory.getLogger(GestureDelegator.class);

    private static final int GESTURE_NONE = 0;
    private static final int GESTURE_VOICE = 1;
    private static final int GESTURE_LIGHT = 2;
    private static final int GESTURE_PROGRESS = 3;

    /**
     * Number of video seconds covered by a drag across 0.7 of the screen width.
     */
    private static final int MAX_SEEK_TIME = 90;
    /**
     * Compared against |distanceY| divided by the step length, which lies between 0 and 1. For
     * example, a step with dx=3 and dy=4 gives 0.8, so it counts as vertical.
     */
    private static final double RADIUS_SLOP = 0.6544984694978736; // 纵向分量占比超过此值视为纵向滑动



    private final MediaController.MediaPlayerControl mPlayerController;
    private final GestureDetector mGestureDetector;


    /**
     * Running total of whole seconds moved in this drag, shown by the seek widget. It is not added
     * to when the target is clamped to the duration.
     */
    private int mDeltaAll = 0;

    /**
     * Seek target in milliseconds. A value of 0 also means the start position has not been
     * captured yet.
     */
    private int mDragPos;


    /**
     * Set when a seek drag paused playback, so that lifting the finger restarts playback.
     */
    private boolean mNeedResume;
    /**
     * Holds one of the GESTURE_ values, so a drag keeps one kind of gesture until lift resets it
     * to GESTURE_NONE.
     */
    private int mCurrentGesture;
    /**
     * Horizontal pixels that have not yet been turned into whole seconds.
     */
    private float mCurrentDeltaScroll;
    private int mScrolledPixPerVideoSecend;


    private VoiceLightWidget mVoiceLightWidget;
    private VideoGestureSeekWidget mSeekWidget;
    private final MediaController mMediaController;
    private final Activity mActivity;


    public GestureDelegator(Activity activity, MediaController mediaController,
            MediaController.MediaPlayerControl playerController) {
        mMediaController = mediaController;
        mActivity = activity;
        mPlayerController = playerController;

        int screenWidth = UIHelper.getScreenWidth(mActivity);


        // 滑过屏幕宽度的 0.7 对应 MAX_SEEK_TIME 秒
        mScrolledPixPerVideoSecend = (int) (screenWidth * 0.7) / MAX_SEEK_TIME;
        // mGestureListener is set by a field initializer, which runs before this constructor body,
        // so it is already non-null here.
        mGestureDetector = new GestureDetector(mActivity, mGestureListener);
        attachVoiceControllerToActivity();
    }

    private void clearDragPos() {
        mDragPos = 0;
        mDeltaAll = 0;

    }


    public boolean onTouchEvent(MotionEvent event) {
        // A touch on the visible, unlocked panel just shows the panel again and is consumed, so
        // the detector never sees it.
        if (mMediaController.isShowing()
                && mMediaController.isActionInPannel(event) && !mMediaController.isLocked()) {
            mMediaController.show();
            return true;
        }

        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The seek is committed only on lift: playback resumes if the drag paused it, then the
            // player seeks and the drag state is cleared.
            if (mCurrentGesture == GESTURE_PROGRESS) {
                if (mNeedResume) {
                    mPlayerController.start();
                    mNeedResume = !mNeedResume;
                }
                mPlayerController.seekTo(mDragPos);
                clearDragPos();
            }

            // No scroll was classified, so this lift ends a plain tap.
            if (mCurrentGesture == GESTURE_NONE) { // show or hide player panel
                // When locked, only the panel is toggled and the system UI is left as it is.
                if (mMediaController.isLocked()) {
                    if (!mMediaController.isShowing()) {
                        mMediaController.show();
                    } else {
                        mMediaController.hide();
                    }
                } else {
                    if (!mMediaController.isShowing()) {
                        mMediaController.show();
                        mMediaController.showSystemUI();

                    } else {
                        mMediaController.hide();
                        mMediaController.hideSystemUI();
                    }
                }
            }


            // fade out controller if needed
            if (mMediaController.isShowing() && mCurrentGesture != GESTURE_NONE) {
                mMediaController.fadeOut(1000);
            }

            // Reset so the next touch is classified from scratch.
            mCurrentGesture = GESTURE_NONE;
        }

        if (action == MotionEvent.ACTION_MOVE && mMediaController.isShowing()) {
            mMediaController.show();
        }


        // While locked, scrolls and double taps are ignored.
        if (!mMediaController.isLocked()) {
            mGestureDetector.onTouchEvent(event);
        }

        return true;
    }



    private void attachVoiceControllerToActivity() {
        // Inflated with no parent. The controller attaches the layer with the centered layout
        // params built below.
        View rootView = LayoutInflater.from(mActivity).inflate(R.layout.gesture_widget_layer, null);

        mVoiceLightWidget = rootView.findViewById(R.id.voice_controller);
        mSeekWidget = rootView.findViewById(R.id.video_seek_controller);

        if (mMediaController != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mMediaController.addChildLayer(rootView,params);
        }
    }


    private void onVoiceChange(float distance, double stepLength) {
        mSeekWidget.setVisibility(View.GONE);
        // The step length is cut to an int before it reaches the widget.
        mVoiceLightWidget.onVoiceChange(distance, (int) stepLength);

    }

    private void onLightChange(float distance, double stepLength) {
        mSeekWidget.setVisibility(View.GONE);
        mVoiceLightWidget.onLightChange(distance, (int) stepLength, mActivity.getWindow());
    }


    private void onVideoTouchSeek(float distance, double stepLength) {
        mVoiceLightWidget.setVisibility(View.GONE);

        // The current position is read only on the first seek step of a drag.
        if (mDragPos == 0 && mCurrentGesture != GESTURE_PROGRESS) { //获取当前播放时间
            mDragPos = mPlayerController.getCurrentPosition();
        }


        if (mPlayerController.isPlaying()) {
            mPlayerController.pause();
            mNeedResume = true;
        }
        // 根据滑动显示 进度


        mCurrentGesture = GESTURE_PROGRESS;
        mCurrentDeltaScroll += distance;

        // The distance is the previous x minus the new x, so dragging left is positive and moves
        // the target back. For example, at 8 px per second, 20 px gives deltaPos 2; the 4 px left
        // over are dropped when the accumulator resets.
        if (Math.abs(mCurrentDeltaScroll) >= mScrolledPixPerVideoSecend) {
            int deltaPos = (int) (mCurrentDeltaScroll / mScrolledPixPerVideoSecend);
            mDragPos = mDragPos - deltaPos * Util.MS_FACTOR;
            // The target is clamped to the duration, and the total is only counted while the
            // target is still above 0.
            if (mDragPos > mPlayerController.getDuration()) {
                mDragPos = mPlayerController.getDuration();
            } else if (mDragPos > 0) {
                mDeltaAll += deltaPos;
            }

            // A drag before the start pins the target to 0.
            if (mDragPos < 0) {
                mDragPos = 0;
            }
            mCurrentDeltaScroll = 0;
        }



        // The widget is updated on every step, even one below a whole second.
        mSeekWidget.onSeek(mDragPos, mPlayerController.getDuration(), mDeltaAll);

    }


    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mPlayerController.isPlaying()) {
                mPlayerController.pause();
            } else {
                mPlayerController.start();
            }

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The detector can pass a null down event, and that step is ignored.
            if (e1 == null || e2 == null) {
                return false;
            }
            float downX = e1.getX();
            double x = Math.pow(distanceX, 2);
            double y = Math.pow(distanceY, 2);
            // The step length is the Euclidean length of this scroll step, used to classify it by
            // its vertical share.
            double stepLength = Math.sqrt(x + y);
            int screenWidth = UIHelper.getScreenWidth(mActivity);


            if (Math.abs(distanceY / stepLength) > RADIUS_SLOP) {
                // Once seeking has started, or the seek widget is showing, vertical steps are
                // ignored.
                if (mCurrentGesture == GESTURE_PROGRESS || mSeekWidget.isVisiable()) {
                    return super.onScroll(e1,e2,distanceX,distanceY);
                }
                // e1 is the down event, so the screen half is fixed for the whole drag.
                if (downX > (screenWidth / 2)) { //右边
                    mCurrentGesture = GESTURE_VOICE;

                    onVoiceChange(distanceY, stepLength);
                } else { // 左边
                    mCurrentGesture = GESTURE_LIGHT;
                    onLightChange(distanceY, stepLength);

                }
            } else { // 只允许横条
                // Horizontal steps are ignored during a volume or brightness drag, or while that
                // widget is showing.
                if (mCurrentGesture == GESTURE_VOICE || mCurrentGesture == GESTURE_LIGHT
                        || mVoiceLightWidget.isVisible()) { // 当前滑动为调节音量或屏幕亮度
                    return super.onScroll(e1, e2, distanceX, distanceY);
                }

                onVideoTouchSeek(distanceX, stepLength);
            }
            // Returns the base listener's result, so scroll steps are never reported as consumed.
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    };



}
