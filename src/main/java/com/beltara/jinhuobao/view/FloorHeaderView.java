/*
 * Builds the fixed-height white header row of a floor: a decorative image, a 1dp grey divider, and
 * two LooperTextView tickers fed the sub_title and the title of each floor item. Tapping the title
 * ticker opens the floor item at the ticker's current index, so the title list must stay in the
 * same order and length as info.floor_items.
 */
package com.beltara.jinhuobao.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.activity.HomeActivity;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.model.HomePageResult;

import java.util.ArrayList;

public class FloorHeaderView extends LinearLayout {
    private LooperTextView titleLooper, subTitleLooper;
    private HomeActivity activity;
    private Resources resources;
    private int tipIndex = 0;
    private Handler handler = new Handler();
    private ArrayList<HomePageResult.FloorItem> floorItems = new ArrayList<>();
    private int currentTip = 0;


    public FloorHeaderView(Context context) {
        super(context);
        activity = (HomeActivity) context;
        resources = getResources();
        // Height comes from the activity_title_height dimension; width fills the parent.
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) activity.getResources().getDimension(R.dimen.activity_title_height)));
        setOrientation(HORIZONTAL);
        // 8dp of padding on every side, converted to pixels for the device.
        int padding = AppUtils.dpToPx(activity, 8);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(resources.getColor(R.color.white));
    }

    public void setHeaderLine(final HomePageResult.FloorInfo info) {
        ImageView iv = new ImageView(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Leaves 8dp between the image and the divider.
        layoutParams.rightMargin = AppUtils.dpToPx(activity, 8);
        iv.setLayoutParams(layoutParams);
        iv.setImageResource(R.drawable.headerlines);
        addView(iv);

        View line = new View(activity);
        line.setLayoutParams(new LayoutParams(AppUtils.dpToPx(activity, 1), LayoutParams.MATCH_PARENT));
        line.setBackgroundColor(resources.getColor(R.color.line_gray));
        addView(line);

        // The subtitle ticker gets red text on a rounded red background; the title ticker below
        // gets grey text and 0 for no background.
        subTitleLooper = new LooperTextView(activity, "#E62E46", R.drawable.rounded_corner_red_7);
        LayoutParams tipLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(activity, 26));
        tipLp.leftMargin = AppUtils.dpToPx(activity, 8);
        subTitleLooper.setLayoutParams(tipLp);

        titleLooper = new LooperTextView(activity, "#6f6f6f", 0);
        LayoutParams titleLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(activity, 26));
        titleLooper.setLayoutParams(titleLp);


        // Both lists are built in floor_items order, so index i in either refers to
        // floor_items.get(i).
        ArrayList<String> subTitles = new ArrayList<>();
        for (HomePageResult.FloorItem item : info.floor_items) subTitles.add(item.sub_title);
        ArrayList<String> titles = new ArrayList<>();
        for (HomePageResult.FloorItem item : info.floor_items) titles.add(item.title);
        subTitleLooper.setTipList(subTitles);
        titleLooper.setTipList(titles);
        // The subtitle ticker is added before the title, so it sits to its left in this horizontal
        // row.
        addView(subTitleLooper);
        addView(titleLooper);

        titleLooper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ticker's current index is used directly as an index into floor_items.
                int currentTip = titleLooper.getCurrentTip();
                activity.onItemClick(info.floor_items.get(currentTip));
            }
        });

    }

}
