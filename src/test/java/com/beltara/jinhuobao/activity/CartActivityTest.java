/*
 * Drives the cart screen under Robolectric. Each test seeds the signed-in user's server cart with
 * put, opens the screen with open or through the tab host, then clicks rows, shop headers and the
 * bottom bar. It checks both the shown labels and the server's Store objects. Helpers such as
 * shops, shop, row and bar always read the live view tree, so they also find views rebuilt after a
 * reload. Every test calls put before open, so the lines are in the store before the screen is
 * built.
 */
package com.beltara.jinhuobao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import backend.Store;
import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.ScreenTest;
import com.beltara.jinhuobao.TabMainActivity;
import com.beltara.jinhuobao.model.CartsCouponResult;
import com.beltara.jinhuobao.model.CartsResult;
import com.beltara.jinhuobao.view.CartInvalidView;
import com.beltara.jinhuobao.view.CartShopView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The cart, opened from a product screen (type 0) or as the main screen's tab, against the backend stand-in. */
public class CartActivityTest extends ScreenTest {
    /**
     * The signed-in user, set lazily by the first put. Tests that read user afterwards rely on at
     * least one put having run.
     */
    private Store.User user;
    /**
     * The screen under test, set by open or, in the tab test, taken from the tab view's context.
     * Every lookup helper reads from it.
     */
    private CartActivity cart;

    /** Puts a line of the named product into the demo user's cart on the server. */
    private Store.CartLine put(String productName, int number) {
        // Signing in only once keeps all the lines in the same user's cart.
        if (user == null) {
            user = signIn();
        }
        // Linear search by exact name, so the first product with that name wins.
        for (Store.Product product : server.store.products) {
            if (product.name.equals(productName)) {
                Store.CartLine line = new Store.CartLine();
                line.id = server.store.newId();
                line.product = product;
                line.number = number;
                // The cart is keyed by product id, so putting the same product twice replaces the
                // earlier line rather than adding a second one.
                user.cart.put(product.id, line);
                return line;
            }
        }
        // An unknown name fails the setup at once rather than leaving a silently empty cart.
        throw new IllegalArgumentException(productName);
    }

    private void open() {
        // The type extra is 0 here; checkoutOrdersTheTickedLinesAndOpensSettlement reaches the
        // cart through the tab host instead.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CartActivity.class).putExtra("type", 0);
        cart = Robolectric.buildActivity(CartActivity.class, intent).setup().get();
        // The scroll container fills only after the cart arrives, so the tests wait for the first
        // block before looking up rows.
        await(() -> shops().getChildCount() > 0);
    }

    private LinearLayout shops() {
        // Its children are the shop blocks (CartShopView), followed by one CartInvalidView when
        // any line is invalid, as the invalid-line tests show.
        return (LinearLayout) cart.findViewById(R.id.ly_scroll);
    }

    private CartShopView shop(int index) {
        return (CartShopView) shops().getChildAt(index);
    }

