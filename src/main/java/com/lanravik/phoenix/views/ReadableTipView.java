/*
 * A tip overlay that shows a line of text and removes itself from the screen on the first touch it
 * receives.
 */
package com.lanravik.phoenix.views;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanravik.phoenix.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadableTipView extends FrameLayout {
    private static final Logger LOG = LoggerFactory.getLogger(ReadableTipView.class);

    public ReadableTipView(@NonNull Context context) {
        this(context, null);
    }

    public ReadableTipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadableTipView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.view_reading_tip, this, true);
    }

    public void setText(String text) {
        ((TextView)findViewById(R.id.tv_tip)).setText(text);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch removes the tip; returning false leaves the event unconsumed, so the parent
        // can still send it to views underneath.
        removeFromParent();
        return false;
    }

    public void removeFromParent() {
        // Does nothing if the tip is already detached, so repeated touches are harmless.
        if(getParent() != null) {
            // Any running animation is stopped before the view leaves its parent.
            clearAnimation();
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
