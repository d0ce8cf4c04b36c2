/*
 * A section header row showing an optional category icon, a title and an optional "more" button,
 * inflated from a layout and filled in through setData.
 */
package com.lanravik.phoenix.views;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravik.phoenix.R;

public class FeatureHeaderItem extends LinearLayout {
    private ImageView mIconView;
    private TextView mTitleView;
    private View mMoreBtn;

    /**
     * setData reads this table at index + 1, so the caller's index -1 maps to the first entry.
     */
    private static final int ICONS[] = {R.drawable.icon_hot, R.drawable.icon_film,
            R.drawable.icon_tv, R.drawable.icon_anime, R.drawable.icon_show};

    public FeatureHeaderItem(Context context) {
        this(context, null);
    }

    public FeatureHeaderItem(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeatureHeaderItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(getContext()).inflate(R.layout.item_feature_header, this, true);
        initViews();
    }

    private void initViews() {
        mIconView = findViewById(R.id.iv_icon);
        mTitleView = findViewById(R.id.tv_name);
        mMoreBtn = findViewById(R.id.btn_more);
    }

    public void setData(String title, OnClickListener listener) {
        // Passing ICONS.length puts index + 1 past the end of the table, so this overload always
        // hides the icon.
        setData(ICONS.length, title, listener);
    }

    public void setData(int index, String title, OnClickListener listener) {
        mTitleView.setText(title);
        // Example: index 2 shows ICONS[3]; index 4 gives 5, which is not below the table length of
        // 5, so the icon is hidden.
        if(index + 1 >= ICONS.length) {
            mIconView.setVisibility(GONE);
        } else {
            mIconView.setVisibility(VISIBLE);
            mIconView.setImageResource(ICONS[index + 1]);
        }

        // A null listener hides the button rather than leaving a button that does nothing.
        if(listener == null) {
            mMoreBtn.setVisibility(GONE);
        } else {
            mMoreBtn.setVisibility(VISIBLE);
            mMoreBtn.setOnClickListener(listener);
        }
    }
}
