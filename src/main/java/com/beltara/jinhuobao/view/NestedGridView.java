package com.beltara.jinhuobao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class NestedGridView extends GridView {
    /**
     * Instantiates a new nested grid view.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public NestedGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Instantiates a new nested grid view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public NestedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new nested grid view.
     *
     * @param context the context
     */
    public NestedGridView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /* 设置不滚动*/
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // AT_MOST with a very large bound lets the grid measure every row, so it takes its full
        // content height and an enclosing scroll view does the scrolling. The shift by 2 keeps the
        // size clear of MeasureSpec's mode bits.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
