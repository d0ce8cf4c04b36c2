/*
 * Search result row that loads the item's poster with Universal Image Loader and shows its remark,
 * its name and up to four description lines built from its description map. Each setItemData call
 * replaces the description lines left by the previous bind.
 */
package com.lanravik.phoenix.views;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravik.phoenix.R;
import com.lanravik.phoenix.data.SearchItemData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchItem extends LinearLayout {
    private static final Logger LOG = LoggerFactory.getLogger(SearchItem.class);
    private ImageView mPosterView;
    private TextView mEpisodeTV;
    private TextView mTitleTV;

    public SearchItem(@NonNull Context context) {
        this(context, null);
    }

    public SearchItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.item_search, this, true);
        initViews();
    }

    private void initViews() {
        mPosterView = findViewById(R.id.iv_poster);
        mEpisodeTV = findViewById(R.id.tv_poster);
        mTitleTV = findViewById(R.id.tv_title);
    }

    public void setItemData(SearchItemData itemData, String base) {
        // getPoster(base) is evaluated twice, once for this log and once for the load.
        LOG.debug("search post url = {}", itemData.getPoster(base));
        ImageAware imageAware = new ImageViewAware(mPosterView);
        ImageLoader.getInstance().displayImage(itemData.getPoster(base), imageAware);
        mEpisodeTV.setText(itemData.remark);
        mTitleTV.setText(itemData.name);
        initDescription(itemData.getDescriptionMap(getContext()));
    }

    private void initDescription(LinkedHashMap<String, String> descMap) {
        LinearLayout llDesc = findViewById(R.id.ll_description);
        // Cleared first so a rebound row does not keep lines from its earlier item.
        llDesc.removeAllViews();
        int i = 0;
        for (Map.Entry<String, String> entry : descMap.entrySet()) {
            TextView textView = new TextView(getContext());
            // Key and value are joined with no separator, so any label punctuation must already be
            // part of the key.
            textView.setText(entry.getKey() + entry.getValue());
            textView.setTextSize(12);
            // Text size is in sp, but these padding values are raw pixels.
            textView.setPadding(0, 5, 0, 5);
            textView.setTextColor(getResources().getColor(R.color.light_subtitle_text_color));
            textView.setSingleLine(true);
            llDesc.addView(textView);
            // i counts added views, and the loop stops once it passes 3, so at most four lines
            // appear. With six entries, the fourth raises i to 4 and breaks. Order follows the
            // map's insertion order.
            if (++i > 3) {
                break;
            }
        }
    }

}
