/*
 * Runs for every child at layout time: getItemOffsets turns the child's adapter position into a
 * grid index and column, then fills outRect. With a GridLayoutManager the column comes from the
 * span index; otherwise it falls back to index modulo spanCount. All values are fixed at
 * construction, so a change in column count needs a new decoration.
 */
package com.lanravik.phoenix.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing for a grid of spanCount columns: horizontalSpacing between columns,
 * verticalSpacing between rows and, with includeEdge, edgeSpacing at the left, right and top
 * edges. With hasHeader, position 0 is a header without spacing. Items spanning the whole row
 * (header, footer) get no spacing.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpanCount;
    private final int mHorizontalSpacing;
    private final int mVerticalSpacing;
    private final int mEdgeSpacing;
    private final boolean mIncludeEdge;
    private final boolean mHasHeader;

    public GridSpacingItemDecoration(int spanCount, int horizontalSpacing, int verticalSpacing, int edgeSpacing) {
        this(spanCount, horizontalSpacing, verticalSpacing, edgeSpacing, false, false);
    }

    public GridSpacingItemDecoration(int spanCount, int horizontalSpacing, int verticalSpacing, int edgeSpacing,
                                     boolean includeEdge, boolean hasHeader) {
        mSpanCount = spanCount;
        mHorizontalSpacing = horizontalSpacing;
        mVerticalSpacing = verticalSpacing;
        mEdgeSpacing = edgeSpacing;
        mIncludeEdge = includeEdge;
        mHasHeader = hasHeader;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With a header, the first grid item is index 0, so the first-row checks below count from
        // it.
        int index = mHasHeader ? position - 1 : position;
        // Java's % keeps the sign, so the header's index -1 gives a negative column, but that case
        // returns below.
        int column = index % mSpanCount;
        if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            if (mSpanCount > 1 && lp.getSpanSize() == mSpanCount) {
                // A full-width item is treated like the header; with one column every item spans
                // the row, so spanCount > 1 keeps single-column items spaced.
                index = -1;
            }
            // The span index is the real column even when earlier items spanned several columns,
            // which index % spanCount would get wrong.
            column = lp.getSpanIndex();
        }
        // NO_POSITION means the view has no adapter position at the moment.
        if (position == RecyclerView.NO_POSITION || index < 0) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        // Every column gets the same share of the row's spacing; the left offset grows from the
        // edge so that neighbouring right + left offsets add up to horizontalSpacing.
        int edge = mIncludeEdge ? mEdgeSpacing : 0;
        // With 3 columns, spacing 10 and edge 16: share = (32 + 20) / 3 = 17, so the lefts are 16,
        // 9 and 2 and the rights 1, 8 and 15. Neighbouring right + left offsets add up to 10, and
        // integer division leaves the right edge at 15.
        int share = (2 * edge + (mSpanCount - 1) * mHorizontalSpacing) / mSpanCount;
        outRect.left = edge + column * (mHorizontalSpacing - share);
        outRect.right = share - outRect.left;
        if (mIncludeEdge) {
            // The first row means the first spanCount indexes; with edges, only that row gets the
            // top edge, and every row, the last included, has verticalSpacing below it.
            outRect.top = index < mSpanCount ? edge : 0;
            outRect.bottom = mVerticalSpacing;
        } else {
            // Without edges, only rows after the first get space above, so there is none at the
            // top or bottom.
            outRect.top = index < mSpanCount ? 0 : mVerticalSpacing;
        }
    }
}
