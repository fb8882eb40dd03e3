package com.norneVio.BaiduUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.ImageView;

/**
 * An ImageView that draws its image clipped to the largest circle that fits in it.
 */
public class RoundImageView extends ImageView {
    private final Path circle = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        circle.reset();
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restore();
    }
}
