/*
 * Draws a battery outline with a nub on the right and a fill bar in proportion to mPower, red at
 * 15% or below. updatePower reads the last battery broadcast and redraws. The view does not
 * register for updates itself, so the owner must call updatePower whenever the level should
 * refresh.
 */
package com.lanravik.phoenix.widget;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A battery icon filled to the current charge level, read from the battery's sticky broadcast.
 */
public class BatteryView extends View {
    private static final int LOW_POWER = 15;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Percent from 0 to 100; shows full until the first updatePower.
     */
    private int mPower = 100;

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void updatePower() {
        // With a null receiver, this only returns the sticky intent and registers nothing, so
        // there is nothing to unregister.
        Intent battery = getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            if (level >= 0 && scale > 0) {
                // Level is scaled to a percentage, so level 45 of scale 50 gives 90; missing or
                // invalid extras keep the old value, and min caps readings above the scale.
                mPower = Math.min(100, level * 100 / scale);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // The line width is a tenth of the height but at least 1 px; a 40x20 view gets stroke 2,
        // head 4 and body 36.
        float stroke = Math.max(1f, height / 10);
        float head = width / 10;
        float body = width - head;
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        // The rectangle is inset by half the stroke so the whole line stays inside the view.
        canvas.drawRect(stroke / 2, stroke / 2, body - stroke / 2, height - stroke / 2, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(body, height / 4, width, height * 3 / 4, mPaint);
        mPaint.setColor(mPower <= LOW_POWER ? Color.RED : Color.WHITE);
        float inner = body - 3 * stroke;
        // The fill starts 1.5 strokes in, half a stroke inside the outline's inner edge. In the
        // example, inner is 36 - 6 = 30, so 90% ends at x = 3 + 27 = 30.
        canvas.drawRect(stroke * 1.5f, stroke * 1.5f, stroke * 1.5f + inner * mPower / 100, height - stroke * 1.5f, mPaint);
    }
}
