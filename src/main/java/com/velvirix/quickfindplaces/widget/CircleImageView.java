/*
 * Each onDraw rebuilds one reused Path from the current size, clips the canvas to it around the
 * normal ImageView drawing, then restores the canvas, so resizing needs no extra handling.
 */
package com.velvirix.quickfindplaces.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image cut to the largest circle centred in the view.
 */
public class CircleImageView extends ImageView {

    private final Path clipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        clipPath.reset();
        // The radius is the smaller half-side: a 200 by 120 view gets radius 60, centred at (100,
        // 60).
        clipPath.addCircle(centerX, centerY, Math.min(centerX, centerY), Path.Direction.CW);

        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
