/*
 * Cycles through a list of strings by sliding two stacked TextViews vertically. One text slides up
 * and out while the other slides in from below, then the two swap roles. setTipList starts the
 * cycle. The end of each in-animation calls trySwitch, which starts the next switch, so the loop
 * keeps running on its own. tipIndex is the shared counter: its parity picks which view receives
 * the next text, and its value modulo the list size picks the text.
 */
package com.beltara.jinhuobao.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beltara.jinhuobao.data.AppUtils;

import java.util.List;

/**
 * 循环滚动显示提示列表的View
 */

public class LooperTextView extends FrameLayout {

    private TextView frontView;
    private TextView backView;

    /**
     * Advanced each time getNextTip returns a tip; it stays put while the list is null or empty.
     */
    private int tipIndex = 0;

    private Animation outAnimation;
    private Animation inAnimation;

    /**
     * trySwitch ignores switches that come within 1000 ms of the previous one.
     */
    private long lastSwitchTime;

    private Context viewContext;

    private int backgroundResId;

    /**
     * Parsed with Color.parseColor, for example "#333333"; a string it cannot parse makes it throw
     * IllegalArgumentException.
     */
    private String textColor;

    private List<String> tipList;

    /**
     * This path leaves textColor null and backgroundResId 0, so the tip views keep their default
     * colour and background.
     */
    public LooperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.viewContext = context;
        initViews();
        initAnimations();
    }

    public LooperTextView(Context context, String textColor, int backgroundId) {
        super(context);
        this.viewContext = context;
        this.textColor = textColor;
        this.backgroundResId = backgroundId;
        initViews();
        initAnimations();
    }

    private void initViews() {
        frontView = createTipView();
        backView = createTipView();
        // backView is added first, so frontView starts on top.
        addView(backView);
        addView(frontView);
    }

    private TextView createTipView() {
        TextView tipView = new TextView(viewContext);
        tipView.setPadding(AppUtils.dpToPx(viewContext, 5.0F), 0, AppUtils.dpToPx(viewContext, 5.0F), 0);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        lp.topMargin = AppUtils.dpToPx(viewContext, 2.0F);
        lp.bottomMargin = AppUtils.dpToPx(viewContext, 2.0F);
        tipView.setLayoutParams(lp);
        tipView.setCompoundDrawablePadding(10);
        tipView.setGravity(Gravity.CENTER_VERTICAL);
        tipView.setLines(1);
        tipView.setEllipsize(TextUtils.TruncateAt.END);
        // Inflated from a layout, the view has no colour of its own and keeps the default one.
        if (textColor != null) {
            tipView.setTextColor(Color.parseColor(textColor));
        }
        tipView.setTextSize(14);
        if (backgroundResId != 0) {
            tipView.setBackgroundResource(backgroundResId);
        }
        return tipView;
    }

    private void initAnimations() {
        // Offsets are fractions of each view's own height: the out animation ends 1.2 heights
        // above and the in animation starts 1.2 heights below.
        outAnimation = createTranslateAnimation(0, -1.2f);
        inAnimation = createTranslateAnimation(1.2f, 0);
        // Only the in-animation has a listener, so each cycle triggers the next switch once.
        inAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                trySwitch();
            }
        });
    }

    private Animation createTranslateAnimation(float fromY, float toY) {
        Animation translateAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY,
                Animation.RELATIVE_TO_SELF, toY);
        translateAnim.setDuration(500);
        // Each tip stays still for 3000 ms before its 500 ms slide, so one cycle takes about 3.5
        // s.
        translateAnim.setStartOffset(3000);
        translateAnim.setInterpolator(new DecelerateInterpolator());
        return translateAnim;
    }

    private void trySwitch() {
        long interval = System.currentTimeMillis() - lastSwitchTime;
        if (interval < 1000) {
            return;
        }
        lastSwitchTime = System.currentTimeMillis();

        switchViews();
    }

    private void switchViews() {
        // Trace after setTipList with three tips: front shows tip 0 and tipIndex becomes 1. The
        // odd index gives back tip 1 and slides it in while front slides out. The next even index
        // gives front tip 2. With an empty list, the texts stay unchanged while the animations
        // keep cycling.
        if (tipIndex % 2 == 0) {
            showNextTip(frontView);
            backView.startAnimation(outAnimation);
            frontView.startAnimation(inAnimation);
            bringChildToFront(backView);
        } else {
            showNextTip(backView);
            frontView.startAnimation(outAnimation);
            backView.startAnimation(inAnimation);
            bringChildToFront(frontView);
        }
    }

    private void showNextTip(TextView view) {
        String next = getNextTip();
        if (!TextUtils.isEmpty(next)) {
            view.setText(next);
        }
    }

    private String getNextTip() {
        if (isListEmpty(tipList)) {
            return null;
        }

        // Post-increment reads the old index. For example, with 3 tips and tipIndex 4, tip 1 is
        // returned and tipIndex becomes 5.
        return tipList.get(tipIndex++ % tipList.size());
    }

    public static boolean isListEmpty(List list) {
        return list == null || list.isEmpty();
    }

    /**
     * The list is kept by reference. The front view gets its text at once, and the first switch
     * starts straight away.
     */
    public void setTipList(List<String> tipList) {
        this.tipList = tipList;
        tipIndex = 0;
        showNextTip(frontView);
        switchViews();
    }

    /**
     * 返回提示下标对列表长度取余的结果
     *
     * @return the tip index, or -1 if the list is empty
     */
    public int getCurrentTip() {
        // getNextTip has already moved past the tip on screen, so this is the index of the next
        // tip to show. For example, with 3 tips just after setTipList it returns 2 while tip 1
        // slides in.
        if (isListEmpty(tipList)) {
            return -1;
        }

        return tipIndex % tipList.size();
    }
}
