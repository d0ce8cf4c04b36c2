/*
 * Address bar for the page being viewed, showing a shortened host, a reader-mode button, a refresh
 * button that becomes a cancel button while loading, and a progress bar. mReadable tracks whether
 * reader mode is available, and mReading whether it is shown as active. Reader clicks toggle
 * reading only when readable, and turning readability off ends reading first. Clicks on the text,
 * the reader button and the refresh button go to an OnURLHeaderListener.
 */
package com.lanravik.phoenix.views;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanravik.phoenix.R;
import com.lanravik.phoenix.misc.Constants;
import com.lanravik.phoenix.utils.Util;

import java.net.MalformedURLException;
import java.net.URL;

public class URLHeader extends ConstraintLayout {

    private ImageView mReaderButton;
    private ImageView mRefreshButton;
    private TextView mDisplayText;
    private OnURLHeaderListener mListener;
    private ProgressBar mProgress;
    private boolean mReadable;
    private boolean mReading;

    public interface OnURLHeaderListener {
        void onReaderClicked();
        void onSearchClicked();
        void onRefreshClicked();
        void onCancelLoading();
    }

    public URLHeader(Context context) {
        this(context, null);
    }

    public URLHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public URLHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.item_url_header, this, true);
        initViews();
    }

    public void setListener(OnURLHeaderListener listener) {
        mListener = listener;
    }

    public void setDisplayText(String text) {
        if (text.equals(Constants.HOME_PAGE)) {
            text = getContext().getString(R.string.feature);
        } else {
            if (Util.isWebUrl(text)) {
                try {
                    URL httpUrl = new URL(text);
                    String host = httpUrl.getHost();
                    if (host.startsWith("www.")) {
                        host = host.substring(4);
                    } else if (host.startsWith("m.")){
                        host = host.substring(2);
                    }
                    text = host;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

            }
        }
        mDisplayText.setText(text);
    }

    private void initViews() {
        mReaderButton = findViewById(R.id.btn_read);
        mRefreshButton = findViewById(R.id.btn_refresh);
        mDisplayText = findViewById(R.id.tv_edit_text);
        mProgress = findViewById(R.id.progress);

        mReaderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mReadable) {
                    // Reading is flipped before the listener is told.
                    setReading(!mReading);
                    if (mListener != null) {
                        mListener.onReaderClicked();
                    }
                }
            }
        });

        mDisplayText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    mListener.onSearchClicked();
                }
            }
        });

        mRefreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    mListener.onRefreshClicked();
                }
            }
        });
        // Starts unreadable, with the reader button disabled and the divider gone.
        setReadableUI(false);
    }

    public void setReadable(boolean readable) {
        if(readable != mReadable) {
            // The order matters: setReading(false) makes the divider VISIBLE, and setReadableUI
            // then sets it to GONE for the unreadable state.
            if (mReading && !readable) {
                setReading(false);
            }
            setReadableUI(readable);
        }
    }

    public boolean getReadable(){return mReadable;}

    /**
     * Does nothing when unchanged. Reading selects the reader button, gives it a dark background
     * and makes the divider INVISIBLE so the layout keeps its space.
     */
    public void setReading(boolean reading) {
        if(reading != mReading) {
            mReaderButton.setSelected(reading);
            mReaderButton.setBackground(reading ? getResources().getDrawable(R.drawable.bg_left_radius_color_dark_gray) : null);
            findViewById(R.id.v_line).setVisibility(reading ? INVISIBLE : VISIBLE);
            mReading = reading;
        }
    }

    public void setLoadingProgress(int progress){
        // 100 means done. The visibility checks make the icon and handler swap only on
        // transitions: progress 10 then 50 swaps to cancel once, and 100 swaps back to refresh.
        if(progress == 100) {
            if (mProgress.getVisibility() == VISIBLE) {
                mProgress.setVisibility(GONE);
                mRefreshButton.setImageResource(R.drawable.icon_refresh);
                mRefreshButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onRefreshClicked();
                        }
                    }
                });
            }
        }
        if(progress != 100) {
            if (mProgress.getVisibility() == GONE) {
                mProgress.setVisibility(VISIBLE);
                mRefreshButton.setImageResource(R.drawable.icon_cancel);
                mRefreshButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onCancelLoading();
                            // Restores the refresh state right away; this runs only when a
                            // listener is set.
                            setLoadingProgress(100);
                        }
                    }
                });
            }
        }
        // The bar's value is updated on every call, including 100.
        mProgress.setProgress(progress);
    }

    private void setReadableUI(boolean readable) {
        mReaderButton.setEnabled(readable);
        findViewById(R.id.v_line).setVisibility(readable ? VISIBLE : GONE);
        // mReadable is stored here, so the comparison in setReadable sees the last applied state.
        mReadable = readable;
    }
}
