/*
 * Radio button styled as a text tag. The radio circle is removed, the text uses a color state list
 * and the background is the tag drawable, with 12dp horizontal and 9dp vertical padding. A click
 * always leaves it checked, and setChecked only delegates to the superclass.
 */
package com.lanravik.phoenix.views;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.view.View;

import com.lanravik.phoenix.R;
import com.lanravik.phoenix.utils.UIHelper;

public class SourceItem extends AppCompatRadioButton {

    public SourceItem(@NonNull Context context) {
        this(context, null);
    }

    public SourceItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SourceItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // With no button drawable, the text color list and the background drawable are the only
        // signs of the checked state.
        setButtonDrawable(null);
        setTextColor(ContextCompat.getColorStateList(getContext(), R.color.item_text_checked_color));
        setTextSize(12);
        setBackground(getContext().getDrawable(R.drawable.tag_bg));
        setPadding(UIHelper.dip2px(getContext(), 12), UIHelper.dip2px(getContext(), 9),
                UIHelper.dip2px(getContext(), 12), UIHelper.dip2px(getContext(), 9));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setChecked(true);
            }
        });
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
    }
}
