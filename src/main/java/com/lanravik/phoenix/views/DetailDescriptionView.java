/*
 * Full description panel that inflates its layout, gives itself a fixed view id and fills labelled
 * rows from a ParseDetailInfo. Each row's text is a resource prefix plus the value, and a row
 * whose value is missing or empty is hidden. The close button hides the panel, while visible()
 * reports only whether it is attached to a parent.
 */
package com.lanravik.phoenix.views;

import android.content.Context;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravik.phoenix.R;
import com.lanravik.phoenix.data.ParseDetailInfo;
import com.lanravik.phoenix.utils.Util;

public class DetailDescriptionView extends LinearLayout {

    public DetailDescriptionView(Context context) {
        this(context, null);
    }

    public DetailDescriptionView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DetailDescriptionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_detail_description, this, true);
        // The fixed id lets the panel be found by R.id.v_description.
        setId(R.id.v_description);
    }

    public void setData(ParseDetailInfo data) {
        setTextForView(R.id.tv_name, data.name);
        setTextForView(R.id.tv_countries, appendInfo(R.string.countries, data.country));
        setTextForView(R.id.tv_genres, appendInfo(R.string.genres, data.genres));
        // A year of 0 counts as unknown and hides the row; any other value is turned into text
        // after the year prefix.
        setTextForView(R.id.tv_year, data.year == 0 ? null : appendInfo(R.string.year, data.year + ""));
        setTextForView(R.id.tv_directors, appendInfo(R.string.directors, data.directors));
        setTextForView(R.id.tv_actors, appendInfo(R.string.actors, data.actors));

        TextView description = findViewById(R.id.tv_description);
        // A null storyline shows the no-introduction text; an empty one is set as it is.
        description.setText(data.storyline == null ? getResources().getString(R.string.no_introduction) : data.storyline);
        findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideView();
            }
        });
    }

    public boolean visible() {
        // hideView keeps the panel attached, so this still returns true after the close button is
        // used.
        return getParent() != null;
    }

    public void hideView() {
        setVisibility(View.GONE);
    }

    private void setTextForView(int resId, String data) {
        TextView textView = findViewById(resId);
        if (TextUtils.isEmpty(data)) {
            textView.setVisibility(GONE);
        }
        else {
            textView.setVisibility(VISIBLE);
            textView.setText(data);
        }
    }
    /**
     * A null or empty array, or a null joined result, gives null, which setTextForView turns into
     * a hidden row.
     */
    private String appendInfo(int resourceId, String[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        String ret = Util.arrayToString(data, "/");
        String prefix = getResources().getString(resourceId);
        return ret == null ? null : prefix + ret;
    }

    private String appendInfo(int resourceId, String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        String prefix = getResources().getString(resourceId);
        return data == null ? null : prefix + data;
    }
}
