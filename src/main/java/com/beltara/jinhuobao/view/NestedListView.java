package com.beltara.jinhuobao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NestedListView extends ListView {
    /**
     * Instantiates a new nested list view.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public NestedListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Instantiates a new nested list view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public NestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new nested list view.
     *
     * @param context the context
     */
    public NestedListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /* 设置不滚动*/
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // AT_MOST with a very large bound lets the list measure every row, so it takes its full
        // content height and an enclosing scroll view does the scrolling. The shift by 2 keeps the
        // size clear of MeasureSpec's mode bits.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
