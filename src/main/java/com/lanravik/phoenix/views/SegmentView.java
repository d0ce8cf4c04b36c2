/*
 * Horizontally scrolling strip of radio buttons built from a SegmentAdapter. setAdapter builds one
 * RadioGroup with a button per position and sets each button's id to its position. A change of
 * checked button is reported to the adapter with that position and its item. Touches report
 * scrolling start and stop to an optional SegmentListener. Views created without an adapter hold
 * no group until setAdapter runs, so getSelectedPos needs that call first.
 */
package com.lanravik.phoenix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanravik.phoenix.utils.UIHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SegmentView extends HorizontalScrollView {
    private static final Logger LOG = LoggerFactory.getLogger(SegmentView.class);

    /**
     * getRadioBtn is called once as a probe and once per position, and each button returned in the
     * loop is added to the group, so it must hand out a new button on every call.
     */
    public interface SegmentAdapter{
        int getMarginLeft();
        int getItemPadding();
        int getVerticalMargin();
        String getNameAtPosition(int pos);
        boolean getSelected(int position);
        Object getItem(int position);
        int getCount();
        RadioButton getRadioBtn();
        void onSegmentChanged(int pos, Object item);
    }

    public interface SegmentListener {
        void onSegmentScrolling(boolean scrolling);
    }

    private SegmentListener mListener;
    private SegmentAdapter mAdapter;
    private RadioGroup mRadioGroup;
    public SegmentView(Context context) {
        this(context, null, 0);
    }

    public SegmentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SegmentView(Context context,  SegmentAdapter adapter) {
        super(context);
        setAdapter(adapter);
    }

    public void setAdapter(SegmentAdapter adapter){
        this.mAdapter = adapter;
        initViews();
    }

    public void setListener(SegmentListener listener) {
        mListener = listener;
    }

    public SegmentAdapter getAdapter(){return mAdapter;}

    /**
     * Button ids equal positions, so the checked id is the selected position, or -1 when no button
     * is checked.
     */
    public int getSelectedPos() { return mRadioGroup.getCheckedRadioButtonId(); }

    private void initViews(){
        setHorizontalScrollBarEnabled(false);
        // The getRadioBtn result used for this check is discarded.
        if(mAdapter == null || mAdapter.getRadioBtn() == null){return;}
        // Clearing first lets a later setAdapter replace the old group, since a
        // HorizontalScrollView accepts only one child.
        removeAllViews();
        mRadioGroup = new RadioGroup(getContext());
        addView(mRadioGroup);
        mRadioGroup.setOrientation(RadioGroup.HORIZONTAL);
        for(int i = 0; i < mAdapter.getCount(); i++) {
            RadioButton radioButton = mAdapter.getRadioBtn();
            radioButton.setText(mAdapter.getNameAtPosition(i));
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Only the first button gets the adapter's left margin, and later ones use the item
            // padding as their left margin; all values are dp converted to pixels.
            int paddingLeft = i == 0 ? mAdapter.getMarginLeft() : mAdapter.getItemPadding();
            params.setMargins(UIHelper.dip2px(getContext(), paddingLeft), UIHelper.dip2px(getContext(), mAdapter.getVerticalMargin()), 0, UIHelper.dip2px(getContext(), mAdapter.getVerticalMargin()));
            mRadioGroup.addView(radioButton, params);
            radioButton.setId(i);
            // These initial checks happen before the group listener is set below, so building the
            // strip does not call onSegmentChanged.
            radioButton.setChecked(mAdapter.getSelected(i));
        }
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                LOG.debug("group = {}, check id = {}", group, checkedId);
                if(mAdapter != null) {
                    mAdapter.onSegmentChanged(checkedId, mAdapter.getItem(checkedId));
                }
            }
        });
    }

    public RadioButton getButtonAt(int position) {
        return findViewById(position);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Each DOWN and MOVE reports scrolling true, and UP or CANCEL reports false; the event
        // still goes to the scroll view so scrolling keeps working.
        if(ev.getAction() == MotionEvent.ACTION_MOVE || ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (mListener != null) {
                mListener.onSegmentScrolling(true);
            }
        }
        if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            if (mListener != null) {
                mListener.onSegmentScrolling(false);
            }
        }
        return super.onTouchEvent(ev);
    }
}
