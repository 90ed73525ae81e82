/*
 * Drives a home screen that fetches a list of floors from the server and rebuilds a vertical
 * layout of floor views from it, with a title bar that fades in as the banner scrolls out of view.
 * Requests are sent through sendRequest and sendRequestWithParams with a numeric code, and replies
 * arrive in onRequestSuccess, onRequestFailure or onRequestSuccessWithParams, which switch on the
 * same codes: 1031 home page, 1054 popups, 1057 more guessed products, 1007 and 1008 cart changes,
 * 1035 activity details. The home page is reloaded on each resume, on pull-to-refresh and on area
 * or cart broadcasts. Paging state in guessPage and guessLoading is shared between the scroll
 * callback that sends page requests and the reply handlers that advance or roll it back. Links
 * from floor items and popups go through openLink, which routes by URL pattern.
 */
package com.beltara.jinhuobao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.TabMainActivity;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.data.ScrollListener;
import com.beltara.jinhuobao.model.ActivitiesResult;
import com.beltara.jinhuobao.model.AddToCartParams;
import com.beltara.jinhuobao.model.GuessMoreParams;
import com.beltara.jinhuobao.model.GuessMoreResult;
import com.beltara.jinhuobao.model.HomePageResult;
import com.beltara.jinhuobao.model.PopupResult;
import com.beltara.jinhuobao.model.UpdateNumParams;
import com.beltara.jinhuobao.model.UpdateNumResult;
import com.beltara.jinhuobao.view.ObservableScrollView;
import com.beltara.jinhuobao.view.Refreshable;
import com.beltara.jinhuobao.view.ImageDialog;
import com.beltara.jinhuobao.view.CouponDialog;
import com.beltara.jinhuobao.view.ProductDetailDialog;
import com.beltara.jinhuobao.view.HomeSeckillFloor;
import com.beltara.jinhuobao.view.HomeGridFloor;
import com.beltara.jinhuobao.view.GuessFloor;
import com.beltara.jinhuobao.view.FloorHeaderView;
import com.beltara.jinhuobao.view.HotFloorView;
import com.beltara.jinhuobao.view.MainTabView;
import com.beltara.jinhuobao.view.BannerView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * Implements ScrollListener so that it can be set as the scroll view's listener once the banner
 * height is known. onScrollChanged then drives both the title fade and the bottom-of-page paging.
 */
public class HomeActivity extends BaseActivity implements ScrollListener {
    private ObservableScrollView scrollView;
    private ImageView scanImage, searchImage;
    /**
     * Scroll distance in pixels over which the title bar goes from transparent to opaque. It is
     * the measured banner height, or 0 when the current floors have no banner.
     */
    private int headerHeight;
    private View titleLayout, searchLayout, messageLayout;
    private TextView searchText, areaText;
    private LinearLayout mainLayout;
    private BannerView bannerView;
    private MainTabView mainTabView;
    private FloorHeaderView headerLineView;
    private HomeSeckillFloor secondKillView;
    private HomeGridFloor gridFloorView;
    private HotFloorView hotView;
    private GuessFloor guessView;

    private PtrClassicFrameLayout refreshLayout;

    private TextView messageCountText, couponTipsText;

    private ProductDetailDialog productDialog;

    private CouponDialog couponDialog;

    private ImageDialog popupDialog;

    /**
     * Display width in pixels, read once in initViews from the default display.
     */
    public int screenWidth;

    /**
     * Once set, the expiring-coupon tip stays hidden for the rest of this activity's life, even
     * across later home page loads.
     */
    private boolean couponTipsShown = false;

    /**
     * Gate that keeps more than one paging request (1057) from being in flight at a time. It is
     * flipped when a request is sent and flipped back when that request succeeds or fails.
     */
    private boolean guessLoading = false;
    /**
     * Set to 1 after every home page load, raised before each paging request and lowered again
     * when that request fails. 0 means no further pages, and bottom-of-scroll paging stops until
     * the next home page load.
     */
    private int guessPage = 1;

