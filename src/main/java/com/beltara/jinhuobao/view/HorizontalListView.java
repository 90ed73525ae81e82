/*
 * Rebuilds all item views from the adapter on every setAdapter and data change, measures each at
 * its own width and lines them up left to right. Scrolling changes the view's scroll x, always
 * clamped between 0 and the last child's right edge minus the view's width. Every touch passes
 * through dispatchTouchEvent to one gesture detector before normal dispatch, so the detector sees
 * events that a child handles. The detector's dragging flag, set by the first mostly horizontal
 * move, is what onInterceptTouchEvent returns, and that takes the rest of the gesture from the
 * child. Drags move the scroll directly; flings and scrollToX run a Scroller that scrollStep
 * advances once per animation frame.
 */
package com.beltara.jinhuobao.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list that lays its adapter's views out in one row and scrolls sideways by drag or fling. A
 * tap on an item goes to the OnItemClickListener, unless a clickable view inside the item takes it. Every item view is built when the adapter is
 * set or its data changes; the lists shown here are short.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    /**
     * Reset on each down and set once the gesture becomes a horizontal drag; it decides
     * interception and whether a fling is taken.
     */
    private boolean dragging;

    /**
     * Reposts itself each frame while the Scroller runs; a new down or a scrollToX call
     * force-finishes the Scroller, which ends the loop at its next run.
     */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                postOnAnimation(this);
            }
        }
    };

    /**
     * Both a change and an invalidation rebuild every item view from scratch, so no old view
     * survives.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops any running fling, so a touch holds the row in place; dragging starts
                // false for every new gesture.
                scroller.forceFinished(true);
                dragging = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!dragging) {
                    // A mostly vertical drag is left to the parent.
                    if (e1 != null && Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
                        return false;
                    }
                    // From here on the drag is intercepted, so the item view under the finger gets a
                    // cancel instead of a click.
                    dragging = true;
                    // Keeps a parent that scrolls vertically from taking the rest of this gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // distanceX is the last position minus the new one, so a drag to the left is
                // positive and scrolls towards later items.
                scrollBy(Math.round(distanceX), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!dragging) {
                    // A fling with no horizontal drag before it is ignored, so a vertical swipe
                    // does not scroll the row.
                    return false;
                }
                // Velocity is negated because a leftward fling has a negative velocity but must
                // raise scroll x; the fling stops at 0 and at getMaxScrollX.
                scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, getMaxScrollX(), 0, 0);
                postOnAnimation(scrollStep);
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter loses the observer, so its later changes no longer rebuild this list.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // Goes back to the start, since the old scroll position means nothing for the new items.
        scrollTo(0, 0);
        fillViews();
    }

    private void fillViews() {
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // No convertView is passed, so each position gets a new view from the adapter.
                final View child = adapter.getView(i, null, this);
                final int position = i;
                // This replaces any click listener on the item's root view; clickable views inside
                // the item keep their own.
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position and child are fixed when the view is built, while the id is
                        // asked of the adapter at click time.
                        performItemClick(child, position, adapter.getItemId(position));
                    }
                });
                ViewGroup.LayoutParams params = child.getLayoutParams();
                // Items without layout params wrap their width and fill the height.
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // addViewInLayout adds the child without a layout request per child; the single
                // requestLayout below covers them all.
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        // No item is ever selected; setSelection only scrolls.
        return null;
    }

    /**
     * Scrolls so that the item at position starts at the left edge, as far as the row allows.
     */
    @Override
    public void setSelection(int position) {
        // Positions out of range are ignored; a position equals a child index because each item
        // adds exactly one child view.
        if (position >= 0 && position < getChildCount()) {
            scrollToX(getChildAt(position).getLeft());
        }
    }

    /**
     * Smoothly scrolls the row to x pixels from its start, kept within the row.
     */
    public void scrollToX(int x) {
        scroller.forceFinished(true);
        // Example: with 900 px of items, a 300 px wide view and no padding, the target is clamped
        // to 0..600, so scrollToX(800) ends at 600.
        int target = Math.max(0, Math.min(x, getMaxScrollX()));
        // startScroll takes a distance, so the target is turned into an offset from the current
        // scroll x.
        scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0);
        postOnAnimation(scrollStep);
    }

    private int getMaxScrollX() {
        int right = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight();
        // Zero when the items fit, so a short row never scrolls.
        return Math.max(0, right + getPaddingRight() - getWidth());
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll, including scrollBy from a drag and each Scroller step, goes through this
        // clamp, and y is always 0.
        super.scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees every event first, even ones a child consumes, so a drag is recognised
        // while a child holds the touch.
        gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * A drag is taken from the item views; a tap stays with them.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Later events of the gesture then go to this view's onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every event, so a gesture no child takes stays with this view from its down
        // onwards.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int availableHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int totalWidth = getPaddingLeft() + getPaddingRight();
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // A width left unspecified lets each child take its natural width, so the row may be
            // far wider than the view.
            int childWidthSpec = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec;
            if (params.height >= 0) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            } else {
                // A MATCH_PARENT child gets the exact height only when this view's height is
                // exact; otherwise, and for WRAP_CONTENT, the available height is only an upper
                // limit.
                childHeightSpec = MeasureSpec.makeMeasureSpec(availableHeight,
                        params.height == ViewGroup.LayoutParams.MATCH_PARENT && heightMode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            }
            child.measure(childWidthSpec, childHeightSpec);
            totalWidth += child.getMeasuredWidth();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // The width is the sum of child widths plus padding, resolved against the parent's spec;
        // under an exact width the row is cut off and scrolled instead.
        setMeasuredDimension(resolveSize(totalWidth, widthMeasureSpec),
                resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Re-clamps the scroll after layout, so a scroll past a new, shorter end is pulled back.
        scrollTo(getScrollX(), 0);
    }
}
