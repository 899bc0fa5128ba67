package com.lormevio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lormevio.funds.R;
import com.lormevio.utils.DimenUtil;

/**
 * A text view that can draw a thin border line along its bottom edge.
 */
public class BorderTextVeiw extends TextView {
    private Paint borderPaint;

    public BorderTextVeiw(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** With border, the line is drawn in the given paint, else in the login border colour. */
    public void setParams(boolean border, Paint paint) {
        // A given paint is used as is, colour untouched; only a fresh one gets the border colour.
        Paint line = paint != null ? paint : new Paint();
        if (paint == null) {
            line.setColor(getContext().getColor(R.color.gjj_login_border));
        }
        borderPaint = border ? line : null;
        invalidate();
    }

    public void setPaddingLeft(int left, boolean inDip) {
        // With inDip the value goes through dip2px, e.g. 10dp at density 2 gives 20px.
        setPadding(inDip ? DimenUtil.dip2px(getContext(), left) : left, getPaddingTop(),
                getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (borderPaint != null) {
            // A 1px strip along the bottom, e.g. a 48px tall view fills from y 47 to 48.
            canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), borderPaint);
        }
    }
}
