/*
 * A RecyclerView that lays its items out in a grid whose column count is set from outside through
 * setSpanCount. Each call installs a fresh GridLayoutManager, where normal items take one column
 * and every other view type spans the whole row. A changed count also swaps the spacing decoration
 * so that it matches the new column count.
 */
package com.lanravik.phoenix.views;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;

import com.lanravik.phoenix.activities.base.PagedRecyclerViewAdapter;
import com.lanravik.phoenix.utils.UIHelper;
import com.lanravik.phoenix.widget.GridSpacingItemDecoration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DetailEpisodesView extends RecyclerView {
    private static final Logger LOG = LoggerFactory.getLogger(DetailEpisodesView.class);

    private int mSpanCount = 0;

    private GridSpacingItemDecoration mDecoration;

    public DetailEpisodesView(Context context) {
        this(context, null);
    }

    public DetailEpisodesView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailEpisodesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHasFixedSize(true);
    }

    public void setSpanCount(int spanCount) {
        // The decoration is rebuilt only when the count changes; since mSpanCount starts at 0, the
        // first call with a positive count always adds one.
        if (this.mSpanCount != spanCount) {
            this.mSpanCount = spanCount;
            // The old decoration is removed first so only one stays attached.
            if (mDecoration != null) {
                LOG.debug("remove decoration");
                removeItemDecoration(mDecoration);
            }
            mDecoration = new GridSpacingItemDecoration(mSpanCount,
                    UIHelper.dip2px(getContext(), 11),
                    UIHelper.dip2px(getContext(), 11), 15, true, true);
            addItemDecoration(mDecoration);
        }

        // A new layout manager is installed on every call, even when the count is unchanged.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), mSpanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // normal items take one column, all others span the full row
                return getAdapter().getItemViewType(position) == PagedRecyclerViewAdapter.TYPE_NORMAL ? 1 : mSpanCount;
            }
        });
        setLayoutManager(layoutManager);
    }
}