    /** The shown row of the named product, in whichever block holds it. */
    private View row(String productName) {
        // Searches the nested list of every block. Only rows the ListView has actually created as
        // children can be found.
        for (int i = 0; i < shops().getChildCount(); i++) {
            ListView list = (ListView) shops().getChildAt(i).findViewById(R.id.nested_lst);
            for (int j = 0; j < list.getChildCount(); j++) {
                View row = list.getChildAt(j);
                if (productName.equals(text(row, R.id.txt_cart_name))) {
                    return row;
                }
            }
        }
        throw new AssertionError("no row " + productName);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The bottom bar: select-all, the cart's total and the checkout/delete button. */
    private View bar() {
        // The bar is reached as the parent of the select-all box, because the tests need its total
        // and button too.
        return (View) cart.findViewById(R.id.chk_select_all).getParent();
    }

    private void awaitTotal(String total) {
        // The label is a fixed prefix followed by the amount with two decimals, e.g. 174.00.
        await(() -> text(bar(), R.id.txt_total_price).equals("总计:￥" + total));
    }

    private void click(View parent, int id) {
        // Uses performClick so the view's own listener runs, just as it would for a tap.
        parent.findViewById(id).performClick();
    }

    @Test
    public void checkingAnItemAShopAndAllMovesTheTotals() {
        Store.CartLine water = put("农夫山泉饮用天然水", 2);
        put("康师傅红烧牛肉面", 1);
        Store.CartLine beer = put("青岛啤酒经典", 1);
        open();
        // All lines start ticked. Two waters at 28 each make 56, the noodles 52 and the beer 66,
        // which gives 174.00; the button counts three lines.
        awaitTotal("174.00");
        assertEquals("结算(3)", text(bar(), R.id.txt_to_settlement));

        click(row("农夫山泉饮用天然水"), R.id.chk_prod);
        // Unticking the water removes its 56, so 174 - 56 = 118. The shop box and select-all clear
        // because one of their lines is off, and the server line is unticked too.
        awaitTotal("118.00");
        assertFalse(water.checked);
        assertFalse(shop(0).checkView.isSelected());
        assertFalse(cart.findViewById(R.id.chk_select_all).isSelected());

        // Ticking shop 0's header ticks all its lines again, which brings back the water (174.00).
        // With every line ticked, select-all turns on.
        click(shop(0), R.id.chk_shop_title);
        awaitTotal("174.00");
        assertTrue(water.checked);
        assertTrue(cart.findViewById(R.id.chk_select_all).isSelected());

        // Select-all now clears everything. Shop 1's own subtotal also drops to 0.00, so the
        // per-shop totals follow the same ticks.
        cart.findViewById(R.id.chk_select_all).performClick();
        awaitTotal("0.00");
        assertFalse(water.checked || beer.checked);
        assertEquals("总计:￥0.00", text(shop(1), R.id.txt_total_price));
    }

    @Test
    public void plusAndMinusChangeTheQuantity() {
        Store.CartLine water = put("农夫山泉饮用天然水", 2);
        open();
        click(row("农夫山泉饮用天然水"), R.id.img_cart_add);
        // Each water costs 28, so plus gives 3 × 28 = 84.00, both on the server line and in the
        // count field; minus brings it back to 2 and 56.00.
        awaitTotal("84.00");
        assertEquals(3, water.number);
        assertEquals("3", text(row("农夫山泉饮用天然水"), R.id.txt_cart_count));

        click(row("农夫山泉饮用天然水"), R.id.img_cart_minus);
        awaitTotal("56.00");
        assertEquals(2, water.number);
    }

    @Test
    public void editModeDeletesTheTickedLines() {
        put("农夫山泉饮用天然水", 2);
        Store.CartLine noodles = put("康师傅红烧牛肉面", 1);
        open();
        // The title's right button switches to edit mode, where the bar's button deletes instead
        // of settling.
        cart.findViewById(R.id.txt_title_right).performClick();
        assertEquals("删除", text(bar(), R.id.txt_to_settlement));
        // In edit mode this click marks only the water, as the dialog's count of 1 and the
        // surviving noodles show.
        click(row("农夫山泉饮用天然水"), R.id.chk_prod);
        click(bar(), R.id.txt_to_settlement);

        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation is read from the latest dialog shown, and its message carries the
        // number of marked lines.
        assertEquals("确定要删除这1个商品？", text(confirm.getWindow().getDecorView(), R.id.txt_dialog_tips));
        click(confirm.getWindow().getDecorView(), R.id.txt_dialog_sure);
        // Waits for shop 0's list to shrink to one row, then checks that the server cart lost the
        // water line as well.
        await(() -> shop(0).productList.getChildCount() == 1);
        assertEquals(1, user.cart.size());
        assertTrue(user.cart.containsValue(noodles));
        assertEquals("康师傅红烧牛肉面", text(shop(0).productList.getChildAt(0), R.id.txt_cart_name));
    }

    @Test
    public void invalidLinesAreListedApartAndCleared() {
        // Off shelf and zero stock are two separate invalid causes, and each gets its own reason
        // text in the invalid block.
        put("青岛啤酒经典", 1).product.offShelf = true;
        Store.CartLine water = put("农夫山泉饮用天然水", 2);
        put("康师傅红烧牛肉面", 1).product.stock = 0;
        open();
        // Only the water is valid, so one shop block plus the invalid block make two children.
        assertEquals(2, shops().getChildCount());
        CartInvalidView invalid = (CartInvalidView) shops().getChildAt(1);
        List<String> reasons = new ArrayList<>();
        for (int i = 0; i < invalid.invalidList.getChildCount(); i++) {
            reasons.add(text(invalid.invalidList.getChildAt(i), R.id.txt_invalid_reason));
        }
        assertEquals(Arrays.asList("商品已下架", "该商品缺货"), reasons);
        // Invalid lines add nothing to the total, which is only the two waters, 56.00.
        awaitTotal("56.00");

        // Clearing removes the invalid lines on the server and drops the invalid block, leaving
        // the single shop.
        invalid.removeInvalidText.performClick();
        await(() -> shops().getChildCount() == 1 && user.cart.size() == 1);
        assertTrue(user.cart.containsValue(water));
        assertTrue(shops().getChildAt(0) instanceof CartShopView);
    }

    @Test
    public void shopsShowTheirPromotionsAndCouponsAndOneIsCollected() {
        put("农夫山泉饮用天然水", 2);
        put("青岛啤酒经典", 1);
        open();
        // Coupons and promotions load after the cart, so the test waits. Only shop 1 has a coupon;
        // shop 0 shows a money-off promotion and shop 1 a gift.
        await(() -> shop(1).couponView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, shop(0).couponView.getVisibility());
        await(() -> shop(1).giftView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, shop(0).minusView.getVisibility());
        assertEquals(View.GONE, shop(0).giftView.getVisibility());

        // The coupon strip opens a dialog titled with the shop's name, and its list fills only
        // after its own request.
        shop(1).couponView.performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("西湖酒水专营店", text(dialog, R.id.txt_shop_name));
        ListView coupons = (ListView) dialog.findViewById(R.id.lst);
        await(() -> coupons.getChildCount() == 1);
        assertEquals("酒水满减券", text(coupons.getChildAt(0), R.id.txt_occasion));

        // Collecting changes the button's text and gives the user a coupon built from that
        // template.
        click(coupons.getChildAt(0), R.id.txt_get);
        await(() -> text(coupons.getChildAt(0), R.id.txt_get).equals("已领取"));
        assertEquals(1, user.coupons.size());
        assertEquals("酒水满减券", user.coupons.get(0).template.title);

        // A row that showed a whole amount off, reused for a discount coupon, shows its decimal.
        CartsCouponResult.CartsCoupon coupon = (CartsCouponResult.CartsCoupon) coupons.getAdapter().getItem(0);
        coupon.CouponPrice = "15";
        // A fresh row is built for the whole amount of 15, then passed back as convertView once
        // the item becomes a discount, which is what exercises reuse.
        View row = coupons.getAdapter().getView(0, null, coupons);
        coupon.PreferentialType = 1;
        coupon.CouponDiscount = 0.85f;
        coupons.getAdapter().getView(0, row, coupons);
        assertEquals(View.VISIBLE, row.findViewById(R.id.txt_float).getVisibility());
        // 0.85 × 10 = 8.5, and the float view shows the part after the point followed by 折.
        assertEquals(".5折", text(row, R.id.txt_float));
    }

    /** A seller whose lines are all invalid gets no block even with another after it; the invalid floor, refreshed, shows only the new lines. */
    @Test
    public void aSellerWithOnlyInvalidLinesIsLeftOutBeforeAnother() {
        put("农夫山泉饮用天然水", 2).product.offShelf = true;
        put("康师傅红烧牛肉面", 1).product.stock = 0;
        put("青岛啤酒经典", 1);
        open();
        // Water and noodles share one seller and are both invalid, so that seller gets no block.
        // The beer's shop is block 0 and the invalid floor comes second.
        assertEquals(2, shops().getChildCount());
        assertEquals("西湖酒水专营店", shop(0).cartGroup.group_title);
        CartInvalidView invalid = (CartInvalidView) shops().getChildAt(1);
        assertEquals(2, invalid.invalidList.getAdapter().getCount());
        CartsResult.Carts left = (CartsResult.Carts) invalid.invalidList.getAdapter().getItem(0);
        // setCartsInfo with a one-item list replaces the old items rather than appending, so the
        // count drops from 2 to 1.
        invalid.setCartsInfo(new ArrayList<>(Arrays.asList(left)));
        assertEquals(1, invalid.invalidList.getAdapter().getCount());
    }

    /** The cart listens for placed orders and the server time from creation to destruction, once. */
    @Test
    public void theReceiverIsRegisteredOnceAndReleased() {
        put("农夫山泉饮用天然水", 2);
        ActivityController<CartActivity> controller = Robolectric.buildActivity(CartActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CartActivity.class).putExtra("type", 0)).setup();
        cart = controller.get();
        await(() -> shops().getChildCount() > 0);
        // A pause and resume in between must not register a second receiver.
        controller.pause().resume();
        assertEquals(1, receivers("cart_time"));
        settle();
        controller.pause().stop().destroy();
        // Destroying the screen releases the registration.
        assertEquals(0, receivers("cart_time"));
    }

