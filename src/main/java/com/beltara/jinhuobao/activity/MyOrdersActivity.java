/*
 * Shows the user's orders in four ViewPager tabs and lets rows cancel an order or open its detail
 * or evaluation screen. Each tab is filled by its own request 1018 with a status filter from "-1"
 * to "2". orderLists holds one list per tab. A reply appends to the list at index filter plus one,
 * then refreshPage hands it to that fragment if the page is near the visible one; onPageSelected
 * hands it over to a fragment that is not yet loaded. Tab labels and a sliding underline follow
 * the page through moveIndicator. A successful cancellation or a ChangeOrder broadcast calls
 * clearAndReload, which empties a tab's list and requests it again.
 */
package com.beltara.jinhuobao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.adapter.ProductPagerAdapter;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.coupon.MyOrdersFragment;
import com.beltara.jinhuobao.model.CancelOrderParams;
import com.beltara.jinhuobao.model.DefaultResult;
import com.beltara.jinhuobao.model.MyOrdersResult;
import com.beltara.jinhuobao.data.AppUtils;

import java.util.ArrayList;

public class MyOrdersActivity extends BaseActivity {
    // 顶部cursor
    private View lineSelected;

    private ViewPager viewPager;

    private TextView txtAll, txtWaitingSend, txtWaitingReceiving, txtComplete;

    // 屏幕宽度
    private int screenWidth;
    /**
     * Space in pixels that the underline leaves free inside each quarter of the screen, split
     * evenly on both sides.
     */
    private int itemMargin;

    private ProductPagerAdapter pagerAdapter;

