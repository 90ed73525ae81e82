package com.beltara.jinhuobao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.beltara.jinhuobao.data.ScrollListener;

/**
 * ScrollView that reports every scroll offset change to one optional listener.
 */
public class ObservableScrollView extends ScrollView {

    /**
     * Holds at most one listener. A later set replaces it, and null turns forwarding off.
     */
    private ScrollListener scrollListener = null;

    /**
     * Instantiates a new observable scroll view.
     *
     * @param context the context
     */
    public ObservableScrollView(Context context) {
        super(context);
    }

    /**
     * Instantiates a new observable scroll view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Instantiates a new observable scroll view.
     *
     * @param context  the context
     * @param attrs    the attrs
     * @param defStyle the def style
     */
    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the scroll view listener.
     *
     * @param scrollListener the new scroll view listener
     */
    public void setScrollViewListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollListener != null) {
            // Called after the base class handling, with the new and the previous offsets.
            scrollListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

}
