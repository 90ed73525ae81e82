/*
 * Shows a paging image banner with dot indicators that advances itself and wraps around endlessly.
 * setUrls builds a padded slide list, with a copy of the last item in front and a copy of the
 * first at the end, and binds it to the visible pager. The page listener jumps from either copy to
 * its real slide without animation. A second ViewPager, which is never added to the layout, holds
 * only the real items and drives the CirclePageIndicator at index position minus one. The
 * autoScroll runnable reposts itself on the view's Handler every 3000ms until the view is
 * detached.
 */
package com.beltara.jinhuobao.view;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.activity.HomeActivity;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.model.HomePageResult;

import java.util.ArrayList;

public class BannerView extends LinearLayout {
    private HomeActivity activity;
    private ViewPager bannerPager;
    private CirclePageIndicator indicator;
    private ViewPager indicatorPager;
    /**
     * Bound to the visible pager; with n > 1 real items it holds n + 2 entries, the real ones at
     * indexes 1..n.
     */
    private ArrayList<HomePageResult.FloorItem> slides = new ArrayList<>();
    private Handler handler = new Handler();
    /**
     * Used to give each slide a fixed aspect ratio: a 1080px wide screen gives 1080 * 37 / 64 =
     * 624px (integer division).
     */
    private int screenWidth = 0;
    /**
     * Advances one slide every 3000ms and reposts itself, so once started it keeps running until
     * the view leaves the window. It stops advancing at the last slide; the page listener wraps
     * from there.
     */
    private Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            // With 3 real items, slides has 5 entries: from index 1 this moves to 2 and puts the
            // dot at 1; at index 4 (the copy of the first) it does not advance.
            int current = bannerPager.getCurrentItem();
            if (current < slides.size() - 1) {
                current = current + 1;
                bannerPager.setCurrentItem(current, true);
            }
            indicatorPager.setCurrentItem(current - 1);
            handler.postDelayed(this, 3000);
        }
    };


    public BannerView(Context context) {
        super(context);
        activity = (HomeActivity) context;
        View v = LayoutInflater.from(activity).inflate(R.layout.floor_viewpager, null);
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        addView(v);
        bannerPager = (ViewPager) findViewById(R.id.viewpager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator_circle);
        // indicatorPager is created only at the end of setUrls, so this listener and autoScroll
        // rely on setUrls having set it before they touch it.
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int position,
                    float positionOffset, int positionOffsetPixels) {
                // the first and last slides are copies; jump to the real ones for endless scrolling
                if (position == slides.size()-1) {
                    // With 5 padded entries, reaching index 4 (the copy of the first) jumps to
                    // index 1, the real first slide.
                    bannerPager.setCurrentItem(1, false);
                }
                else if(position == 0 && positionOffset<0.05){
                    // With 5 padded entries this is index 3, the real last slide.
                    bannerPager.setCurrentItem(slides.size()-2, false);
                }
                else indicatorPager.setCurrentItem(position - 1);
            }

            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}

        });
    }
    
    /**
     * A single item gets no copies and no auto-scroll; an empty list gives an adapter of count 0.
     */
    public void setUrls(ArrayList<HomePageResult.FloorItem> list) {
    	slides.addAll(list);
        if (list.size()>1){
        	slides.add(0, list.get(list.size()-1));
        	slides.add(list.get(0));
        }
        BannerAdapter bannerAdapter = new BannerAdapter(slides);
        bannerPager.setAdapter(bannerAdapter);
        if (list.size()>1){
        	bannerPager.setCurrentItem(1, true);
        	// Any queued run is removed before posting, so a repeated call does not leave two
        	// loops advancing the banner.
        	handler.removeCallbacks(autoScroll);
        	handler.postDelayed(autoScroll, 3000);
        }
        setCircle(list);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this the runnable keeps reposting after the view leaves the screen.
        handler.removeCallbacks(autoScroll);
    }

    /**
     * Gets the unpadded list, so the number of dots equals the number of real items.
     */
    private void setCircle(final ArrayList<HomePageResult.FloorItem> list) {
        indicatorPager = new ViewPager(activity);
        BannerAdapter adapter = new BannerAdapter(list);
        indicatorPager.setAdapter(adapter);
        indicator.setViewPager(indicatorPager);
    }

    class BannerAdapter extends PagerAdapter {
        private ArrayList<HomePageResult.FloorItem> items;

        public BannerAdapter(ArrayList<HomePageResult.FloorItem> items) {
            super();
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return items == null ? 0 : items.size();
        }

        public View createView(ViewGroup container, final int position) {
            ImageView productImg = new ImageView(activity);
            productImg.setScaleType(ImageView.ScaleType.FIT_XY);
            AppUtils.loadImageWebp(activity, productImg, items.get(position).image);
            // Copies in the padded list report the same item as the slide they duplicate.
            productImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onItemClick(items.get(position));
                }
            });
            container.addView(productImg, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth * 37 / 64));
            return productImg;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createView(container, position);
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Views are not reused: each page is built fresh in createView and removed here.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the ImageView itself, so identity is the match.
            return arg0==arg1;
        }
    }
}
