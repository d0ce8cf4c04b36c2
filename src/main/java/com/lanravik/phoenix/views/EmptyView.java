/*
 * A frame that shows a spinner while loading, or a message with an optional retry button once
 * loading has failed or found nothing. updateViews picks the state and setOnRefreshListener
 * decides whether retry appears. The retry button only forwards its click to the listener, so the
 * owner must reload and call updateViews again.
 */
package com.lanravik.phoenix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanravik.phoenix.R;

/**
 * Stands in for a list or page that has nothing to show: loading (type 0), failed (type 1) or no
 * content (any other type). Failed and no content offer a retry when a refresh listener is set.
 */
public class EmptyView extends FrameLayout {
    public static final int TYPE_LOADING = 0;
    public static final int TYPE_FAILED = 1;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private View mLoading;
    private TextView mText;
    private View mRetryBtn;
    private OnRefreshListener mListener;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_empty, this, true);
        mLoading = findViewById(R.id.pb_loading);
        mText = findViewById(R.id.tv_empty);
        mRetryBtn = findViewById(R.id.btn_retry);
        // The listener is checked at click time, since it may be set or cleared after
        // construction.
        mRetryBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRefresh();
                }
            }
        });
        // Starts in the loading state, so retry stays hidden until the owner reports a result.
        updateViews(TYPE_LOADING);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
        // Spinner visibility stands for the current state here, so a listener set while loading
        // keeps retry hidden, and clearing the listener hides retry in any state.
        mRetryBtn.setVisibility(mListener != null && mLoading.getVisibility() != VISIBLE ? VISIBLE : GONE);
    }

    public void updateViews(int type) {
        boolean loading = type == TYPE_LOADING;
        mLoading.setVisibility(loading ? VISIBLE : GONE);
        mText.setVisibility(loading ? GONE : VISIBLE);
        // The text is set even while loading, when it is hidden; every type other than 1, loading
        // included, picks the no-content text.
        mText.setText(type == TYPE_FAILED ? R.string.load_failed : R.string.no_content);
        mRetryBtn.setVisibility(!loading && mListener != null ? VISIBLE : GONE);
    }
}
