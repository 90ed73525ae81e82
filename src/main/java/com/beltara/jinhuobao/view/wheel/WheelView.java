/*
 * Keeps the wheel's position as currentItem plus a pixel offset, scrollingOffset, and draws from
 * those two values alone. Drags and fling steps all go through scrollBy, which turns the offset
 * into whole item steps, clamps at both ends and reports index changes; justify then animates the
 * leftover offset back to 0. scrollStep drives both the fling and the settling animation with one
 * Scroller, and touching keeps the wheel from settling while a finger is still down. A new adapter
 * resets the offset but not currentItem.
 */
package com.beltara.jinhuobao.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.beltara.jinhuobao.view.wheel.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. The current item sits on the middle row between two lines, with
 * visibleItems rows shown in all. Dragging moves the items and the current item follows the row
 * nearest the middle; a fling keeps turning and slows down; on release the wheel settles on a
 * whole item. Every change of the current item is reported to the changing listeners.
 */
public class WheelView extends View {

    /**
     * Row height and text size are converted from dp and sp at each use, so they follow the
     * screen's density.
     */
    private static final int ITEM_HEIGHT_DP = 40;
    private static final int TEXT_SIZE_SP = 16;

    private ArrayWheelAdapter<?> viewAdapter;
    /**
     * onMeasure uses it for the height; onDraw draws visibleItems / 2 + 1 rows on each side, one
     * more than fits fully, so rows that are partly scrolled in at the edges are filled.
     */
    private int visibleItems = 5;
    private int currentItem = 0;
    /**
     * How far the items are moved down from rest, in pixels; kept within half an item, because
     * the current item changes as soon as another item is nearer the middle.
     */
    private int scrollingOffset = 0;
    /**
     * The Scroller's last y; scrollStep turns each new y into a delta, so it is reset to 0 before
     * each fling or settle, since both start at 0.
     */
    private int lastScrollY;
    /**
     * True between a down and its up or cancel; keeps a finished scroll from settling while a
     * finger still holds the wheel.
     */
    private boolean touching;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final TextPaint itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint currentPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            // While the Scroller runs, only the change since the last step is applied, because
            // scrollBy works in deltas.
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                int delta = y - lastScrollY;
                lastScrollY = y;
                // Reaching the first or last item stops the fling, and the next run then settles.
                if (!scrollBy(delta)) {
                    scroller.forceFinished(true);
                }
                postOnAnimation(this);
            } else if (!touching) {
                justify();
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, getResources().getDisplayMetrics());
        itemPaint.setTextSize(textSize);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        itemPaint.setColor(Color.parseColor("#9a9a9a"));
        currentPaint.setTextSize(textSize);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setColor(Color.parseColor("#333333"));
        currentPaint.setFakeBoldText(true);
        linePaint.setColor(Color.parseColor("#dddddd"));
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops a running fling or settle where it stands.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, so it is negated: moving the
                // finger down moves the items down.
                scrollBy(Math.round(-distanceY));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                lastScrollY = 0;
                // Starts at 0 with no y bounds; scrollBy and the ends of the list decide where it
                // stops, not the Scroller.
                scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
                postOnAnimation(scrollStep);
                return true;
            }
        });
    }

    public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
        this.viewAdapter = viewAdapter;
        // A running fling or settle on the old items is stopped.
        scroller.forceFinished(true);
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * An index outside the adapter's items is ignored. A change is reported to the listeners.
     */
    public void setCurrentItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return;
        }
        // The offset is dropped, so the new item sits exactly on the middle row with no animation.
        scrollingOffset = 0;
        changeCurrentItem(index);
        invalidate();
    }

    private void changeCurrentItem(int index) {
        // Same index: nothing changes and no listener is called.
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        // Iterates over a copy, so a listener may add listeners during the call without breaking
        // the loop.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private int getItemHeight() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP, getResources().getDisplayMetrics());
    }

    /**
     * Moves the items by dy pixels (down when positive, towards earlier items). Returns false when
     * the wheel stood at its first or last item and could not move that way.
     */
    private boolean scrollBy(int dy) {
        int count = getItemsCount();
        if (count == 0) {
            return false;
        }
        int itemHeight = getItemHeight();
        int offset = scrollingOffset + dy;
        // Example with 120 px items: an offset of 70 rounds to 1 step, the item before becomes
        // current and 70 - 120 = -50 is kept, so the items do not jump.
        int steps = Math.round((float) offset / itemHeight);
        int target = currentItem - steps;
        boolean moved = true;
        // Past the first item the offset is dropped, so the wheel cannot be pulled beyond its
        // ends; moved is false only when it was already there.
        if (target < 0) {
            target = 0;
            offset = 0;
            moved = currentItem != 0;
        } else if (target >= count) {
            target = count - 1;
            offset = 0;
            moved = currentItem != count - 1;
        } else {
            offset -= steps * itemHeight;
        }
        scrollingOffset = offset;
        changeCurrentItem(target);
        invalidate();
        return moved;
    }

    /**
     * Settles the wheel on the current item.
     */
    private void justify() {
        // Example: an offset of -50 starts a 200 ms scroll of +50, which scrollStep feeds to
        // scrollBy until the offset is 0.
        if (scrollingOffset != 0) {
            lastScrollY = 0;
            scroller.startScroll(0, 0, 0, -scrollingOffset, 200);
            postOnAnimation(scrollStep);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel still consumes touches, so they do not reach the views below.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
            if (getParent() != null) {
                // Keeps a scrolling parent from taking the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        // A fling is recognised when the detector handled the up and the Scroller it started is
        // still running; the end of the fling then settles the wheel instead.
        boolean flung = gestureDetector.onTouchEvent(event) && action == MotionEvent.ACTION_UP && !scroller.isFinished();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            if (!flung) {
                justify();
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is visibleItems rows plus padding; 5 rows of 40 dp at density 2 give 400 px.
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemHeight = getItemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float textWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // The two lines frame the middle row, one item height apart.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        int half = visibleItems / 2 + 1;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            CharSequence text = viewAdapter == null ? null : viewAdapter.getItemText(i);
            // Rows for which the adapter gives no text are left blank.
            if (text == null) {
                continue;
            }
            TextPaint paint = i == currentItem ? currentPaint : itemPaint;
            // Example with 120 px items: the item after the current one, at offset -50, is drawn
            // 70 px below the centre.
            float rowCenter = centerY + (i - currentItem) * itemHeight + scrollingOffset;
            // Centres the text box vertically on rowCenter using the font's ascent and descent.
            float baseline = rowCenter - (paint.descent() + paint.ascent()) / 2f;
            // Long items are cut with an ellipsis to the width inside the padding.
            CharSequence shown = TextUtils.ellipsize(text, paint, textWidth, TextUtils.TruncateAt.END);
            canvas.drawText(shown, 0, shown.length(), centerX, baseline, paint);
        }
    }
}
