/*
 * Detail header that inflates a layout with a title, a one-line summary, a description button and
 * a source row holding a SegmentView. setData fills the title and summary and routes the
 * description button to the listener kept by setOnClickListener. setSourceTitle labels the source
 * row, and the remaining methods hide parts of the layout or pass an adapter to the segment.
 */
package com.lanravik.phoenix.views;

import android.content.Context;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravik.phoenix.R;
import com.lanravik.phoenix.data.ParseDetailInfo;
import com.lanravik.phoenix.data.SourceData;
import com.lanravik.phoenix.utils.Util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DetailContentView extends LinearLayout {
    private static final Logger LOG = LoggerFactory.getLogger(DetailContentView.class);

    /**
     * Kept instead of attached to this view; only the description button calls it, so it must be
     * set before that button is clicked.
     */
    private View.OnClickListener mOnClickListener;
    private SegmentView mSourceSegment;

    public DetailContentView(Context context) {
        this(context, null);
    }

    public DetailContentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.view_detail_content, this, true);
        initView();
    }

    private void initView() {
        mSourceSegment = findViewById(R.id.sv_source);
    }

    public void setSegmentAdapter(SegmentView.SegmentAdapter segmentAdapter) {
        mSourceSegment.setAdapter(segmentAdapter);
    }

    public boolean hasSegmentAdapter() {
        return mSourceSegment != null && mSourceSegment.getAdapter() != null;
    }

    public void hideSource() {
        mSourceSegment.setVisibility(GONE);
    }

    /**
     * Overrides the View method, so a listener given to this view serves the description button
     * instead of the view itself.
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void setData(ParseDetailInfo data) {
        TextView title = findViewById(R.id.tv_title);
        title.setText(data.name);

        findViewById(R.id.btn_description).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickListener.onClick(v);
            }
        });
        // Each non-empty part is followed by one space: remark "HD", country "US" and an empty
        // genre string give "HD US ", and missing parts are skipped.
        TextView desc = findViewById(R.id.tv_description);
        // 标记 / 国家 / 类型
        String info = TextUtils.isEmpty(data.remark) ? "" : data.remark + " ";
        info += TextUtils.isEmpty(data.country) ? "" : data.country + " ";
        String genre = Util.arrayToString(data.genres, "/");
        info += TextUtils.isEmpty(genre) ? "" : genre + " ";

        // When every part is empty the summary row is hidden instead of shown blank.
        if (TextUtils.isEmpty(info)) {
            desc.setVisibility(GONE);
        }
        else {
            desc.setVisibility(VISIBLE);
            desc.setText(info);
        }
    }

    public void setSourceTitle(SourceData dataSource) {
        TextView tvSource = findViewById(R.id.tv_source);
        tvSource.setVisibility(VISIBLE);
        // Default label is the source prefix plus the no-source text; it stays when no source is
        // given or the source has neither a name nor items.
        String sourceStr = getContext().getResources().getString(R.string.video_source) + getContext().getResources().getString(R.string.no_video_source);
        if (dataSource == null) {
            LOG.debug("source play mode = {}", "no data source");
        }
        else {
            LOG.debug("source play mode = {}", dataSource.play_mode);
        }
        // A named source shows the prefix plus its name; an unnamed source that has items hides
        // the label entirely.
        if (dataSource != null && !TextUtils.isEmpty(dataSource.name)) {
            sourceStr = getContext().getResources().getString(R.string.video_source) + dataSource.name;
        }
        else if (dataSource != null && dataSource.items != null && dataSource.items.size() != 0) {
            tvSource.setVisibility(GONE);
        }
        tvSource.setText(sourceStr);
    }

    public void setNoSource() {
        findViewById(R.id.ll_source).setVisibility(GONE);
    }

    public void setNoEpisode() {
        findViewById(R.id.ll_episode).setVisibility(GONE);
    }
}