    /** From the cart tab: the unticked line stays in the cart and out of the order. */
    @Test
    public void checkoutOrdersTheTickedLinesAndOpensSettlement() {
        Store.CartLine water = put("农夫山泉饮用天然水", 2);
        put("康师傅红烧牛肉面", 1);
        Store.CartLine beer = put("青岛啤酒经典", 1);
        TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // Tab 2 is the cart tab. The embedded CartActivity is reached through the context of its
        // scroll view.
        tabs.setCurrentTab(2);
        cart = (CartActivity) tabs.getCurrentView().findViewById(R.id.ly_scroll).getContext();
        // Two shops: the self-run warehouse with the water and the noodles, and the drinks shop
        // with the beer.
        await(() -> shops().getChildCount() == 2);

        click(row("青岛啤酒经典"), R.id.chk_prod);
        // Unticking the beer leaves 56 + 52 = 108.00.
        awaitTotal("108.00");
        List<Store.Order> orders = server.store.orders;
        // The new order is read at index before (the old size), so orders already in the store are
        // ignored.
        int before = orders.size();
        click(bar(), R.id.txt_to_settlement);
        settle();

        Store.Order order = orders.get(before);
        assertEquals(before + 1, orders.size());
        assertEquals("进货宝自营杭州仓", order.company.name);
        assertEquals(2, order.lines.size());
        assertEquals(water.product, order.lines.get(0).product);
        assertEquals(2, order.lines.get(0).number);
        // The order's goods money matches the bar, and the unticked beer is still in the cart.
        assertEquals(108.0, order.goodsMoney(), 0.001);
        assertTrue(user.cart.containsValue(beer));

        // Settlement opens with the order's group id passed as orderId.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OrderSettlementActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(order.groupId, next.getStringExtra("orderId"));
    }
}
