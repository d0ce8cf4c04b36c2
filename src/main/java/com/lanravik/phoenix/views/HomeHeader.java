/*
 * A home-screen toolbar holding a row of category tabs, a search button and an extra button whose
 * look and action depend on the selected tab. One OnHeaderListener receives search taps,
 * extra-button taps and tab changes. The extra button starts in history mode and changes mode only
 * through setSegmentIndex; a tap on a tab reports the change but leaves the extra button as it is.
 */
package com.lanravik.phoenix.views;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanravik.phoenix.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HomeHeader extends Toolbar {
    /**
     * Callbacks for the header's buttons and tabs; the int arguments are tab indices.
     */
    public interface OnHeaderListener {
        void onSearchBtnClicked();

        void onExtraBtnHistory();

        void onExtraBtnCategory(int index);

        void onSegmentChange(int index);
    }

    private static final Logger LOG = LoggerFactory.getLogger(HomeHeader.class);

    private OnHeaderListener mListener;
    private HomeSegment mSegment;
    private View mExtraBtn;

    public HomeHeader(@NonNull Context context) {
        this(context, null);
    }

    public HomeHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeHeader(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(getContext()).inflate(R.layout.item_home_header, this, true);

        initViews();
    }

    private void initViews() {
        mSegment = findViewById(R.id.segment);
        mExtraBtn = findViewById(R.id.btn_extra);
        // Start in history mode, matching the first tab, which HomeSegment checks by default.
        setExtraBtnType(0);
        findViewById(R.id.btn_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a tap does nothing until
                // setSegmentChangeListener has run.
                if(mListener != null) {
                    mListener.onSearchBtnClicked();
                }
            }
        });
    }

    public void setSegmentTags(int[] items) {
        mSegment.setTags(items);
    }

    /**
     * Besides storing the listener for the buttons, this forwards RadioGroup changes; checkedId
     * equals the tab index because HomeSegment gives each tab its position as its id.
     */
    public void setSegmentChangeListener(final OnHeaderListener listener) {
        mListener = listener;
        mSegment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                LOG.debug("checked id = " + checkedId);
                if(listener != null) {
                    listener.onSegmentChange(checkedId);
                }
            }
        });
    }

    public void setSegmentIndex(int index) {
        // When the index differs from the current tab, checking it fires the RadioGroup listener,
        // so onSegmentChange is also reported for this programmatic change.
        mSegment.setSelectedIndex(index);
        setExtraBtnType(index);
    }

    private void setExtraBtnType(int type) {
        ImageView iv = findViewById(R.id.iv_extra);
        TextView tv = findViewById(R.id.tv_extra);
        // Index 0 shows a plain history icon with no label; any other index shows the category
        // icon and label on a search-bar background, and passes that index to onExtraBtnCategory.
        if(type == 0) {
            mExtraBtn.setBackground(null);
            iv.setImageResource(R.drawable.icon_home_history);
            tv.setVisibility(View.GONE);
            mExtraBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null) {
                        mListener.onExtraBtnHistory();
                    }
                }
            });
        } else {
            mExtraBtn.setBackgroundResource(R.drawable.bg_search_bar);
            iv.setImageResource(R.drawable.icon_home_category);
            tv.setVisibility(View.VISIBLE);
            mExtraBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null) {
                        mListener.onExtraBtnCategory(type);
                    }
                }
            });
        }
    }
}
