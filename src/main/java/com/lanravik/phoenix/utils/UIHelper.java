/*
 * Stateless helpers for views and bitmaps: converting dp to pixels, finding an activity's content
 * frame, reading the screen width, and turning a bitmap into PNG bytes and back again.
 */
package com.lanravik.phoenix.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;

public class UIHelper {

    public static int dip2px(Context context, float dpValue) {
        // density is pixels per dp, so 10.4 dp at density 1.5 gives 15.6 + 0.5 = 16.1, which
        // truncates to 16; the added 0.5 rounds positive values to the nearest pixel instead of
        // down.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * The activity's content frame (android.R.id.content).
     */
    public static ViewGroup getRootView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * PNG bytes of the bitmap.
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument does not change the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Null for empty bytes.
     */
    public static Bitmap Bytes2Bitmap(byte[] b) {
        // Returns null at once, without calling the decoder.
        if (b == null || b.length == 0)
            return null;
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }
}