    /**
     * The floor models from the last home page load that had a non-null list. updateProductCart
     * edits cart counts inside these objects directly.
     */
    private ArrayList<HomePageResult.FloorInfo> floors;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_home;
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected void initViews() {
        // Views are looked up and given click listeners here. onClick then dispatches on their
        // ids.
        scrollView = (ObservableScrollView) findViewById(R.id.scrollview);
        scanImage = (ImageView) findViewById(R.id.img_scan);
        scanImage.setOnClickListener(this);
        messageLayout = findViewById(R.id.ly_message);
        messageLayout.setOnClickListener(this);
        titleLayout = findViewById(R.id.ly_title);
        // The title starts fully transparent (alpha 0) over the banner. The same red, 230/46/70,
        // is reused by onScrollChanged with a rising alpha.
        titleLayout.setBackgroundColor(Color.argb(0, 230, 46, 70));
        areaText = (TextView) findViewById(R.id.txt_area);
        areaText.setText(AppConfig.countyName);
        areaText.setOnClickListener(this);
        searchText = (TextView) findViewById(R.id.txt_search);
        searchText.setTextColor(getResources().getColor(R.color.white));
        searchImage = (ImageView) findViewById(R.id.img_search);
        searchImage.setBackgroundResource(R.drawable.search_white);
        searchLayout = findViewById(R.id.ly_search);
        searchLayout.setBackgroundResource(R.drawable.rounded_corner_white_5_alpha_25);
        searchLayout.setOnClickListener(this);

        mainLayout = (LinearLayout) findViewById(R.id.ly_main);

        couponTipsText = (TextView) findViewById(R.id.txt_coupon_tips);
        couponTipsText.setOnClickListener(this);

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_header);
        // Pull-to-refresh reloads the whole home page. The 1031 reply handlers call
        // refreshComplete to end the indicator, whether the load succeeds or fails.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                loadHomePage();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view2) {
                // A pull starts only when the content is already scrolled to its top, as the
                // library's default check decides.
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, view, view2);
            }
        });

        messageCountText = (TextView) findViewById(R.id.txt_message_count);

        // The display size is read once, so screenWidth does not follow later rotations or window
        // resizes.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;

        // Popups are requested only here, once per activity creation. The home page, by contrast,
        // is loaded from onResume.
        loadPopups();

        IntentFilter filter = new IntentFilter("android.intent.action.ChangeArea");
        filter.addAction("android.intent.action.ChangeCart");
        filter.addAction("second_kill_ing");
        filter.addAction("second_kill_wait");
        // Registered here and unregistered in onDestroy, so the receiver lives as long as this
        // activity instance. It listens for area and cart changes and for two seckill countdown
        // actions.
        registerReceiver(receiver, filter);
    }

    private void loadPopups() {
        // addressAdded decides whether type 2 popups are requested along with types 1 and 3.
        sendRequest(1054, AddressFlags.addressAdded ? "1,2,3" : "1,3");
    }

    private void loadHomePage() {
        // Sent without parameters. The reply carries floors, cart and notice counts, and the
        // limit-buy flag.
        sendRequest(1031, null);
    }

    @Override
    protected void onRequestSuccess(Object response, int requestCode) {
        super.onRequestSuccess(response, requestCode);

        switch (requestCode) {
            case 1031:
                // Ends the pull-to-refresh indicator before the status check, so it also stops
                // when the server answers with a non-ok status.
                refreshLayout.refreshComplete();
                HomePageResult homePageResult = (HomePageResult) response;
                if (homePageResult.status.equals("ok")) {
                    // Paging starts again from page 1 for each newly loaded set of floors.
                    guessPage = 1;
                    showHomePage(homePageResult);
                }
                break;
            case 1054:
                PopupResult popupResult = (PopupResult) response;
                if (popupResult.status.equals("ok")) {
                    ArrayList<PopupResult.Popup> popups = popupResult.data;
                    if (popups != null) {
                        // Walks the list backwards, so the first popup in the list is the last one
                        // shown. Each dialog is created and shown on its own, so several can open
                        // at once.
                        for (int i = popups.size() - 1; i >= 0; i--) {
                            PopupResult.Popup popup = popups.get(i);
                            showPopup(popup);
                        }
                    }
                }
                break;
            case 1057:
                GuessMoreResult guessMoreResult = (GuessMoreResult) response;
                if (guessMoreResult.status.equals("ok")) {
                    if (guessMoreResult.data != null && guessMoreResult.data.size() > 0) {
                        // More guessed products are appended to every GuessFloor child currently
                        // in the layout. In practice there is at most one per floor of layout type
                        // 5.
                        int count = mainLayout.getChildCount();
                        for (int i = 0; i < count; i++) {
                            View view = mainLayout.getChildAt(i);
                            if (view instanceof GuessFloor) {
                                ((GuessFloor) view).setGuessProdMore(guessMoreResult.data);
                            }
                        }
                    } else {
                        // An ok reply with no items means the end of the list. Paging stays off
                        // until the next home page load resets guessPage to 1.
                        guessPage = 0;
                    }
                } else {
                    // The page is asked for again on the next scroll.
                    guessPage--;
                }
                // Releases the gate set when the request was sent. With guessLoading true at that
                // point, this flip makes it false again.
                guessLoading = !guessLoading;
                break;
        }
    }

    /**
     * Picks the dialog by popup type. Types 1 and 2 both show an image whose tap opens the popup's
     * link, if it has one. Type 3 shows a coupon list. Any other type is ignored.
     */
    private void showPopup(final PopupResult.Popup popup) {
        switch (popup.type) {
            case 1:
                // popupDialog keeps only the most recently created image dialog. Earlier ones stay
                // open on screen.
                popupDialog = new ImageDialog(this, new Refreshable() {
                    @Override
                    public void refresh() {
                        if (!TextUtils.isEmpty(popup.link)) {
                            openLink(popup.link);
                        }
                    }

                    @Override
                    public void reset() {
                    }
                });
                popupDialog.show();
                popupDialog.showImage(popup.picture_url);
                break;
            case 2:
                popupDialog = new ImageDialog(this, new Refreshable() {
                    @Override
                    public void refresh() {
                        if (!TextUtils.isEmpty(popup.link)) {
                            openLink(popup.link);
                        }
                    }

                    @Override
                    public void reset() {
                    }
                });
                popupDialog.show();
                popupDialog.showImage(popup.picture_url);
                break;
            case 3:
                // A coupon popup without coupons shows nothing.
                if (popup.coupons == null || popup.coupons.size() == 0) {
                    return;
                }

                couponDialog = new CouponDialog(this);
                couponDialog.show();
                couponDialog.setCoupons(popup.coupons);
                break;
        }

    }

    @Override
    protected void onRequestFailure(int requestCode) {
        super.onRequestFailure(requestCode);

        switch (requestCode) {
            case 1031:
                refreshLayout.refreshComplete();
                // After a failed home page load, paging is re-armed at page 1 for the floors
                // already on screen.
                guessPage = 1;
                break;
            case 1057:
                // Rolls the page number back so the same page is requested again on the next
                // scroll near the bottom.
                guessPage--;
                guessLoading = !guessLoading;
                break;
        }
    }

    /**
     * Attaches the scroll listener after each home page rebuild. When a banner exists, the
     * listener waits until the banner has been laid out, because its height is unknown before
     * then.
     */
    private void setupScrollListener() {
        if (bannerView == null) {
            // Without a banner there is no header to fade over: the title turns opaque on scroll.
            headerHeight = 0;
            scrollView.setScrollViewListener(this);
            return;
        }
        ViewTreeObserver vto = bannerView.getViewTreeObserver();
        if (vto != null) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on the first layout pass, so the height is measured once per new
                    // banner and not on every later layout.
                    bannerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    headerHeight = bannerView.getMeasuredHeight();
                    // The listener is attached only after headerHeight holds the real banner
                    // height. This keeps onScrollChanged from fading against a stale or zero
                    // height.
                    scrollView.setScrollViewListener(HomeActivity.this);

                }
            });
        }
    }

    public void showHomePage(HomePageResult homePageResult) {
        // The cart badge is broadcast only when the server count differs from the cached one.
        if (homePageResult.cart_for_nav != AddressFlags.cartCount) {
            broadcastCartCount(homePageResult.cart_for_nav);
        }

        if (homePageResult.unread_notices_num != AddressFlags.unreadNoticeCount) {
            AddressFlags.unreadNoticeCount = homePageResult.unread_notices_num;
            // Badge rule: 0 or less hides the badge, 1 to 9 shows the number, above 9 shows "9+".
            // For example, 12 unread shows "9+" and 5 shows "5".
            if (homePageResult.unread_notices_num <= 0) {
                messageCountText.setVisibility(View.GONE);
            } else if (homePageResult.unread_notices_num > 9) {
                messageCountText.setVisibility(View.VISIBLE);
                messageCountText.setText("9+");
            } else {
                messageCountText.setVisibility(View.VISIBLE);
                messageCountText.setText(homePageResult.unread_notices_num + "");
            }
        }

        // The tip shows only when some coupons are about to expire and it has not been shown yet.
        // With 3 such coupons, the text reads that 3 coupons expire soon.
        if (homePageResult.dating_coupons_num == 0 || couponTipsShown) {
            couponTipsText.setVisibility(View.GONE);
        } else {
            couponTipsText.setVisibility(View.VISIBLE);
            couponTipsText.setText("您有" + homePageResult.dating_coupons_num + "张优惠券即将过期");
            couponTipsShown = true;
        }

        AddressFlags.isLimitBuy = homePageResult.is_limit_buy;

        ArrayList<HomePageResult.FloorInfo> list = homePageResult.data;
        // A null floor list leaves the current views and floors untouched. Counts, the coupon tip
        // and the limit-buy flag above are still applied.
        if (list != null) {
            mainLayout.removeAllViews();
            // Cleared so that setupScrollListener can tell whether the new floors contain a
            // banner. The other floor fields keep their old views if the new data lacks that floor
            // type.
            bannerView = null;

            floors = list;

            // Layout types map to views as follows: 0 banner, 1 main tabs, 13 header line, 2
            // seckill, 3 grid, 4 hot. Each needs at least one item. Type 5 guess is added even
            // with no items. Types 2, 4 and 13 also get divider lines around them, and unknown
            // types are skipped.
            for (int i = 0; i < list.size(); i++) {
                HomePageResult.FloorInfo model = list.get(i);
                if (model.floor_layout_type == 0 && model.floor_items.size() > 0) {
                    bannerView = new BannerView(this);
                    bannerView.setUrls(model.floor_items);
                    mainLayout.addView(bannerView);
                } else if (model.floor_layout_type == 1 && model.floor_items.size() > 0) {
                    mainTabView = new MainTabView(this);
                    mainTabView.setMainTab(model);
                    mainLayout.addView(mainTabView);
                } else if (model.floor_layout_type == 13 && model.floor_items.size() > 0) {
                    headerLineView = new FloorHeaderView(this);
                    headerLineView.setHeaderLine(model);
                    mainLayout.addView(headerLineView);
                    addDivider(false);
                } else if (model.floor_layout_type == 2 && model.floor_items.size() > 0) {
                    addDivider(true);
                    secondKillView = new HomeSeckillFloor(this);
                    secondKillView.setContent(model);
                    mainLayout.addView(secondKillView);
                    addDivider(false);
                } else if (model.floor_layout_type == 3 && model.floor_items.size() > 0) {
                    gridFloorView = new HomeGridFloor(this);
                    gridFloorView.setGridView(model);
                    mainLayout.addView(gridFloorView);
                } else if (model.floor_layout_type == 4 && model.floor_items.size() > 0) {
                    addDivider(true);
                    hotView = new HotFloorView(this);
                    hotView.setHot(model);
                    mainLayout.addView(hotView);
                } else if (model.floor_layout_type == 5) {
                    guessView = new GuessFloor(this);
                    guessView.setGuessProd(model);
                    mainLayout.addView(guessView);
                }
            }

            // Runs after all floors are added, so a banner created in this pass is the one that
            // gets measured.
            setupScrollListener();
        }
    }

    private void addDivider(boolean withPadding) {
        View lineView = new View(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(this, 1));
        if (withPadding) {
            lp.topMargin = AppUtils.dpToPx(this, 10);
        }
        lineView.setLayoutParams(lp);
        lineView.setBackgroundColor(getResources().getColor(R.color.line_gray));
        mainLayout.addView(lineView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_coupon_tips:
                ((cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router.getRoute("JHBActivity://mycoupons")).open();
                break;
            case R.id.txt_area:
                ((cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router.getRoute("JHBActivity://choosecountyonly")).open();
                break;
            case R.id.ly_search:
                ((cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router.getRoute("JHBActivity://search")).open();
                break;
            case R.id.img_scan:
                ((cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router.getRoute("JHBActivity://capture")).open();
                break;
            case R.id.ly_message:
                startActivity(new Intent(this, MyMessageActivity.class));
                // Clears the cached unread count at once, so the badge stays hidden when onResume
                // runs on return, until the next home page reply brings a new count.
                AddressFlags.unreadNoticeCount = 0;
                messageCountText.setText("0");
                messageCountText.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt) {
        // Any scroll hides the expiring-coupon tip.
        hideCouponTips();

        // Fade the title bar in while the banner scrolls out of view
        if (t <= 0) {
            titleLayout.setBackgroundColor(Color.argb(0, 230, 46, 70));
            searchText.setTextColor(getResources().getColor(R.color.white));
            searchImage.setBackgroundResource(R.drawable.search_white);
            searchLayout.setBackgroundResource(R.drawable.rounded_corner_white_5_alpha_25);
        } else if (t > 0 && t <= headerHeight) {
            // Alpha grows linearly with scroll. For a 400 px banner, t=100 gives scale 0.25 and
            // alpha 63. At t=300, scale 0.75 gives alpha 191 and the search box switches to its
            // dark-on-white style.
            float scale = (float) t / headerHeight;
            titleLayout.setBackgroundColor(Color.argb((int) (255 * scale), 230, 46, 70));
            if (scale > 0.5) {
                searchText.setTextColor(getResources().getColor(R.color.txt_light_gray));
                searchImage.setBackgroundResource(R.drawable.search);
                searchLayout.setBackgroundResource(R.drawable.rounded_corner_white_5);
            } else {
                searchText.setTextColor(getResources().getColor(R.color.white));
                searchImage.setBackgroundResource(R.drawable.search_white);
                searchLayout.setBackgroundResource(R.drawable.rounded_corner_white_5_alpha_25);
            }
        } else {
            titleLayout.setBackgroundColor(Color.argb(255, 230, 46, 70));
            searchText.setTextColor(getResources().getColor(R.color.txt_light_gray));
            searchImage.setBackgroundResource(R.drawable.search);
            searchLayout.setBackgroundResource(R.drawable.rounded_corner_white_5);
        }

        // Near the bottom, request the next page of guessed products
        View view = scrollView.getChildAt(0);
        if ((scrollView.getHeight() + scrollView.getScrollY() >= (view.getHeight() - 100))
                && guessPage > 0 && !guessLoading) {
            String id = getGuessDataId();
            if (TextUtils.isEmpty(id)) {
                // Without a guess floor id there is nothing to page, so paging is switched off
                // until the next home page load.
                guessPage = 0;
            } else {
                // The page number is raised before sending. The failure and non-ok paths lower it
                // again, so a later scroll asks for the same page.
                guessPage ++;
                GuessMoreParams params = new GuessMoreParams();
                params.page = guessPage;
                params.id = id;
                sendRequest(1057, params);
                guessLoading = !guessLoading;
            }
        }
    }

    /**
     * Returns the data id of the first GuessFloor in the layout, or an empty string when there is
     * none.
     */
    private String getGuessDataId() {
        String id = "";
        int count = mainLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mainLayout.getChildAt(i);
            if (view instanceof GuessFloor) {
                id = ((GuessFloor) view).getDataId();
                break;
            }
        }

        return id;
    }

    /**
     * The dialog's confirm adds the product when it is not yet in the cart (cart_num 0), and
     * otherwise updates its quantity to the count chosen in the dialog. position says which floor
     * the product came from.
     */
    public void showProductDialog(final HomePageResult.HomeProduct product, final int position) {
        productDialog = new ProductDetailDialog(this, new Refreshable() {
            @Override
            public void refresh() {
                updateCart(product, productDialog.buyCount, product.cart_num == 0, position);
            }

            @Override
            public void reset() {
            }
        });
        productDialog.show();
        productDialog.showHomeProduct(product, product.cart_num);
    }

    /**
     * Sends 1007 to change a quantity or 1008 to add to the cart. In both cases the floor position
     * rides along as type, so the reply handler can find the product again through the echoed
     * request params.
     */
    public void updateCart(HomePageResult.HomeProduct product, int num, boolean isNew, int position) {
        if (!isNew) {
            UpdateNumParams params = new UpdateNumParams();
            params.auth_token = AppConfig.authToken;
            params.num = num;
            params.id = product.id;
            params.type = position;
            sendRequestWithParams(1007, params);
        } else {
            AddToCartParams params = new AddToCartParams();
            params.auth_token = AppConfig.authToken;
            params.cart.ProductID = product.id;
            params.cart.Number = num;
            params.cart.type = position;
            sendRequestWithParams(1008, params);
        }
    }

    @Override
    protected void onRequestSuccessWithParams(Object response, int requestCode, Object requestParams) {
        super.onRequestSuccessWithParams(response, requestCode, requestParams);

        switch (requestCode) {
            case 1007:
                UpdateNumResult updateNumResult = (UpdateNumResult) response;
                if (updateNumResult.status.equals("ok")) {
                    UpdateNumParams updateParams = (UpdateNumParams) requestParams;
                    // On success the cart badge, the product's stored count and the floor view are
                    // updated. The product dialog is then closed, if one is open.
                    broadcastCartCount(updateNumResult.data.num);
                    updateProductCart(updateParams.id, updateParams.num, updateParams.type);
                    if (productDialog != null && productDialog.isShowing()) {
                        productDialog.dismiss();
                    }
                } else {
                    showShortToast(updateNumResult.message);
                }
                break;
            case 1008:
                UpdateNumResult addToCartResult = (UpdateNumResult) response;
                if (addToCartResult.status.equals("ok")) {
                    AddToCartParams addParams = (AddToCartParams) requestParams;
                    broadcastCartCount(addToCartResult.data.num);
                    updateProductCart(addParams.cart.ProductID, addParams.cart.Number, addParams.cart.type);
                    if (productDialog != null && productDialog.isShowing()) {
                        productDialog.dismiss();
                    }
                } else {
                    showShortToast(addToCartResult.message);
                }
                break;
            case 1035:
                ActivitiesResult activitiesResult = (ActivitiesResult) response;
                if (activitiesResult.status.equals("ok")) {
                    // For 1035 the request params are the activity id string that openLink cut
                    // from the URL.
                    String activityId = (String) requestParams;
                    if (activitiesResult.data.is_seckill) {
                        // A seckill activity opens only when it has products for today or
                        // tomorrow. Otherwise nothing happens.
                        if (activitiesResult.data.today_products.size() > 0 || activitiesResult.data.tomorrow_products.size() > 0) {
                            cn.campusapp.router.route.ActivityRoute request = (cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router.getRoute("JHBActivity://seckill/" + activityId);
                            request.withParams("data", activitiesResult.data);
                            request.open();
                        }
                    } else {
                        // Templates 0, 1, 3, 9 and 10 each open their own secondary screen with
                        // the activity data. Other template values open nothing.
                        switch (activitiesResult.data.template) {
                            case 0:
                                Intent intent = new Intent(this, SecondaryNormalActivity.class);
                                intent.putExtra("data", activitiesResult.data);
                                startActivity(intent);
                                break;
                            case 1:
                                Intent intent1 = new Intent(this, SecondaryWaterfallActivity.class);
                                intent1.putExtra("data", activitiesResult.data);
                                startActivity(intent1);
                                break;
                            case 3:
                                Intent intent3 = new Intent(this, SecondaryPriceActivity.class);
                                intent3.putExtra("data", activitiesResult.data);
                                startActivity(intent3);
                                break;
                            case 9:
                                Intent intent9 = new Intent(this, SecondaryFloorActivity.class);
                                intent9.putExtra("data", activitiesResult.data);
                                startActivity(intent9);
                                break;
                            case 10:
                                Intent intent10 = new Intent(this, SecondaryImageActivity.class);
                                intent10.putExtra("data", activitiesResult.data);
                                startActivity(intent10);
                                break;
                        }
                    }

                } else {
                    showShortToast(activitiesResult.message);
                }
                break;
        }
    }

    /**
     * position 4 means the hot floor, where products are grouped by row (floor item). position 5
     * means the guess floor, where only the first item's product list is searched. Only the first
     * floor of the matching type is examined, and the search stops at the first product whose id
     * matches.
     */
    private void updateProductCart(String productId, int num, int position) {
        if (position == 4) {
            ArrayList<HomePageResult.FloorInfo> list = floors;
            for (int i = 0; i < list.size(); i++) {
                HomePageResult.FloorInfo model = list.get(i);
                if (model.floor_layout_type == 4) {
                    for (int j = 0; j < model.floor_items.size(); j++) {
                        for (int k = 0; k < model.floor_items.get(j).products.size(); k++) {
                            HomePageResult.HomeProduct product = model.floor_items.get(j).products.get(k);
                            if (product.id.equals(productId)) {
                                // The count is written into the shared floors model, and then that
                                // row or list is redrawn from it.
                                product.cart_num = num;
                                // j is the row index within the hot floor, matching the floor item
                                // that holds the product.
                                hotView.setRowProducts(j, model.floor_items.get(j).products);
                                return;
                            }
                        }
                    }
                    break;
                }
            }
        } else if (position == 5) {
            ArrayList<HomePageResult.FloorInfo> list = floors;
            for (int i = 0; i < list.size(); i++) {
                HomePageResult.FloorInfo model = list.get(i);
                if (model.floor_layout_type == 5) {
                    for (int j = 0; j < model.floor_items.get(0).products.size(); j++) {
                        HomePageResult.HomeProduct product = model.floor_items.get(0).products.get(j);
                        if (product.id.equals(productId)) {
                            product.cart_num = num;
                            guessView.showProducts(model.floor_items.get(0).products);
                            return;
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume, including the first one after initViews. The floors therefore
        // follow cart and area changes made on other screens.
        loadHomePage();

        // Shows the badge from the cached count, which onClick may have cleared, until the
        // reload's reply arrives. Only exactly 0 hides it here.
        if (messageCountText != null) {
            if (AddressFlags.unreadNoticeCount == 0) {
                messageCountText.setVisibility(View.GONE);
            } else if (AddressFlags.unreadNoticeCount > 9) {
                messageCountText.setVisibility(View.VISIBLE);
                messageCountText.setText("9+");
            } else {
                messageCountText.setVisibility(View.VISIBLE);
                messageCountText.setText(AddressFlags.unreadNoticeCount + "");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An area change or a cart change both trigger a full home page reload. The area label
            // is also refreshed from the stored county name.
            if (intent.getAction().equals("android.intent.action.ChangeArea")
                    || intent.getAction().equals("android.intent.action.ChangeCart")) {
                loadHomePage();
                areaText.setText(AppConfig.countyName);
            } else if (intent.getAction().equals("second_kill_ing")) {
                if (secondKillView != null) {
                    // Forwards the countdown time from the broadcast to the seckill floor. A
                    // missing extra reads as 0, and nothing happens if no seckill floor has been
                    // built.
                    secondKillView.setCheckTime(intent.getLongExtra("time", 0));
                }
            } else if (intent.getAction().equals("second_kill_wait")) {
                if (secondKillView != null) {
                    secondKillView.setCheckWait(intent.getLongExtra("time", 0));
                }
            }
        }
    };

    /**
     * Floor items without an href do nothing when tapped.
     */
    public void onItemClick(HomePageResult.FloorItem item) {
        if (!TextUtils.isEmpty(item.href)) {
            openLink(item.href);
        }
    }

    /**
     * Routes by substring checks, in this order: activity, products/list, products?, lottery, then
     * any http URL. A URL that matches an earlier pattern never reaches a later one.
     */
    private void openLink(String url) {
        if (url.contains("activity")) {
            // Takes everything after the last slash. For "…/activity/123" that gives "123", which
            // is then sent as a 1035 request. When there is no slash, lastIndexOf gives −1 and the
            // whole URL is used.
            String id = url.substring(url.lastIndexOf("/") + 1);
            if (!TextUtils.isEmpty(id)) {
                sendRequestWithParams(1035, id);
            }
        } else if (url.contains("products/list")) {
            // For "…products/list#45" the text after the last '#' ("45") opens the products tab of
            // the parent TabMainActivity. This requires the activity to be hosted inside that
            // parent.
            String id = url.substring(url.lastIndexOf("#") + 1);
            if (!TextUtils.isEmpty(id)) {
                ((TabMainActivity) getParent()).openProductsTab(id);
            }
        } else if (url.contains("products?")) {
            // For "…products?id=7" the text after the last '=' ("7") opens the notice route with
            // that id.
            String id = url.substring(url.lastIndexOf("=") + 1);
            if (!TextUtils.isEmpty(id)) {
                ((cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router.getRoute("JHBActivity://notice/" + id)).open();
            }
        } else if (url.contains("lottery")) {
            Intent intent = new Intent(this, WebActivity.class);
            // Lottery links ignore the given URL and always open the same fixed path in the web
            // screen.
            intent.putExtra("url", "mall/lottery");
            startActivity(intent);
        } else if (AppUtils.hasHttpScheme(url)) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The coupon tip is hidden when the screen is left. Because couponTipsShown is already
        // true, it does not return.
        hideCouponTips();
    }

    /**
     * Called on scroll and on pause. It only changes a visible tip to gone.
     */
    public void hideCouponTips() {
        if (couponTipsText.getVisibility() == View.VISIBLE) {
            couponTipsText.setVisibility(View.GONE);
        }
    }
}
