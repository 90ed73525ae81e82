/*
 * Shows the user's coupons in three pager tabs whose positions 0, 1 and 2 double as the type sent
 * with request 1020 and as the index into couponLists. loadAllTabs resets the three lists and asks
 * for page 1 of every type. Each ok reply appends to its type's list and hands that list to the
 * tab's CouponListFragment when the pager holds it, while loadNextPage fetches later pages using
 * per-tab counters. An empty later page switches the fragment's scroll listener off and a first
 * page switches it on; the first ok reply also sets the header picture.
 */
package com.beltara.jinhuobao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.adapter.TabPagerAdapter;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.coupon.CouponListFragment;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.model.MyCouponsParams;
import com.beltara.jinhuobao.model.MyCouponsResult;

import java.util.ArrayList;

public class MyCouponsActivity extends BaseActivity {
    private TextView usefulTab;
    private TextView usedTab;
    private TextView invalidTab;
    private TextView exchangeButton;
    private View selectedLine;
    private int screenWidth;
    private int tabMargin;
    private ViewPager viewPager;
    /**
     * One list per tab, rebuilt by loadAllTabs; replies only append, so loadFirstPage clears a
     * list before asking for its page 1.
     */
    private ArrayList<ArrayList<MyCouponsResult.Coupon>> couponLists = new ArrayList<>();
    private TabPagerAdapter pagerAdapter;
    /**
     * Per-tab page counters: reset to 1 by loadFirstPage, advanced by loadNextPage before sending,
     * and stepped back by stepPageBack after a failed later page.
     */
    private int usefulPage = 1;
    private int usedPage = 1;
    private int invalidPage = 1;
    private ImageView headerImage;
    /**
     * Set by the first ok reply of any tab, so the header picture is fetched only once per
     * activity instance, even across onNewIntent reloads.
     */
    private boolean pictureLoaded = false;
    public long couponTime;
    /**
     * Keeps the "time" extra of "cart_coupon" broadcasts, or 0 when it is absent. Registered in
     * onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver couponReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cart_coupon")) {
                couponTime = intent.getLongExtra("time", 0);
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_coupons;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_my_coupons;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("cart_coupon");
        registerReceiver(couponReceiver, filter);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.img_title_back).setVisibility(View.VISIBLE);
        exchangeButton = (TextView) findViewById(R.id.txt_title_right);
        exchangeButton.setText("兑换");
        exchangeButton.setOnClickListener(this);
        exchangeButton.setVisibility(View.VISIBLE);
        headerImage = (ImageView) findViewById(R.id.img_header);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        usefulTab = (TextView) findViewById(R.id.txt_useful);
        usefulTab.setOnClickListener(this);
        usefulTab.setSelected(true);
        usedTab = (TextView) findViewById(R.id.txt_used);
        usedTab.setOnClickListener(this);
        invalidTab = (TextView) findViewById(R.id.txt_invalid);
        invalidTab.setOnClickListener(this);
        selectedLine = findViewById(R.id.line_selected);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        // A third of one tab's width: on a 1080-pixel screen each tab is 360 px and tabMargin is
        // 120, so the underline is 240 px wide and starts 60 px in, centred under the first tab.
        tabMargin = screenWidth / 3 / 3;
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(screenWidth / 3 - tabMargin, AppUtils.dpToPx(this, 2.0F));
        lineParams.leftMargin = tabMargin / 2;
        selectedLine.setLayoutParams(lineParams);
        // Three pages, matching the three tabs and the three lists; replies reach fragments by
        // index through pagerAdapter.fragments.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), 3, this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                CouponListFragment fragment = pagerAdapter.fragments.get(position);
                // refreshFragment skips tabs the pager does not hold, so a tab reached later may
                // not have its list yet; it gets the current list and its scroll listener here
                // when first shown.
                if (!fragment.hasLoaded) {
                    fragment.setCoupons(couponLists.get(position));
                    fragment.setScrollListenerEnabled(true);
                }
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Requested only after the adapter and listener are set, since the replies call into
        // pagerAdapter.fragments.
        loadAllTabs();
    }

    private void loadAllTabs() {
        // Rebuilds all three lists before the requests so each reply of this round lands in an
        // empty list.
        couponLists.clear();
        for (int i = 0; i < 3; i++) {
            ArrayList<MyCouponsResult.Coupon> couponList = new ArrayList<>();
            couponLists.add(couponList);
        }
        loadFirstPage(0);
        loadFirstPage(1);
        loadFirstPage(2);
    }

    // Only the current page and its neighbours are kept alive by the pager
    private void refreshFragment(int type) {
        CouponListFragment fragment;
        int position = viewPager.getCurrentItem();
        if (type == position || type == position - 1 || type == position + 1) {
            fragment = pagerAdapter.fragments.get(type);
            if (fragment != null) {
                fragment.setCoupons(couponLists.get(type));
            }
        }
    }

    /**
     * Called when a later page comes back empty, so scrolling that tab stops asking for more.
     */
    private void deactivateFragment(int type) {
        CouponListFragment fragment;
        int position = viewPager.getCurrentItem();
        if (type == position || type == position - 1 || type == position + 1) {
            fragment = pagerAdapter.fragments.get(type);
            fragment.setScrollListenerEnabled(false);
        }
    }

