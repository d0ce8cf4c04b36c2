/*
 * A horizontally scrolling row of radio-style tabs: setTags fills a RadioGroup with one
 * HomeSegmentItem per string resource, and the group keeps a single tab checked. Listeners and
 * selection go straight to that group, and each tab's position doubles as its view id.
 */
package com.lanravik.phoenix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanravik.phoenix.utils.UIHelper;

public class HomeSegment extends HorizontalScrollView {

    private RadioGroup mItems;
    public HomeSegment(Context context) {
        this(context, null);
    }

    public HomeSegment(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeSegment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        mItems = new RadioGroup(getContext());
        mItems.setOrientation(LinearLayout.HORIZONTAL);
        addView(mItems);
    }

    public void setTags(int[] items) {
        for(int i = 0; i < items.length; ++i) {
            int name = items[i];
            HomeSegmentItem item = new HomeSegmentItem(getContext());
            item.setTitle(name);
            // The id is the position, which lets a checked-change listener treat checkedId as a
            // tab index.
            item.setId(i);
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            lp.gravity = Gravity.CENTER_VERTICAL;
            // The same 13dp margin on both sides gives 26dp between neighbouring tabs.
            int leftMargin = UIHelper.dip2px(getContext(), 13);
            lp.setMargins(leftMargin, 0, leftMargin, 0);
            mItems.addView(item, lp);
            // The first tab is checked after it has been added, so the group records it as
            // selected; a listener that is already attached is told about index 0.
            if(i == 0) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }
        }
    }

    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
        mItems.setOnCheckedChangeListener(listener);
    }

    public void setSelectedIndex(int index) {
        RadioButton button = (RadioButton) mItems.getChildAt(index);
        button.setChecked(true);
    }
}
