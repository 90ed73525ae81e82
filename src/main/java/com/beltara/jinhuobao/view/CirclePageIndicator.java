/*
 * Measures itself from the pager's page count and draws from the pager's current item, so it keeps
 * no page state of its own. setViewPager moves the listener from any old pager to the new one and
 * asks for a new layout, because the width depends on the count; after that, each page selection
 * only redraws. With no pager or no adapter the count is 0, so the view measures to its padding
 * alone and draws nothing.
 */
package com.beltara.jinhuobao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A row of small circles, one per page of the ViewPager it is given, with the current page's
 * circle filled and the others hollow. It follows the pager's page changes.
 */
public class CirclePageIndicator extends View {

    private ViewPager viewPager;
    private final float radius;
    private final float gap;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Only a selection triggers a redraw; the filled circle does not move while a page is being
     * dragged.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A radius of 3 dp; at density 2 that is 6 px, which makes the gap 12 px and the stroke 2
        // px.
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        gap = radius * 2;
        fillPaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(radius / 3);
        strokePaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        // viewPager must not be null here, because the listener is added without a check.
        viewPager.addOnPageChangeListener(pageListener);
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Example: 5 pages with a 6 px radius and a 12 px gap give 60 + 48 = 108 px plus padding;
        // Math.max keeps the gap term at 0 when there are no pages.
        int width = (int) Math.ceil(count * radius * 2 + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float rowWidth = count * radius * 2 + (count - 1) * gap;
        // Centres the row in the view and starts x at the first circle's centre.
        float x = (getWidth() - rowWidth) / 2 + radius;
        float y = getHeight() / 2f;
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < count; i++) {
            // The hollow circle is shrunk by half the stroke width, so its outer edge lines up
            // with the filled circle's edge.
            canvas.drawCircle(x, y, i == current ? radius : radius - strokePaint.getStrokeWidth() / 2, i == current ? fillPaint : strokePaint);
            x += radius * 2 + gap;
        }
    }
}
