/*
 * Shrinks a TextView's text one pixel at a time, starting from its size at construction, until the
 * whole text measured on one line fits the width less the horizontal padding; each size change and
 * each text change refits it.
 */
package com.norneVio.BaiduUtils;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that makes its text smaller, from the size it started with, until the text
 * fits its width less its padding.
 */
public class AutoAdjustSizeTextView extends TextView {
    private final float maxTextSize;

    public AutoAdjustSizeTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText(w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth());
    }

    private void fitText(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0, so a text change then does nothing and the later size
        // change does the fitting.
        if (available <= 0) {
            return;
        }
        String text = getText().toString();
        // Measuring happens on a copy, so the view's own paint keeps its size until the final
        // setTextSize.
        Paint paint = new Paint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        while (size > 1 && paint.measureText(text) > available) {
            size--;
            paint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
