/*
 * setViewPager attaches a page listener that records the selected page and redraws. onMeasure
 * sizes the view from the adapter's page count and the radius, and onDraw lays the dots out left
 * to right from a start point that centres the row. With no pager or no adapter the count is 0, so
 * nothing is drawn and the width is only the padding. setViewPager and setRadius both remeasure
 * and redraw, since either can change the size.
 */
package com.velvirix.quickfindplaces.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.velvirix.quickfindplaces.R;

/**
 * A row of dots, one per page of a ViewPager's adapter, centred in the view. The current page's
 * dot is filled and the others are outlined. Dots are radius * 3 apart, centre to centre.
 */
public class CirclePageIndicator extends View {

    private ViewPager viewPager;
    private int currentPage;
    private float radius;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context) {
        super(context);
        init();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // The default radius is 3 dp, so 9 px at density 3; the outline is 1 dp wide.
        radius = 3f * density;

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(getResources().getColor(R.color.colororange));

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(getResources().getColor(R.color.colorgrayline));
    }

    public void setViewPager(ViewPager pager) {
        // Detaching from the previous pager stops its page changes from moving this view's filled
        // dot.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(pageChangeListener);
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }

        // count dots of diameter 2r with gaps of r span (3 * count - 1) * r: 3 dots at r = 9 take
        // 72 px.
        float dotsWidth = (3 * count - 1) * radius;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // The first centre is the left padding plus half the spare width plus one radius: 72 px of
        // dots in 200 px of content start at 64 + 9 = 73 past the padding.
        float centerX = getPaddingLeft() + (contentWidth - dotsWidth) / 2f + radius;
        float centerY = getPaddingTop() + radius;
        // The outline is drawn inside the dot's radius so both kinds of dot are the same size.
        float strokeRadius = radius - strokePaint.getStrokeWidth() / 2f;

        for (int i = 0; i < count; i++) {
            if (i == currentPage) {
                canvas.drawCircle(centerX, centerY, radius, fillPaint);
            } else {
                canvas.drawCircle(centerX, centerY, strokeRadius, strokePaint);
            }
            centerX += 3 * radius;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Math.max keeps the width from going negative with no pages, where 3 * 0 - 1 would give
        // -1.
        int desiredWidth = getPaddingLeft() + getPaddingRight() + (int) Math.ceil(Math.max(0, 3 * count - 1) * radius);
        int desiredHeight = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * radius);
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            invalidate();
        }
    };
}
