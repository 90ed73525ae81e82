/*
 * Renders a white floor as a vertical stack of blocks, one per floor item in order. Each block has
 * a title, a banner image 3/8 of the screen width tall, and a horizontal product list. Tapping the
 * image or the last list cell opens the floor item through HomeActivity.onItemClick; any other
 * cell opens the product dialog. setRowProducts later replaces one block's product list by index,
 * which lines up with floor_items because setHot adds one child per item in that order.
 */
package com.beltara.jinhuobao.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.activity.HomeActivity;
import com.beltara.jinhuobao.adapter.HomeProductAdapter;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.model.HomePageResult;

import java.util.ArrayList;

public class HotFloorView extends LinearLayout {
    private HomeActivity activity;
    /**
     * Holds one inflated block per floor item; a child's index equals its floor item's position.
     */
    private LinearLayout container;

    public HotFloorView(Context context) {
        super(context);
        activity = (HomeActivity) context;
        setBackgroundColor(activity.getResources().getColor(R.color.white));
        container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(container);
    }

    public void setHot(HomePageResult.FloorInfo info) {
        for (final HomePageResult.FloorItem floorItem : info.floor_items) {
            View v = LayoutInflater.from(activity).inflate(R.layout.floor_home_hot, null);
            TextView title = (TextView) v.findViewById(R.id.txt_title);
            ImageView imgHot = (ImageView) v.findViewById(R.id.img_hot);
            HorizontalListView listView = (HorizontalListView) v.findViewById(R.id.lst_h);
            // On a 1080px wide screen the image is 1080 * 3 / 8 = 405px tall.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.screenWidth * 3 / 8);
            imgHot.setLayoutParams(lp);
            // Each product row is a fixed 160dp tall.
            listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(activity, 160)));

            title.setText(floorItem.title);
            AppUtils.loadDrawableWebp(activity, imgHot, floorItem.image);
            imgHot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onItemClick(floorItem);
                }
            });
            // The same 4 is also passed to showProductDialog below.
            final HomeProductAdapter adapter = new HomeProductAdapter(activity, floorItem.products, 4);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The last adapter position is not opened as a product; it opens the whole
                    // floor item instead. Every earlier position opens the product dialog. The
                    // row's current adapter is read, since setRowProducts replaces it.
                    if (position < parent.getAdapter().getCount() - 1) {
                        activity.showProductDialog((HomePageResult.HomeProduct) parent.getAdapter().getItem(position), 4);
                    } else {
                        activity.onItemClick(floorItem);
                    }
                }
            });
            container.addView(v);
        }
    }

    /**
     * A rec_pos at or beyond the number of blocks is ignored.
     */
    public void setRowProducts(int rec_pos, ArrayList<HomePageResult.HomeProduct> products) {
        if (rec_pos < container.getChildCount()) {
            HorizontalListView listView = (HorizontalListView) container.getChildAt(rec_pos).findViewById(R.id.lst_h);
            // Only the adapter is replaced; the click listener set in setHot reads the new adapter
            // through its parent.
            listView.setAdapter(new HomeProductAdapter(activity, products, 4));
        }
    }
}
