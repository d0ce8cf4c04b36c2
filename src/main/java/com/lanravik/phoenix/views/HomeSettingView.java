/*
 * A full-screen settings panel that builds a row of five tab items from three parallel tables of
 * icons, labels and view ids. Every item click goes to the single listener set by
 * setOnItemClickListener, which tells the items apart by the id taken from the id table. Tapping
 * the background hides the panel. setFavor and enableFavor restyle the favourite item in place.
 */
package com.lanravik.phoenix.views;

import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravik.phoenix.R;

public class HomeSettingView extends FrameLayout {

    /**
     * The three tables are read with the same index, so entry i of each describes the same item;
     * they must stay equal in length and order.
     */
    private static final int[] mSettingIconArray = {
            R.drawable.btn_setting_favor,
            R.drawable.tab_history,
            R.drawable.tab_setting,
            R.drawable.tab_refresh,
            R.drawable.tab_exit
    };

    private static final int[] mSettingTextArray = {
            R.string.setting_favor,
            R.string.setting_history,
            R.string.setting,
            R.string.setting_refresh,
            R.string.setting_exit
    };

    private static final int[] mSettingIdArray = {
            R.id.btn_more_favor,
            R.id.btn_more_history,
            R.id.btn_more_setting,
            R.id.btn_more_refresh,
            R.id.btn_more_exit
    };

    /**
     * Read at click time, so a listener set after construction still receives clicks; while it is
     * null, clicks do nothing.
     */
    public OnClickListener mOnClickListener;

    public HomeSettingView(Context context) {
        this(context, null);
    }

    public HomeSettingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeSettingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.view_settings, this, true);
        initViews();
    }

    public void setOnItemClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void clearWebViewCache() {
        return;
    }

    public void setFavor(boolean value) {
        // The favourite item is found by the id that getSettingItem assigned to it from the id
        // table.
        View settingView = findViewById(R.id.btn_more_favor);
        settingView.setSelected(value);
        TextView textView = settingView.findViewById(R.id.textview);
        textView.setText(value ? R.string.setting_favored : R.string.setting_favor);
    }

    public void enableFavor(boolean enabled) {
        View settingView = findViewById(R.id.btn_more_favor);
        // The icon is disabled along with the item, and the label colour is set by hand to match.
        settingView.findViewById(R.id.imageview).setEnabled(enabled);
        settingView.setEnabled(enabled);
        TextView textView = settingView.findViewById(R.id.textview);
        final int color = enabled ? getContext().getResources().getColor(R.color.normal_text_color) :
            getContext().getResources().getColor(R.color.disable_text_color);
        textView.setTextColor(color);
    }

    private void initViews() {
        LinearLayout settingItems = findViewById(R.id.ll_settings);
        // Every item is added with this one params object, so all five get the same size and
        // weight.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.weight = 1;
        for(int i = 0; i < mSettingIconArray.length; ++i) {
            View item = getSettingItem(i);
            settingItems.addView(item, lp);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item view itself is passed on, so its id identifies which setting was
                    // chosen.
                    if(mOnClickListener != null) {
                        mOnClickListener.onClick(v);
                    }
                }
            });
        }

        // Tapping the background hides the panel without notifying the listener.
        findViewById(R.id.ll_bg).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeSettingView.this.setVisibility(GONE);
            }
        });
    }

    private View getSettingItem(int index) {
        // Inflated with no parent, so the item's layout params come from initViews rather than
        // from the layout file's root.
        View settingView = LayoutInflater.from(getContext()).inflate(R.layout.item_tab, null);
        ImageView imageView = settingView.findViewById(R.id.imageview);
        imageView.setImageResource(mSettingIconArray[index]);
        TextView textView = settingView.findViewById(R.id.textview);
        textView.setText(mSettingTextArray[index]);
        settingView.setId(mSettingIdArray[index]);
        return settingView;
    }
}
