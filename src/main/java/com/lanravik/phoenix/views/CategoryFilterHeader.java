/*
 * Vertical header that stacks one SegmentView row per category filter, then a thin divider line.
 * Each row's adapter reads its options by row index from the shared mFilters list, so the list and
 * the rows must stay in step; setFilterChoices swaps the list and rebuilds every row. Choosing an
 * option sends that option's url to the OnFilterChangeListener, and horizontal scrolling of any
 * row is reported through the same listener.
 */
package com.lanravik.phoenix.views;

import android.content.Context;
import android.graphics.Color;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.lanravik.phoenix.R;
import com.lanravik.phoenix.data.CategoryFilter;
import com.lanravik.phoenix.data.CategoryFilterItemData;
import com.lanravik.phoenix.utils.UIHelper;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CategoryFilterHeader extends LinearLayout {
    private static final Logger LOG = LoggerFactory.getLogger(CategoryFilterHeader.class);

    private OnFilterChangeListener mListener;
    /**
     * Read live by every row adapter at call time; replacing it without rebuilding the rows would
     * make existing rows index into the new list.
     */
    List<CategoryFilter> mFilters;

    public CategoryFilterHeader(Context context, List<CategoryFilter> categoryFilters, OnFilterChangeListener listener) {
        // The chained constructors only set the colour and orientation; rows are built after the
        // list and listener are stored, because initFilter reads mFilters.
        this(context);

        mFilters = categoryFilters;
        mListener = listener;
        initFilter();
    }

    /**
     * Constructors without a list leave mFilters null, so setFilterChoices must supply a list
     * before any rows exist.
     */
    public CategoryFilterHeader(Context context) {
        this(context, null);
    }

    public CategoryFilterHeader(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryFilterHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setBackgroundColor(Color.WHITE);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setFilterChoices(List<CategoryFilter> filterChoices) {
        mFilters = filterChoices;
        // Old rows go first; otherwise the new rows and a second divider would be appended below
        // them.
        removeAllViews();
        initFilter();
    }

    private void initFilter() {
        // An empty list produces no rows, only the divider line.
        for (int i = 0; i < mFilters.size(); i++) {
            createSegment(i);
        }
        addLine();
    }

    /**
     * The adapter captures position, so each row keeps reading filter number position from
     * whatever list mFilters holds when it is asked.
     */
    private void createSegment(final int position) {
        LOG.debug("name = {}, filterChoice = {}", mFilters.get(position).name, mFilters.get(position).items);

        SegmentView segmentView = new SegmentView(getContext(), new SegmentView.SegmentAdapter() {
            @Override
            public int getCount() {
                return mFilters.get(position).items.size();
            }

            @Override
            public boolean getSelected(int index) {
                return mFilters.get(position).items.get(index).selected;
            }

            @Override
            public String getNameAtPosition(int index) {
                return mFilters.get(position).items.get(index).name;
            }

            @Override
            public Object getItem(int index) {
                LOG.debug("filter size = {}, i = {}, item size = {}, position = {}", mFilters.size(), position, mFilters.get(position).items.size(), index);
                return mFilters.get(position).items.get(index);
            }

            @Override
            public RadioButton getRadioBtn() {
                return new CategoryFilterItem(getContext());
            }

            @Override
            public int getItemPadding() {
                return 0;
            }

            @Override
            public int getMarginLeft() {
                return 8;
            }

            @Override
            public int getVerticalMargin() {
                return 4;
            }

            @Override
            public void onSegmentChanged(int index, Object data) {
                // Only CategoryFilterItemData options carry a url; any other data, or a null
                // listener, makes the selection do nothing here.
                if (mListener != null && data != null && data instanceof CategoryFilterItemData) {
                    mListener.filterChange(((CategoryFilterItemData) data).url);
                }
            }
        });
        segmentView.setListener(new SegmentView.SegmentListener() {
            @Override
            public void onSegmentScrolling(boolean scrolling) {
                if (mListener != null) {
                    mListener.onFilterScrolling(scrolling);
                }
            }
        });
        addView(segmentView);
    }

    private void addLine() {
        View view = new View(getContext());
        view.setBackgroundColor(getResources().getColor(R.color.line));
        // The divider spans the full width, is one dip tall and has 4 dip of space above it;
        // dip2px turns these into pixels for the screen density.
        LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT, UIHelper.dip2px(getContext(), 1));
        lps.setMargins(0, UIHelper.dip2px(getContext(), 4), 0, 0);
        addView(view, lps);
    }

    public interface OnFilterChangeListener {
        void filterChange(String url);
        void onFilterScrolling(boolean scrolling);
    }
}
