/*
 * A ViewPager that can be frozen. While paging is off, it neither takes touches from its pages nor
 * handles them itself, so the children get every gesture. setPagingEnabled only flips the flag,
 * and page changes made from code still go through.
 */
package com.lanravik.phoenix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off, so the page stays put while a list is edited.
 */
public class RecordViewPager extends ViewPager {
    private boolean mPagingEnabled = true;

    public RecordViewPager(Context context) {
        this(context, null);
    }

    public RecordViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Because of the short-circuit, super is never asked while paging is off, so a swipe
        // cannot start.
        return mPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mPagingEnabled && super.onTouchEvent(ev);
    }
}
