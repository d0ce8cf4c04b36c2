/*
 * Radio button styled as a filter chip: no radio circle, a selector background, 13sp text coloured
 * by checked state, and padding of 12 dip left and right and 9 dip top and bottom. A click always
 * checks it and never unchecks it.
 */
package com.lanravik.phoenix.views;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.view.View;

import com.lanravik.phoenix.R;
import com.lanravik.phoenix.utils.UIHelper;

public class CategoryFilterItem extends AppCompatRadioButton {
    public CategoryFilterItem(Context context) {
        this(context, null);
    }

    public CategoryFilterItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryFilterItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Without the button drawable only text and background remain, so the background selector
        // alone shows the checked state.
        setButtonDrawable(null);
        setBackground(getContext().getDrawable(R.drawable.category_filter_item_bg_selector));
        setTextSize(13);
        setTextColor(ContextCompat.getColorStateList(getContext(), R.color.item_text_checked_color));
        setGravity(4);
        int px12 = UIHelper.dip2px(getContext(), 12.0f);
        int px9 = UIHelper.dip2px(getContext(), 9.0f);
        setCompoundDrawablePadding(0);
        setPadding(px12, px9, px12, px9);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking a chip that is already checked leaves it checked.
                setChecked(true);
            }
        });
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
    }
}