    /**
     * Called when a first page arrives, so a tab stopped at its end can load more again after a
     * reload.
     */
    private void activateFragment(int type) {
        CouponListFragment fragment;
        int position = viewPager.getCurrentItem();
        if (type == position || type == position - 1 || type == position + 1) {
            fragment = pagerAdapter.fragments.get(type);
            fragment.setScrollListenerEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.txt_useful:
                // The underline moves at once; when the page actually changes, onPageSelected
                // selects the same tab again.
                selectTab(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.txt_used:
                selectTab(1);
                viewPager.setCurrentItem(1);
                break;
            case R.id.txt_invalid:
                selectTab(2);
                viewPager.setCurrentItem(2);
                break;
            case R.id.txt_title_right:
                ((cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router.getRoute("JHBActivity://input?type=101")).open();
                break;
        }
    }

    /**
     * Resets the tab's counter to 1 and clears its list before asking for page 1; the params carry
     * type and page so the reply handler knows which list and page it answers.
     */
    public void loadFirstPage(int tabPosition) {
        MyCouponsParams couponParams;
        switch (tabPosition) {
            case 0:
                usefulPage = 1;
                couponLists.get(0).clear();
                couponParams = new MyCouponsParams();
                couponParams.type = 0;
                couponParams.page = usefulPage;
                sendRequestWithParams(1020, couponParams);
                break;
            case 1:
                usedPage = 1;
                couponLists.get(1).clear();
                couponParams = new MyCouponsParams();
                couponParams.type = 1;
                couponParams.page = usedPage;
                sendRequestWithParams(1020, couponParams);
                break;
            case 2:
                invalidPage = 1;
                couponLists.get(2).clear();
                couponParams = new MyCouponsParams();
                couponParams.type = 2;
                couponParams.page = invalidPage;
                sendRequestWithParams(1020, couponParams);
                break;
        }
    }

    /**
     * Asks for the page after the tab's counter; for example, usefulPage 2 sends page 3.
     */
    public void loadNextPage(int tabPosition) {
        MyCouponsParams couponParams;
        switch (tabPosition) {
            case 0:
                // The counter advances before the request is sent; a failed page steps it back.
                usefulPage++;
                couponParams = new MyCouponsParams();
                couponParams.type = 0;
                couponParams.page = usefulPage;
                sendRequestWithParams(1020, couponParams);
                break;
            case 1:
                usedPage++;
                couponParams = new MyCouponsParams();
                couponParams.type = 1;
                couponParams.page = usedPage;
                sendRequestWithParams(1020, couponParams);
                break;
            case 2:
                invalidPage++;
                couponParams = new MyCouponsParams();
                couponParams.type = 2;
                couponParams.page = invalidPage;
                sendRequestWithParams(1020, couponParams);
                break;
        }
    }

    private void selectTab(int position) {
        // Slides the underline by a third of the screen per position, for example 720 px for
        // position 2 on a 1080-pixel screen; leftMargin keeps it centred, and only the chosen tab
        // is marked selected.
        selectedLine.animate().translationX((screenWidth / 3.0f) * position).setDuration(250);
        usefulTab.setSelected(position == 0);
        usedTab.setSelected(position == 1);
        invalidTab.setSelected(position == 2);
    }

    @Override
    protected void onRequestSuccessWithParams(Object data, int apiType, Object params) {
        super.onRequestSuccessWithParams(data, apiType, params);
        switch (apiType) {
            case 1020:
                MyCouponsResult result = (MyCouponsResult) data;
                if (result.status.equals("ok")) {
                    // All three types share apiType 1020 and may answer in any order, so the
                    // request's own params say which list the reply belongs to.
                    int type = ((MyCouponsParams) params).type;
                    couponLists.get(type).addAll(result.data.coupons);
                    refreshFragment(type);
                    if (!pictureLoaded) {
                        showHeaderPicture(result.data.picture);
                    }
                    int page = ((MyCouponsParams) params).page;
                    // An empty later page marks the end; for example, page 3 with no coupons stops
                    // further loading, while page 1 re-enables loading even when it is empty.
                    if (page > 1 && result.data.coupons.size() <= 0) {
                        deactivateFragment(type);
                    } else if (page == 1) {
                        activateFragment(type);
                    }
                } else {
                    showShortToast(result.message);
                    // A non-ok reply is handled like a failed request: the counter steps back and
                    // the fragment's loading ends.
                    stepPageBack((MyCouponsParams) params);
                    pagerAdapter.fragments.get(((MyCouponsParams) params).type).finishLoading();
                }
                break;
        }
    }

    private void showHeaderPicture(MyCouponsResult.Picture picture) {
        pictureLoaded = true;
        // An empty or null URL hides the header instead of leaving an empty image.
        if (!TextUtils.isEmpty(picture.url)) {
            AppUtils.loadBitmapWebp(this, headerImage, picture.url);
        } else {
            headerImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRequestFailureWithParams(int apiType, Object params) {
        super.onRequestFailureWithParams(apiType, params);
        switch (apiType) {
            case 1020:
                // Same recovery as a non-ok reply: the fragment's loading ends and the page
                // counter steps back.
                MyCouponsParams couponParams = (MyCouponsParams) params;
                CouponListFragment fragment = pagerAdapter.fragments.get(couponParams.type);
                fragment.finishLoading();
                stepPageBack(couponParams);
                break;
        }
    }

    /**
     * Steps a tab's page counter back after its next page failed, so the next scroll asks for that
     * page again. A first-page load since then has already reset the counter.
     */
    private void stepPageBack(MyCouponsParams params) {
        switch (params.type) {
            case 0:
                // For example, usefulPage 3 and a failed page 3 leave 2, so the next loadNextPage
                // asks for page 3 again; if a reload has reset the counter to 1, 3 no longer
                // matches and nothing changes.
                if (params.page > 1 && usefulPage == params.page) {
                    usefulPage--;
                }
                break;
            case 1:
                if (params.page > 1 && usedPage == params.page) {
                    usedPage--;
                }
                break;
            case 2:
                if (params.page > 1 && invalidPage == params.page) {
                    invalidPage--;
                }
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent to the running screen reloads every tab from page 1.
        loadAllTabs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // asked only once the receiver is there, so the server's answer is not missed
        AppUtils.syncServerTime(this, "cart_coupon");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(couponReceiver);
    }
}
