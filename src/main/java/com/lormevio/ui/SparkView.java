/*
 * Draws one filled, anti-aliased circle in the middle of the view. stop hides it with GONE, so it
 * also gives up its layout space.
 */
package com.lormevio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The success mark of the login progress: a green disc, shown until stop().
 */
public class SparkView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SparkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x662BB673);
    }

    public void stop() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side: a 100×60 view gets its centre at (50, 30) and a
        // radius of 30.
        canvas.drawCircle(getWidth() / 2F, getHeight() / 2F, Math.min(getWidth(), getHeight()) / 2F, paint);
    }
}
