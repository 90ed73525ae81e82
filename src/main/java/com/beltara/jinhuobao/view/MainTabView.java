/*
 * Lays the floor items out as equal-width tabs in one horizontal row, each an inflated icon and
 * label that opens its floor item when tapped.
 */
package com.beltara.jinhuobao.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.activity.HomeActivity;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.model.HomePageResult;

public class MainTabView extends LinearLayout {
    private HomeActivity activity;

    public MainTabView(Context context) {
        super(context);
        activity = (HomeActivity) context;
        setOrientation(HORIZONTAL);
        setBackgroundColor(activity.getResources().getColor(R.color.white));
    }

    public void setMainTab(HomePageResult.FloorInfo info) {
        // Weight sum equals the item count and each tab has weight 1 with width 0, so 4 items each
        // get a quarter of the row.
        setWeightSum(info.floor_items.size());
        for (final HomePageResult.FloorItem floorItem : info.floor_items) {
            View v = LayoutInflater.from(activity).inflate(R.layout.floor_item_main_tab, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
            v.setLayoutParams(lp);
            ImageView imgTab = (ImageView) v.findViewById(R.id.img_tab);
            AppUtils.loadBitmapWebp(activity, imgTab, floorItem.image);
            TextView txtTab = (TextView) v.findViewById(R.id.txt_tab);
            txtTab.setText(floorItem.title);
            addView(v);
            // Each listener captures its own floorItem, so a tab always opens the item it shows.
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onItemClick(floorItem);
                }
            });
        }
    }
}