    /**
     * Index i holds the orders of tab i; all four lists must exist before any reply arrives,
     * because replies index into this list.
     */
    private ArrayList<ArrayList<MyOrdersResult.MyOrder>> orderLists = new ArrayList();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_orders;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_my_orders;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.img_title_back).setVisibility(View.VISIBLE);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        txtAll = (TextView) findViewById(R.id.txt_all);
        txtAll.setSelected(true);
        txtAll.setOnClickListener(this);
        txtWaitingSend = (TextView) findViewById(R.id.txt_waiting_send);
        txtWaitingSend.setOnClickListener(this);
        txtWaitingReceiving = (TextView) findViewById(R.id.txt_waiting_receiving);
        txtWaitingReceiving.setOnClickListener(this);
        txtComplete = (TextView) findViewById(R.id.txt_complete);
        txtComplete.setOnClickListener(this);
        lineSelected = findViewById(R.id.line_selected);

        Display currentDisplay = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        currentDisplay.getSize(size);
        screenWidth = size.x;
        // Example: with screenWidth 1080, itemMargin is 1080 / 5 / 4 = 54, so the underline is
        // 1080 / 4 - 54 = 216 px wide and starts 27 px in, centred within the first 270 px
        // quarter.
        itemMargin = screenWidth / 5 / 4;

        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                screenWidth / 4 - itemMargin, AppUtils.dpToPx(this, 2.0f)
        );

        lineParams.leftMargin = itemMargin / 2;
        lineSelected.setLayoutParams(lineParams);

        // The adapter is built for 4 pages; its fragments list is indexed by page, and the null
        // checks below allow for entries that are not yet created.
        pagerAdapter = new ProductPagerAdapter(getSupportFragmentManager(), 4, this);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                MyOrdersFragment currentFragment = pagerAdapter.fragments.get(position);
                // A fragment that already reports loaded is not handed its list again here; 1018
                // replies reach it through refreshPage instead.
                if (currentFragment != null && !currentFragment.loaded) {
                    currentFragment.setOrders(orderLists.get(position));
                }
                moveIndicator(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        loadAllTabs();
    }

    private void loadAllTabs() {
        // The four empty lists are added before any request is sent, so every reply finds its
        // target list whatever order replies arrive in.
        for (int i = 0; i < 4; i++) {
            ArrayList<MyOrdersResult.MyOrder> orders = new ArrayList();
            orderLists.add(orders);
        }

        sendRequestWithParams(1018, "-1");
        sendRequestWithParams(1018, "0");
        sendRequestWithParams(1018, "1");
        sendRequestWithParams(1018, "2");
    }

    private void refreshPage(int requestPageIndex) {
        int currentPageIndex = viewPager.getCurrentItem();
        // Only the current page and its direct neighbours get the new list here; a page further
        // away picks up its list in onPageSelected while its fragment is not loaded.
        if (requestPageIndex == currentPageIndex || requestPageIndex == currentPageIndex - 1 ||
                requestPageIndex == currentPageIndex + 1) {
            MyOrdersFragment fragment = pagerAdapter.fragments.get(requestPageIndex);
            if (fragment != null) {
                fragment.setOrders(orderLists.get(requestPageIndex));
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.txt_all:
                // The underline moves at once on tap; onPageSelected calls moveIndicator again
                // once the page actually changes.
                moveIndicator(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.txt_waiting_send:
                moveIndicator(1);
                viewPager.setCurrentItem(1);
                break;
            case R.id.txt_waiting_receiving:
                moveIndicator(2);
                viewPager.setCurrentItem(2);
                break;
            case R.id.txt_complete:
                moveIndicator(3);
                viewPager.setCurrentItem(3);
                break;
        }
    }

    public void clearAndReload(final int pagerIndex) {
        switch (pagerIndex) {
            case 0: {
                // The list is cleared before the request because the 1018 reply appends with
                // addAll, so skipping the clear would duplicate orders. Indexes outside 0 to 3 do
                // nothing.
                orderLists.get(pagerIndex).clear();
                sendRequestWithParams(1018, "-1");
                break;
            }
            case 1: {
                orderLists.get(pagerIndex).clear();
                sendRequestWithParams(1018, "0");
                break;
            }
            case 2: {
                orderLists.get(pagerIndex).clear();
                sendRequestWithParams(1018, "1");
                break;
            }
            case 3: {
                orderLists.get(pagerIndex).clear();
                sendRequestWithParams(1018, "2");
                break;
            }
        }
    }

    private void moveIndicator(int index) {
        // Slides the underline one quarter of the screen per tab over 250 ms; with width 1080,
        // index 3 moves it 810 px. The labels are then set so only the one at index is selected.
        lineSelected.animate().translationX(screenWidth / 4f * index).setDuration(250);

        txtAll.setSelected(index == 0);
        txtWaitingSend.setSelected(index == 1);
        txtWaitingReceiving.setSelected(index == 2);
        txtComplete.setSelected(index == 3);
    }

    public void cancelOrder(String id, String reason) {
        // Builds a cancel request carrying the order code, the global auth token and the reason;
        // its outcome is handled under action 1019.
        CancelOrderParams cancelOrderParams = new CancelOrderParams();
        cancelOrderParams.code = id;
        cancelOrderParams.auth_token = AppConfig.authToken;
        cancelOrderParams.reason = reason;

        sendRequestWithParams(1019, cancelOrderParams);
    }

    /**
     * Routes to the evaluation screen with the order code appended.
     */
    public void openEvaluation(String orderCode) {
        ((cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router.getRoute("JHBActivity://evaluation/" + orderCode)).open();
    }

    /**
     * Routes to the order detail screen with the order code appended.
     */
    public void openOrderDetail(String orderCode) {
        ((cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router.getRoute("JHBActivity://order_detail/" + orderCode)).open();
    }

    @Override
    protected void onRequestSuccessWithParams(Object result, int action, Object params) {
        super.onRequestSuccessWithParams(result, action, params);

        switch (action) {
            case 1018: {
                MyOrdersResult ordersResult = (MyOrdersResult) result;
                if (ordersResult.status.equals("ok")) {
                    // Order status filters start at -1 ("all"), so the page index is status + 1
                    final int requestPageIndex = Integer.parseInt((String) params) + 1;

                    // Appends rather than replaces, which is why every reload path clears the
                    // tab's list first.
                    orderLists.get(requestPageIndex).addAll(ordersResult.data);

                    refreshPage(requestPageIndex);
                } else {
                    showShortToast(ordersResult.message);
                }
                break;
            }
            case 1019: {
                DefaultResult defaultResult = (DefaultResult) result;
                if (defaultResult.status.equals("ok")) {
                    CancelOrderParams cancelOrderParams = (CancelOrderParams) params;

                    // Only tab 1's list is searched for the cancelled code; if no order there
                    // matches, no toast appears and nothing is reloaded.
                    for (int i = 0; i < orderLists.get(1).size(); i++) {
                        if (cancelOrderParams.code.equals(orderLists.get(1).get(i).code)) {
                            // The toast is picked from the matched order's status_show as it stood
                            // before the reload; any other status text gets no toast.
                            if (orderLists.get(1).get(i).status_show.equals("已提交")) {
                                showShortToast("取消成功!");
                            } else if (orderLists.get(1).get(i).status_show.equals("待出库")) {
                                showShortToast("主人,进货宝小二正在处理,耐心等待哦");
                            }
                            // Tabs 0 and 1 are both reloaded, and the loop stops at the first
                            // matching order.
                            clearAndReload(0);
                            clearAndReload(1);
                            break;
                        }
                    }

                } else {
                    showShortToast(defaultResult.message);
                }
                break;
            }
        }
    }

    @Override
    protected void onRequestFailureWithParams(int action, Object params) {
        super.onRequestFailureWithParams(action, params);

        switch (action) {
            case 1018: {
                // A null params value stops the refresh on page 0; otherwise the filter maps to a
                // page as in the success path, so "0" gives page 1 and "2" gives page 3.
                if (params == null) {
                    pagerAdapter.fragments.get(0).stopRefresh();
                } else {
                    int pageIndex = Integer.parseInt((String) params) + 1;
                    if (pageIndex == 1) {
                        pagerAdapter.fragments.get(1).stopRefresh();
                    } else {
                        pagerAdapter.fragments.get(pageIndex).stopRefresh();
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered once here and unregistered in onDestroy, so it also hears
        // changes made while this screen is in the background.
        IntentFilter filter = new IntentFilter("android.intent.action.ChangeOrder");
        registerReceiver(changeOrderReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(changeOrderReceiver);
    }

    private BroadcastReceiver changeOrderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.ChangeOrder")) {
                // A missing type extra reads as 0 and reloads tabs 0 and 1; type 3 reloads tabs 0
                // and 3; other values are ignored.
                switch (intent.getIntExtra("type", 0)) {
                    case 0: {
                        clearAndReload(0);
                        clearAndReload(1);
                        break;
                    }
                    case 3: {
                        clearAndReload(0);
                        clearAndReload(3);
                        break;
                    }
                }
            }
        }
    };
}
