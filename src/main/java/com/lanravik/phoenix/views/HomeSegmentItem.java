/*
 * A radio button styled as a text tab: it has no radio circle, 16sp text coloured by checked
 * state, and bold text while checked.
 */
package com.lanravik.phoenix.views;

import android.content.Context;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.view.View;

import com.lanravik.phoenix.R;

public class HomeSegmentItem extends AppCompatRadioButton {
    public HomeSegmentItem(Context context) {
        this(context, null);
    }

    public HomeSegmentItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeSegmentItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    private void initViews() {
        setButtonDrawable(null);
        setTextSize(16);
        setTextColor(ContextCompat.getColorStateList(getContext(), R.color.item_text_checked_color));
        // A tap always checks the tab, so a selected tab stays checked when tapped again.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeSegmentItem.this.setChecked(true);
            }
        });
    }

    /**
     * name is a string resource id, resolved by setText(int).
     */
    public void setTitle(int name) {
        setText(name);
    }

    /**
     * Overridden so that when the RadioGroup unchecks this tab, the bold text is cleared as well.
     */
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if(checked) {
            getPaint().setFakeBoldText(true);
        } else {
            getPaint().setFakeBoldText(false);
        }
    }
}
