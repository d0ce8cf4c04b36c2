/*
 * Poster cell showing an image loaded with Universal Image Loader, plus a caption and a title.
 * Each setItemData call blanks the image and cancels this view's pending load before starting a
 * new one, so the cell shows only the poster for its latest data.
 */
package com.lanravik.phoenix.views;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravik.phoenix.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class VideoPosterItem extends LinearLayout {

    private ImageView mPosterView;
    private TextView mPosterText;
    private TextView mTitleText;

    public VideoPosterItem(@NonNull Context context) {
        this(context, null);
    }

    public VideoPosterItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPosterItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.item_video_poster, this, true);
        initViews();
    }

    private void initViews(){
        mPosterView = findViewById(R.id.iv_poster);
        mPosterText = findViewById(R.id.tv_poster);
        mTitleText = findViewById(R.id.tv_title);
    }

    public void setItemData(String posterUrl, String posterTitle, String title) {
        // Blanked first so a reused cell shows no old poster while loading or when the new URL is
        // empty.
        mPosterView.setImageDrawable(null);
        // A load still pending for the cell's earlier data must not draw into it later.
        ImageLoader.getInstance().cancelDisplayTask(mPosterView);
        // A null or empty URL starts no load and leaves the image blank.
        if (!TextUtils.isEmpty(posterUrl)) {
            ImageAware imageAware = new ImageViewAware(mPosterView);
            ImageLoader.getInstance().displayImage(posterUrl, imageAware);
        }
        // The caption and title are set whether or not an image load was started.
        mPosterText.setText(posterTitle);
        mTitleText.setText(title);
    }
}
