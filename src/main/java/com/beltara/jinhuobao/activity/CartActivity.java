/*
 * Shows the shopping cart as a vertical list of per-shop views followed, when needed, by one block
 * of unusable items, and routes every cart action through numbered requests sent via the base
 * activity. A pull-down or onResume fetches the list; its success handler rebuilds the views,
 * moving out-of-stock, delisted, under-stocked and expired items into invalidCarts, then asks for
 * shop activities and coupon flags. In normal mode, check boxes are changed on the server first,
 * and the local shop views follow only when the success response arrives. In delete mode,
 * selection lives only in selectedIds. A floating header mirrors the shop under the scroll
 * position, using offsets recorded during each rebuild.
 */
package com.beltara.jinhuobao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.data.ScrollListener;
import com.beltara.jinhuobao.model.CartsActivityResult;
import com.beltara.jinhuobao.model.CartsCouponResult;
import com.beltara.jinhuobao.model.CartsCouponsParams;
import com.beltara.jinhuobao.model.CartsResult;
import com.beltara.jinhuobao.model.CreateOrder;
import com.beltara.jinhuobao.model.CreateOrderParams;
import com.beltara.jinhuobao.model.CreateOrderResult;
import com.beltara.jinhuobao.model.GetCouponResult;
import com.beltara.jinhuobao.model.UpdateNumParams;
import com.beltara.jinhuobao.model.UpdateNumResult;
import com.beltara.jinhuobao.view.CartCouponDialog;
import com.beltara.jinhuobao.view.CartInvalidView;
import com.beltara.jinhuobao.view.CartShopView;
import com.beltara.jinhuobao.view.ObservableScrollView;
import com.beltara.jinhuobao.view.Refreshable;
import com.beltara.jinhuobao.view.SingleButtonConfirmDialog;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Children of cartContainer get ids equal to their position, and the invalid block, when present,
 * is the last child with id cartGroups.size(). The recurring "last" bound, count-2 with an invalid
 * block and count-1 without, together with the id <= last test, relies on this to pick out only
 * the CartShopView children.
 */
public class CartActivity extends BaseActivity {

    private LinearLayout cartContainer;
    private TextView totalPriceView;
    private TextView settlementView;
    private TextView rightTitleView;
    private ImageView selectAllView;
    private View emptyView;
    private PtrClassicFrameLayout refreshLayout;

    /**
     * Read from the "type" extra, with -1 when the extra is absent. initTitleBar styles the bar
     * for -1 and 0, and onDestroy broadcasts a cart change only for 0.
     */
    private int pageType;
    /**
     * Items pulled out of their groups by rebuildCartList. They are rendered together in one
     * CartInvalidView and sent for deletion as one batch by deleteInvalidCarts.
     */
    private ArrayList<CartsResult.Carts> invalidCarts = new ArrayList<>();
    /**
     * Recomputed from zero in refreshTotals as the sum of every shop view's count; it only feeds
     * the settlement label.
     */
    private int cartCount = 0;
    /**
     * Set after a successful quantity update or deletion and read once, in onDestroy.
     */
    private boolean cartsChanged = false;

    /**
     * Cart ids picked while in delete mode. toggleSelection, selectGroup and selectAllCarts fill
     * it, and the last two skip gift items; it is cleared on entering delete mode and after a
     * successful deletion.
     */
    public ArrayList<String> selectedIds = new ArrayList<>();

    /**
     * Replaced wholesale by each list response. rebuildCartList edits each group's carts in place,
     * so after a rebuild the list holds only valid items, with type 5 gifts at the head.
     */
    private ArrayList<CartsResult.CartGroup> cartGroups = new ArrayList<>();

    //悬浮部分
    private RelativeLayout floatLayout;
    private ImageView floatCheckView;
    private TextView floatShopNameView;
    private TextView floatCouponsView;
    private ObservableScrollView scrollView;
    /**
     * Top y of each shop view in container order, plus a final entry for the invalid block's top
     * when that block exists. It is cleared before each rebuild, which only appends. For example,
     * shops 300 and 420 px tall followed by an invalid block give [0, 300, 720].
     */
    private ArrayList<Integer> shopOffsets = new ArrayList<>();

    /**
     * Shop whose title the floating header shows. It is reset to null on every list reload until
     * the scroll listener picks a shop again.
     */
    private CartShopView currentShopView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_cart;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_cart;
    }

    @Override
    protected void initViews() {
        pageType = getIntent().getIntExtra("type", -1);
        initTitleBar();
        cartContainer = (LinearLayout) findViewById(R.id.ly_scroll);

        selectAllView = (ImageView) findViewById(R.id.chk_select_all);
        selectAllView.setOnClickListener(this);

        totalPriceView = (TextView) findViewById(R.id.txt_total_price);
        settlementView = (TextView) findViewById(R.id.txt_to_settlement);
        settlementView.setOnClickListener(this);

        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_header);
        // Pulling down reloads the whole list. The indicator is stopped in both the success and
        // failure handlers of that request, so it cannot stay spinning.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                requestCartList();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view2) {
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, view, view2);
            }
        });

        emptyView = findViewById(R.id.ly_empty);

        floatLayout = (RelativeLayout) findViewById(R.id.ly_float);
        floatCheckView = (ImageView) floatLayout.findViewById(R.id.chk_shop_title);
        // The floating check box and coupon label do no work of their own; they replay a click on
        // the matching view of currentShopView, so all selection and coupon logic stays in
        // CartShopView. The bar only becomes visible in the same scroll pass that assigns
        // currentShopView.
        floatCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentShopView.onClick(currentShopView.checkView);
            }
        });

        floatShopNameView = (TextView) floatLayout.findViewById(R.id.txt_shop_name);

        floatCouponsView = (TextView) floatLayout.findViewById(R.id.txt_coupons);
        floatCouponsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentShopView.onClick(currentShopView.couponView);
            }
        });


        scrollView = (ObservableScrollView) findViewById(R.id.scrollView);
        scrollView.setScrollViewListener(new ScrollListener() {

            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y,
                                        int oldx, int oldy) {
                // At the very top the real shop title is on screen, so the floating copy is
                // hidden.
                if (y > 0) {
                    // With an invalid block at the end, the final offset marks that block's top
                    // rather than a shop's top.
                    boolean invalid = (cartContainer.getChildAt(cartContainer.getChildCount() - 1) instanceof CartInvalidView);

                    // Finds the i with offsets[i] < y < offsets[i+1]. With [0, 300, 720], a scroll
                    // y of 350 selects child 1. The header is redrawn only when the shop changes,
                    // which avoids reloading drawables on every scroll event.
                    for (int i = 0; i < shopOffsets.size() - 1; i++) {
                        if (y > shopOffsets.get(i) && y < shopOffsets.get(i + 1)) {
                            CartShopView shopView = (CartShopView) cartContainer.getChildAt(i);
                            floatLayout.setVisibility(View.VISIBLE);
                            if (currentShopView != shopView) {
                                currentShopView = shopView;
                                refreshFloatTitle();
                            }
                            return;
                        }
                    }

                    // Past the last offset: hide the header over the invalid block, otherwise keep
                    // showing the last shop.
                    if (y > shopOffsets.get(shopOffsets.size() - 1)) {
                        if (invalid) {
                            floatLayout.setVisibility(View.GONE);
                        } else {
                            CartShopView shopView = (CartShopView) cartContainer.getChildAt(shopOffsets.size() - 1);
                            floatLayout.setVisibility(View.VISIBLE);
                            if (currentShopView != shopView) {
                                currentShopView = shopView;
                                refreshFloatTitle();
                            }
                        }
                    }
                } else {
                    floatLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Copies check state, title, store badge and coupon visibility from currentShopView.
     * third_type 0 gets the proprietary badge and any other value gets the third-shop badge.
     * setBounds is required because setCompoundDrawables draws a drawable at its current bounds.
     */
    private void refreshFloatTitle() {
        floatCheckView.setSelected(currentShopView.checkView.isSelected());
        floatShopNameView.setText(currentShopView.cartGroup.group_title);
        if (currentShopView.cartGroup.third_type == 0) {
            Drawable self = getResources().getDrawable(R.drawable.proprietary);
            self.setBounds(0, 0, self.getMinimumWidth(), self.getMinimumHeight());
            floatShopNameView.setCompoundDrawables(self, null, null, null);
        } else {
            Drawable third = getResources().getDrawable(R.drawable.third_shop);
            third.setBounds(0, 0, third.getMinimumWidth(), third.getMinimumHeight());
            floatShopNameView.setCompoundDrawables(third, null, null, null);
        }
        // Follows the shop's own coupon entry, which setCouponVisible sets once that shop's coupon
        // response arrives.
        floatCouponsView.setVisibility(currentShopView.couponView.getVisibility());
    }

    /**
     * The right title button starts in its edit label, and onClick uses it to switch between
     * modes. pageType -1 gives a red bar with white text; 0 gives dark text and shows the back
     * arrow. Any other value keeps the layout's colours.
     */
    private void initTitleBar() {
        rightTitleView = (TextView) findViewById(R.id.txt_title_right);
        rightTitleView.setText("编辑");
        rightTitleView.setVisibility(View.VISIBLE);
        rightTitleView.setOnClickListener(this);

        if (pageType == -1) {
            rightTitleView.setTextColor(getResources().getColor(R.color.white));
            findViewById(R.id.layout_title).setBackgroundColor(getResources().getColor(R.color.mainRed));
            ((TextView) findViewById(R.id.txt_title)).setTextColor(getResources().getColor(R.color.white));
        } else if (pageType == 0) {
            rightTitleView.setTextColor(getResources().getColor(R.color.txt_dark_gray));
            ((TextView) findViewById(R.id.txt_title)).setTextColor(getResources().getColor(R.color.txt_dark_gray));
            findViewById(R.id.img_title_back).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Has no parameters. The response is handled in onRequestSuccess, which stops the refresh
     * indicator and rebuilds the views.
     */
    private void requestCartList() {
        sendRequest(1006, null);
    }

    @Override
    protected void onRequestFailure(int requestId) {

        // Only the list request reacts to failure, and only by stopping the pull indicator. A
        // failed request of any other id leaves the screen unchanged and shows no message.
        switch (requestId) {
            case 1006:
                refreshLayout.refreshComplete();
                break;
        }
    }

    @Override
    protected void onRequestSuccess(Object entity, int requestId) {
        super.onRequestSuccess(entity, requestId);
        switch (requestId) {
            case 1006:
                // Stopped before the status check so that the indicator also ends when the server
                // reports an error.
                refreshLayout.refreshComplete();
                CartsResult cartsResult = (CartsResult) entity;
                if (cartsResult.status.equals("ok")) {
                    // Offsets and the header's shop are reset here because rebuildCartList appends
                    // to shopOffsets and discards the old views.
                    shopOffsets.clear();
                    currentShopView = null;
                    cartGroups = cartsResult.data.carts_group;
                    if (cartGroups.size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    rebuildCartList();
                    // Extras are requested after the rebuild because their responses are matched
                    // to the new shop views by company_id.
                    requestExtras();
                } else {
                    showShortToast(cartsResult.message);
                }
                break;
            case 1014:
                CartsActivityResult result = (CartsActivityResult) entity;
                if (result.status.equals("ok")) {
                    applyActivities(result.data);
                }
                break;
        }
    }

    //除了购物车列表以外的内容
    private void requestExtras() {
        // Sends one activity request for all shops and one coupon request per group with show
        // false, so that each response only toggles that shop's coupon entry. Groups that got no
        // view find no match in showCoupons and change nothing.
        sendRequest(1014, null);
        //获取优惠券列表
        for (int i = 0; i < cartGroups.size(); i++) {
            String companyId = cartGroups.get(i).company_id;
            CartsCouponsParams params = new CartsCouponsParams();
            params.show = false;
            params.companyId = companyId;
            sendRequestWithParams(1015, params);
        }

    }

    /**
     * Milliseconds received through the "cart_time" broadcast. 0 means not yet known, and the
     * expiry check then falls back to the device clock.
     */
    public long serverTime = 0L;

    /**
     * Turns cartGroups into views, filtering and reordering each group's items before building a
     * shop view. It also records scroll offsets and broadcasts the valid item count, and ends by
     * recomputing totals.
     */
    private void rebuildCartList() {
        invalidCarts.clear();
        cartContainer.removeAllViews();
        int offset = 0;
        int totalCartCount = 0;

        DateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int i = 0; i < cartGroups.size(); i++) {
            CartsResult.CartGroup group = cartGroups.get(i);
            ArrayList<CartsResult.Carts> giftCarts = new ArrayList<>();
            // Iterates backwards so that remove(j) never shifts an item that has not been visited
            // yet.
            for (int j = group.carts.size() - 1; j >= 0; j--) {
                CartsResult.Carts carts = group.carts.get(j);
                // Types 4 and 5 are flagged isGift, which keeps them out of selection and stops
                // them from making a shop orderable. Only type 5 is moved to the head below.
                if (carts.product_type == 5 || carts.product_type == 4)
                    carts.isGift = true;
                else
                    carts.isGift = false;
                // An empty stock string becomes 9999, so such items pass every stock check that
                // follows.
                carts.int_product_stock = TextUtils.isEmpty(carts.product_stock) ? 9999 : Integer.parseInt(carts.product_stock);
                //缺货商品
                if (carts.int_product_stock == 0) {
                    invalidCarts.add(carts);
                    group.carts.remove(j);
                    carts.isOOS = true;
                    continue;
                }
                //下架商品
                if (carts.off_the_shelf) {
                    invalidCarts.add(carts);
                    group.carts.remove(j);
                    continue;
                }
                //库存不够改库存
                if (carts.number > carts.int_product_stock) {
                    if (carts.int_product_stock >= carts.min_buy_count) {
                        updateCartNumber(carts, carts.int_product_stock);
                    } else {
                        invalidCarts.add(carts);
                        group.carts.remove(j);
                        carts.isOOS = true;
                        continue;
                    }
                } else {
                    //活动过期
                    if (!TextUtils.isEmpty(carts.activity_end_time)) {
                        Date end = new Date();
                        try {
                            end = timeFormat.parse(carts.activity_end_time);
                        } catch (Exception e) {
                        }
                        long now = serverTime != 0 ? serverTime : System.currentTimeMillis();
                        boolean result = (now - end.getTime()) > 0;
                        if (result) {
                            invalidCarts.add(carts);
                            group.carts.remove(j);
                        }
                    }
                }
            }

            //过滤之后取出赠品
            for (int j = group.carts.size() - 1; j >= 0; j--) {
                CartsResult.Carts carts = group.carts.get(j);
                if (carts.product_type == 5) {
                    giftCarts.add(carts);
                    group.carts.remove(j);
                }
            }

            //将赠品放在头部
            for (int j = 0; j < giftCarts.size(); j++) {
                group.carts.add(0, giftCarts.get(j));
            }

            //店铺下面有有效商品才显示出来
            if (group.carts.size() > 0) {
                CartShopView shopView = new CartShopView(this);
                int index = cartContainer.getChildCount();
                // The new view's offset is the summed height of the views already added. They are
                // measured with UNSPECIFIED specs because none has been laid out yet; the first
                // view sits at 0.
                if (index == 0) {
                    shopOffsets.add(index, 0);
                } else {
                    offset = 0;
                    for (int j = 0; j < index; j++) {
                        View shop = cartContainer.getChildAt(j);
                        shop.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        offset += shop.getMeasuredHeight();
                    }
                    shopOffsets.add(index, offset);
                }

                // The id is the view's position in the container, which every id <= last test
                // depends on.
                shopView.setId(index);
                shopView.setCartsInfo(group);
                cartContainer.addView(shopView);
                // Counts valid items, gifts included, and is broadcast below.
                totalCartCount += group.carts.size();
            }
        }

        broadcastCartCount(totalCartCount);

        // The invalid block is appended last with id cartGroups.size(), which is above every shop
        // id. Its top becomes the final offset, which the scroll listener uses to hide the header.
        if (invalidCarts.size() > 0) {
            CartInvalidView invalidView = new CartInvalidView(this);
            invalidView.setId(cartGroups.size());
            invalidView.setCartsInfo(invalidCarts);
            cartContainer.addView(invalidView);

            offset = 0;
            for (int j = 0; j < cartContainer.getChildCount() - 1; j++) {
                View shop = cartContainer.getChildAt(j);
                shop.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                offset += shop.getMeasuredHeight();
            }
            shopOffsets.add(offset);
        }

        refreshTotals();
    }

    public void collectCoupon(String couponId) {
        // Collects one coupon. The success response marks it in the coupon dialog if that dialog
        // is still showing.
        sendRequestWithParams(1016, couponId);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.chk_select_all:
                // In normal mode the server is asked with a null company id, and the success
                // handler then sets every shop to the requested state.
                if (pageStatus == PAGE_STATUS.NORMAL) {
                    setShopChecked(!selectAllView.isSelected(), null);
                } else {
                    // Delete mode changes only the local selection, then redraws the shops from
                    // selectedIds.
                    boolean targetState = !selectAllView.isSelected();
                    selectAllCarts(targetState);
                    refreshShopViews();

                    //所有店铺都只有赠品时，全选按钮不能置为true
                    boolean giftOnly = true;
                    int count = cartContainer.getChildCount();
                    int last = invalidCarts.size() > 0 ? count - 2 : count - 1;
                    // giftOnly stays true only when every shop view has allGift, or when there are
                    // no shop views. In that case select-all is forced off, because no item could
                    // be selected.
                    for (int i = 0; i < count; i++) {
                        View child = cartContainer.getChildAt(i);
                        if (child.getId() <= last) {
                            if (!((CartShopView)child).allGift) {
                                giftOnly = false;
                                break;
                            }
                        }
                    }
                    if(giftOnly) {
                        selectAllView.setSelected(false);
                    } else {
                        selectAllView.setSelected(targetState);
                    }
                }
                break;
            case R.id.txt_to_settlement:
                if (pageStatus == PAGE_STATUS.NORMAL) {
                    checkoutOrder();
                } else {
                    // With nothing selected, no dialog is shown.
                    if (selectedIds.size() == 0) return;
                    // Confirming runs the deletion; reset does nothing.
                    confirmDialog = new SingleButtonConfirmDialog(this, new Refreshable() {
                        @Override
                        public void reset() {

                        }

                        @Override
                        public void refresh() {
                            deleteSelectedCarts();
                        }
                    });
                    confirmDialog.show();
                    confirmDialog.setTips("确定要删除这" + selectedIds.size() + "个商品？");
                }
                break;
            case R.id.txt_title_right:
                // Entering delete mode clears the selection, redraws the shops for that mode and
                // recomputes select-all from their check boxes. Leaving it restores the price
                // line, and refreshTotals rewrites the settlement label with the count.
                if (pageStatus == PAGE_STATUS.NORMAL) {
                    pageStatus = PAGE_STATUS.DELETE;
                    rightTitleView.setText("完成");
                    settlementView.setText("删除");
                    totalPriceView.setVisibility(View.GONE);

                    selectedIds.clear();
                    refreshShopViews();
                    syncSelectAllState();
                } else {
                    pageStatus = PAGE_STATUS.NORMAL;
                    rightTitleView.setText("编辑");
                    totalPriceView.setVisibility(View.VISIBLE);

                    refreshShopViews();
                    refreshTotals();
                }
                break;
        }
    }

    private void checkoutOrder() {
        CreateOrderParams params = new CreateOrderParams();
        params.auth_token = AppConfig.authToken;
        boolean anyChecked = false;
        for (int i = 0; i < cartGroups.size(); i++) {
            // Becomes true once this group has a checked non-gift item.
            boolean exceptTailor = false;
            ArrayList<CreateOrder> list = new ArrayList<>();

            for (int j = 0; j < cartGroups.get(i).carts.size(); j++) {
                CartsResult.Carts carts = cartGroups.get(i).carts.get(j);
                if (carts.is_checked) {
                    if (!exceptTailor && !carts.isGift) {
                        exceptTailor = true;
                    }
                    CreateOrder co = new CreateOrder();
                    co.ckey = carts.id;
                    co.key = carts.product_id;
                    co.number = carts.number;

                    list.add(co);
                }
            }

            // A group whose only checked items are gifts contributes nothing. For example, a group
            // with just one checked gift adds no order lines.
            if (!exceptTailor) {
                list.clear();
            } else {
                params.list.addAll(list);
                anyChecked = true;
            }
        }

        if (!anyChecked) {
            showShortToast("您还没有选中下单商品");
        } else {
            int count = cartContainer.getChildCount();
            // The shop views are checked only when something is orderable. The first shop that
            // fails a check shows a single-button dialog and returns without sending.
            int last = invalidCarts.size() > 0 ? count - 2 : count - 1;

            for (int i = 0; i < count; i++) {
                View view = cartContainer.getChildAt(i);
                if (view.getId() <= last) {
                    CartShopView shopView = (CartShopView) view;
                    // A shop is blocked when cart_price_little is positive but below
                    // deliver_money. For example, "80.5" against 100 blocks, while "0" passes.
                    float shopPrice = Float.parseFloat(shopView.cartGroup.cart_price_little);
                    if (shopPrice > 0 && shopPrice < shopView.cartGroup.deliver_money) {
                        confirmDialog = new SingleButtonConfirmDialog(this, new Refreshable() {
                            @Override
                            public void reset() {

                            }

                            @Override
                            public void refresh() {

                            }
                        });
                        confirmDialog.show();
                        confirmDialog.showSingleButton();
                        confirmDialog.setTips(shopView.cartGroup.group_title + "金额不满" + shopView.cartGroup.deliver_money + "元");
                        return;
                    } else {
                        // Each checked non-gift item counts 1, or the size of its sub_products
                        // when it has any. Two checked items, one with 3 sub products, count 4,
                        // which is blocked by a deliver_sku of 5. A count of 0 passes.
                        int skuCount = 0;
                        for (CartsResult.Carts cart : shopView.cartGroup.carts) {
                            if (cart.is_checked && !cart.isGift) {
                                if (cart.sub_products != null && cart.sub_products.size() > 0) {
                                    skuCount += cart.sub_products.size();
                                } else {
                                    skuCount++;
                                }
                            }
                        }

                        if (skuCount > 0 && skuCount < shopView.cartGroup.deliver_sku) {
                            confirmDialog = new SingleButtonConfirmDialog(this, new Refreshable() {
                                @Override
                                public void reset() {

                                }

                                @Override
                                public void refresh() {

                                }
                            });
                            confirmDialog.show();
                            confirmDialog.showSingleButton();
                            confirmDialog.setTips(shopView.cartGroup.group_title + shopView.cartGroup.deliver_sku + "种商品起订");
                            return;
                        }
                    }

                }
            }


            // Reached only when every shop view passed both checks; the response opens the
            // settlement page.
            sendRequestWithParams(1025, params);
        }
    }

    /**
     * Checking adds the ids of non-gift items not already present. Unchecking removes the id of
     * every item, gifts included. Invalid items are no longer in cartGroups after a rebuild, so
     * they are never selected here.
     */
    private void selectAllCarts(boolean checked) {
        if (checked) {
            for (CartsResult.CartGroup group : cartGroups) {
                for (CartsResult.Carts carts : group.carts) {
                    if (!selectedIds.contains(carts.id)) {
                        if(!carts.isGift) {
                            selectedIds.add(carts.id);
                        }
                    }
                }
            }
        } else {
            for (CartsResult.CartGroup group : cartGroups) {
                for (CartsResult.Carts carts : group.carts) {
                    if (selectedIds.contains(carts.id)) {
                        selectedIds.remove(carts.id);
                    }
                }
            }
        }
    }

    //刷新所有店铺视图
    public void refreshShopViews() {
        // Skips the invalid block through the id bound and asks each shop view to redraw its items
        // for the current mode.
        int count = cartContainer.getChildCount();
        int last = invalidCarts.size() > 0 ? count - 2 : count - 1;
        for (int i = 0; i < count; i++) {
            View view = cartContainer.getChildAt(i);
            if (view.getId() <= last) {
                CartShopView shopView = (CartShopView) view;
                shopView.refreshCarts();
            }
        }
    }

    //全选或单个店铺的选中状态切换
    public void setShopChecked(boolean isOrder, String companyId) {
        // A null companyId applies the state to all shops. Local check state changes only in the
        // success handler, which calls selectAll on the matching views.
        if (isOrder) {
            sendRequestWithParams(1009, companyId);
        } else {
            sendRequestWithParams(1010, companyId);
        }
    }

    //单个商品的选中状态切换，只需要调相关接口，并不需要修改本地数据
    public void toggleCartItem(String cartId, boolean isOrder) {
        // The success handler passes cartId to every shop view's toggleCart, then recomputes
        // totals.
        if (isOrder) {
            sendRequestWithParams(1011, cartId);
        } else {
            sendRequestWithParams(1012, cartId);
        }
    }

    //批量删除处理选中数据
    public void toggleSelection(String cartId) {
        // Flips membership. The list has no duplicates, because every adder checks contains first.
        if (selectedIds.contains(cartId)) {
            selectedIds.remove(cartId);
        } else {
            selectedIds.add(cartId);
        }
    }

    /**
     * Same rules as selectAllCarts, limited to one group: gifts are never added, but are removed
     * when unchecking.
     */
    public void selectGroup(CartsResult.CartGroup cartGroup, boolean isSelect) {
        if (isSelect) {
            for (CartsResult.Carts carts : cartGroup.carts) {
                if (!selectedIds.contains(carts.id) && !carts.isGift) {
                    selectedIds.add(carts.id);
                }
            }
        } else {
            for (CartsResult.Carts carts : cartGroup.carts) {
                if (selectedIds.contains(carts.id)) {
                    selectedIds.remove(carts.id);
                }
            }
        }
    }

    public void syncShopTitleChecked() {
        // Only mirrors the current shop's check box onto the floating header, returning at the
        // first match. With currentShopView null, nothing changes.
        int count = cartContainer.getChildCount();
        int last = invalidCarts.size() > 0 ? count - 2 : count - 1;
        for (int i = 0; i < count; i++) {
            View view = cartContainer.getChildAt(i);
            if (view.getId() <= last) {
                CartShopView shopView = (CartShopView) view;
                if (shopView == currentShopView) {
                    floatCheckView.setSelected(shopView.checkView.isSelected());
                    return;
                }
            }
        }
    }

    //运算全选按钮的状态
    public void syncSelectAllState() {
        // Select-all is on when every shop view's check box is selected; that also holds when
        // there are no shop views. The floating box is refreshed on the way.
        int count = cartContainer.getChildCount();
        int last = invalidCarts.size() > 0 ? count - 2 : count - 1;
        boolean allShopChecked = true;
        for (int i = 0; i < count; i++) {
            View view = cartContainer.getChildAt(i);
            if (view.getId() <= last) {
                CartShopView shopView = (CartShopView)view;
                if (shopView == currentShopView) {
                    floatCheckView.setSelected(shopView.checkView.isSelected());
                }

                if (!shopView.checkView.isSelected()) {
                    allShopChecked = false;
                }
            }
        }
        selectAllView.setSelected(allShopChecked);
    }

    public void refreshTotals() {
        int count = cartContainer.getChildCount();
        cartCount = 0;
        float total = 0f;
        boolean allShopChecked = true;
        // Shops with allGift are ignored for both flags, and giftOnly turns false once any other
        // shop is checked. So select-all shows as on only when every non-gift shop is checked and
        // at least one exists. For example, a checked shop A plus an unchecked all-gift shop B
        // gives on.
        boolean giftOnly = true;

        for (int i = 0; i < count; i++) {
            View view = cartContainer.getChildAt(i);
            int last = invalidCarts.size() > 0 ? count - 2 : count - 1;
            if (view.getId() <= last) {
                CartShopView shopView = (CartShopView)view;
                if(!shopView.allGift) {
                    if (!shopView.checkView.isSelected()) {
                        allShopChecked = false;
                    } else {
                        giftOnly = false;
                    }
                }

                // The total sums cart_price_little over every shop view, whatever its check state;
                // the count sums each view's cartCount.
                total += Float.parseFloat(shopView.cartGroup.cart_price_little);
                cartCount += shopView.cartCount;
            }

        }
        if(giftOnly) {
            selectAllView.setSelected(false);
        } else {
            selectAllView.setSelected(allShopChecked);
        }

        String showCount = "";
        // Counts above 99 are shown as "99+". In delete mode the label is the delete text instead.
        if (cartCount <= 99) showCount = cartCount + "";
        else showCount = "99+";
        settlementView.setText(pageStatus == PAGE_STATUS.NORMAL ? "结算(" + showCount+")" : "删除");

        // The ".00" pattern drops the leading zero, which is then added back. 0.5 formats as ".50"
        // and becomes "0.50"; 12.5 gives "12.50".
        DecimalFormat df = new DecimalFormat(".00");
        String sum = df.format(total);
        if (sum.indexOf(".") == 0) sum = "0" + sum;

        totalPriceView.setText("总计:￥" + sum);
    }

    /**
     * Sends product_id and the new quantity. The success handler writes the quantity into the
     * first item with that product_id in each shop.
     */
    public void updateCartNumber(CartsResult.Carts carts, int targetNumber) {
        UpdateNumParams params = new UpdateNumParams();
        params.auth_token = AppConfig.authToken;
        params.num = targetNumber;
        params.id = carts.product_id;
        sendRequestWithParams(1007, params);
    }

    public void deleteInvalidCarts() {
        // With no invalid items, no request is sent.
        if (invalidCarts.size() == 0) return;
        String arg = "";
        // Joins the ids with commas: ids a, b and c give "a,b,c".
        for (int i = 0; i < invalidCarts.size(); i++) {
            if (i == 0) {
                arg = invalidCarts.get(i).id;
            } else {
                arg += "," + invalidCarts.get(i).id;
            }
        }
        deleteCarts(arg);
    }

    private void deleteSelectedCarts() {
        // An empty selection would produce an empty string; the onClick path returns before
        // reaching here in that case.
        String arg = "";
        for (int i = 0; i < selectedIds.size(); i++) {
            if (i == 0) {
                arg = selectedIds.get(i);
            } else {
                arg += "," + selectedIds.get(i);
            }
        }
        deleteCarts(arg);
    }

    public void requestCoupons(String companyId) {
        // show true makes showCoupons open the dialog instead of only toggling the shop's coupon
        // entry.
        CartsCouponsParams params = new CartsCouponsParams();
        params.companyId = companyId;
        params.show = true;
        sendRequestWithParams(1015, params);
    }

    public void deleteCarts(String arg) {
        // Takes a comma-joined id string. On success the server's count is broadcast and the list
        // is reloaded.
        sendRequestWithParams(1013, arg);
    }

    private void applyActivities(CartsActivityResult.CartsActivity carts_activity) {
        // Each activity group is applied to the first shop view with an equal company_id. Groups
        // without a view are skipped.
        for (CartsActivityResult.CartsGroup group : carts_activity.carts_group) {
            int count = cartContainer.getChildCount();
            int last = invalidCarts.size() > 0 ? count - 2 : count - 1;
            for (int i = 0; i < count; i++) {
                View view = cartContainer.getChildAt(i);
                if (view.getId() <= last) {
                    CartShopView shopView = (CartShopView) view;
                    if (shopView.cartGroup.company_id.equals(group.company_id)) {
                        shopView.setActivity(group.activities_top);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onRequestSuccessWithParams(Object entity, int requestId, Object params) {
        super.onRequestSuccessWithParams(entity, requestId, params);
        // params is the object that was given to sendRequestWithParams for this request, cast back
        // in each case.
        switch (requestId) {
            case 1007:
                UpdateNumResult numberResult = (UpdateNumResult) entity;
                if (numberResult.status.equals("ok")) {

                    int count = cartContainer.getChildCount();
                    int last = invalidCarts.size() > 0 ? count - 2 : count - 1;
                    // The inner labelled break stops at the first matching item per shop, but the
                    // outer loop still visits every shop.
                    for (int i = 0; i < count; i++) {
                        View shop = cartContainer.getChildAt(i);
                        if (shop.getId() <= last) {
                            CartShopView shopView = (CartShopView) shop;
                            outter:
                            for (CartsResult.Carts carts : shopView.cartGroup.carts) {
                                if (carts.product_id.equals(((UpdateNumParams) params).id)) {
                                    carts.number = ((UpdateNumParams) params).num;
                                    shopView.refreshCarts();
                                    break outter;
                                }
                            }
                        }
                    }
                    refreshTotals();
                    // Recorded so that onDestroy can notify others that the cart changed.
                    cartsChanged = true;
                } else {
                    showShortToast(numberResult.message);
                }
                break;
            case 1009:
            case 1010:
                UpdateNumResult checkResult = (UpdateNumResult) entity;
                if (checkResult.status.equals("ok")) {

                    int count = cartContainer.getChildCount();
                    int last = invalidCarts.size() > 0 ? count - 2 : count - 1;
                    for (int i = 0; i < count; i++) {
                        View view = cartContainer.getChildAt(i);
                        if (view.getId() <= last) {
                            CartShopView shopView = (CartShopView) view;
                            // A null company id means the select-all box was used. Every shop
                            // takes the state that was sent, and refreshTotals
                            // then recomputes the box.
                            if (params != null) {
                                // A company id updates only its own shop and then stops the loop.
                                if (params.equals(shopView.cartGroup.company_id)) {
                                    shopView.selectAll(requestId == 1009);
                                    break;
                                }
                            } else {
                                shopView.selectAll(requestId == 1009);
                            }

                        }
                    }
                    refreshTotals();
                } else {
                    showShortToast(checkResult.message);
                }
                break;
            case 1011:
            case 1012:
                UpdateNumResult toggleResult = (UpdateNumResult) entity;
                if (toggleResult.status.equals("ok")) {
                    int count = cartContainer.getChildCount();
                    int last = invalidCarts.size() > 0 ? count - 2 : count - 1;
                    for (int i = 0; i < count; i++) {
                        View view = cartContainer.getChildAt(i);
                        if (view.getId() <= last) {
                            CartShopView shopView = (CartShopView) view;
                            // Every shop view receives the cart id; finding the owner of that id
                            // is left to CartShopView.
                            shopView.toggleCart((String) params);
                        }
                    }
                    refreshTotals();
                } else {
                    showShortToast(toggleResult.message);
                }
                break;
            case 1013:
                UpdateNumResult deleteResult = (UpdateNumResult) entity;
                if (deleteResult.status.equals("ok")) {
                    // The server's count is broadcast, the selection is dropped, and the list is
                    // reloaded, which also rebuilds the invalid block.
                    broadcastCartCount(deleteResult.data.num);

                    selectedIds.clear();
                    requestCartList();
                    cartsChanged = true;
                } else {
                    showShortToast(deleteResult.message);
                }
                break;
            case 1015:
                CartsCouponResult cartsCouponResult = (CartsCouponResult) entity;
                if (cartsCouponResult.status.equals("ok")) {
                    showCoupons(cartsCouponResult.data, params);
                } else {
                    showShortToast(cartsCouponResult.message);
                }
                break;
            case 1016:
                GetCouponResult getCouponResult = (GetCouponResult) entity;
                if (getCouponResult.status.equals("ok")) {
                    // The dialog may have been closed before the response arrived; in that case
                    // nothing is marked.
                    if(couponDialog != null && couponDialog.isShowing()) {
                        couponDialog.markCollected((String)params);
                    }
                } else {
                    showShortToast(getCouponResult.message);
                }
                break;
            case 1025:
                CreateOrderResult createOrderResult = (CreateOrderResult) entity;
                if (createOrderResult.status.equals("ok")) {
                    //提交订单成功跳转到确认页面
                    if (!TextUtils.isEmpty(createOrderResult.order_group_id)) {
                        ((cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router.getRoute("JHBActivity://ordersettlement/" + createOrderResult.order_group_id)).open();
                        // The list is reloaded so that it matches the server after the order. An
                        // empty order_group_id leaves the screen as it is.
                        requestCartList();
                    }
                } else {
                    showShortToast(createOrderResult.message);
                }
                break;
        }
    }

    private CartCouponDialog couponDialog;

    private void showCoupons(ArrayList<CartsCouponResult.CartsCoupon> coupons, Object params) {
        CartsCouponsParams couponsParams = (CartsCouponsParams) params;
        // show false comes from requestExtras and only sets the matching shop's coupon entry,
        // visible when at least one coupon came back.
        if (!couponsParams.show) {
            //只更新店铺的优惠券入口
            int count = cartContainer.getChildCount();
            int last = invalidCarts.size() > 0 ? count - 2 : count - 1;

            for (int i = 0; i < count; i++) {
                View view = cartContainer.getChildAt(i);
                if (view.getId() <= last) {
                    CartShopView shopView = (CartShopView) view;
                    if (shopView.cartGroup.company_id.equals(couponsParams.companyId)) {
                        shopView.setCouponVisible(coupons.size() > 0);
                        break;
                    }
                }
            }

        } else {
            //弹出优惠券界面
            String shopName = "";
            // There is no break, so the last matching group names the shop; with no match the name
            // stays empty.
            for (int i = 0; i < cartGroups.size(); i++) {
                if (couponsParams.companyId.equals(cartGroups.get(i).company_id)) {
                    shopName = cartGroups.get(i).group_title;
                }
            }

            // A new dialog is made for each request. The field keeps the latest one, so collect
            // responses reach the dialog on screen.
            couponDialog = new CartCouponDialog(this);
            couponDialog.show();
            couponDialog.loadCoupons(shopName, coupons);
        }
    }

    private SingleButtonConfirmDialog confirmDialog;

    /**
     * NORMAL sends check changes and orders to the server; DELETE keeps selection local in
     * selectedIds.
     */
    public enum PAGE_STATUS {
        NORMAL,
        DELETE
    }

    public PAGE_STATUS pageStatus = PAGE_STATUS.NORMAL;

    /**
     * An order-submit broadcast reloads the list. "cart_time" stores the server clock, and its
     * default of 0 keeps the device-clock fallback.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.OrderSubmit")) {
                requestCartList();
            } else if(intent.getAction().equals("cart_time")) {
                serverTime = intent.getLongExtra("time",0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so both actions are heard for the whole
        // life of the activity, even while it is paused.
        IntentFilter filter = new IntentFilter("android.intent.action.OrderSubmit");
        filter.addAction("cart_time");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Passes "cart_time", the same action the receiver reads serverTime from.
        AppUtils.syncServerTime(this, "cart_time");

        // The list is reloaded on every resume, and delete mode is dropped so that the rebuilt
        // views start in normal mode.
        requestCartList();
        if (pageStatus == PAGE_STATUS.DELETE) {
            pageStatus = PAGE_STATUS.NORMAL;
            rightTitleView.setText("编辑");
            totalPriceView.setVisibility(View.VISIBLE);
            refreshShopViews();
            refreshTotals();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only pageType 0 broadcasts a cart change, and only if a quantity update or deletion
        // succeeded.
        if (cartsChanged && pageType == 0) {
            sendBroadcast(new Intent("android.intent.action.ChangeCart"));
        }

        unregisterReceiver(receiver);
    }
}
