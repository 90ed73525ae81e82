/*
 * Walks the buying flow end to end against the in-process store: scanning or history into a
 * product's detail, the seckill pages, the detail's countdown, settling a two-seller cart into
 * placed orders, the balance cap and a restored coupon page. Each screen is built from the intent
 * the previous one started. Results for screens started for a result are handed back by hand.
 * Assertions compare the visible labels with the worked prices and with the store's cart, orders
 * and stock. The static limit flag is shared state, and one test sets it on and off again.
 */
package com.beltara.jinhuobao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;
import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.ScreenTest;
import com.beltara.jinhuobao.coupon.UsableCouponFragment;
import com.beltara.jinhuobao.model.Coupon;
import com.beltara.jinhuobao.model.UsableCouponsResult;
import com.beltara.jinhuobao.view.OrderSettlementView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Product detail, seckill and the order flow from the cart to a placed order. */
public class OrderFlowTest extends ScreenTest {

    /**
     * Runs the screen through create, start and resume, so its views exist and its first requests
     * have gone out before it returns.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen of this type that the app started last, once started, opened in turn. */
    private static <T extends Activity> T next(Class<T> type) {
        // Peeks first and consumes the queued intent only once its target is the wanted class, so
        // waiting never takes away the intent it waits for.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        await(() -> app.peekNextStartedActivity() != null
                && type.getName().equals(app.peekNextStartedActivity().getComponent().getClassName()));
        return open(type, app.getNextStartedActivity());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A scanned code opens the detail, adding stays within the daily limit; the history list opens it too. */
    @Test
    public void productDetailFromScanAndHistoryAddsWithinLimit() {
        Store.User user = signIn();
        // With the flag on, the detail refuses adds past the limit itself; it is switched off
        // again below so the server's own refusal can be seen.
        AddressFlags.isLimitBuy = true;
        Intent input = new Intent(RuntimeEnvironment.getApplication(), InputActivity.class).putExtra("type", "102");
        InputActivity scan = open(InputActivity.class, input);
        ((EditText) scan.findViewById(R.id.edt_code)).setText("6901035603003");
        scan.findViewById(R.id.txt_submit).performClick();
        ProductDetailActivity detail = next(ProductDetailActivity.class);
        assertEquals("青岛啤酒经典", text(detail, R.id.txt_prod_name));
        assertEquals("限购:10", text(detail, R.id.txt_max_buy));
        detail.findViewById(R.id.img_prod_add).performClick();
        // The count changes only after the add request is answered, hence the wait.
        await(() -> text(detail, R.id.txt_prod_count).equals("1"));
        assertEquals("1", text(detail, R.id.txt_cart_count));
        assertEquals(1, user.cart.values().iterator().next().number);

        // From the scan history: the entry is fetched again and opens the detail with the cart's count.
        user.cart.values().iterator().next().number = 10;
        ScanResultListActivity history = open(ScanResultListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScanResultListActivity.class).putExtra("type", 0));
        ListView list = history.findViewById(R.id.lst);
        // The one entry is the code scanned above.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        ProductDetailActivity again = next(ProductDetailActivity.class);
        assertEquals("10", text(again, R.id.txt_prod_count));
        again.findViewById(R.id.img_prod_add).performClick();
        // This is read without waiting because, with the flag on, the refusal is shown at once and
        // no request is sent.
        assertEquals("限购数量：10", ShadowToast.getTextOfLatestToast());
        AddressFlags.isLimitBuy = false; // the backend holds the user to the limit all the same
        again.findViewById(R.id.img_prod_add).performClick();
        // With the flag off the add reaches the server, its refusal arrives as a toast, and both
        // the label and the cart stay at 10.
        await(() -> "每日限购10箱".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("10", text(again, R.id.txt_prod_count));
        assertEquals(10, user.cart.values().iterator().next().number);
    }

    /**
     * Returns the last activity marked seckill, or null when there is none; the callers read its
     * id and items straight away.
     */
    private Store.Activity seckill() {
        Store.Activity seckill = null;
        for (Store.Activity a : server.store.activities) {
            if (a.seckill) {
                seckill = a;
            }
        }
        return seckill;
    }

    /** Without a product the detail counts down to the seckill; its link opens the seckill pages, where a running item is grabbed once. */
    @Test
    public void seckillFromDetailPagesAndGrab() {
        Store.User user = signIn();
        Store.Activity seckill = seckill();
        // The far-future begin time keeps the countdown running through the test, and the link
        // carries the seckill's id for the page it opens.
        ProductDetailActivity detail = open(ProductDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                        .putExtra("beginTime", "2099-01-01 20:00:00").putExtra("link", "activity/" + seckill.id));
        assertTrue(text(detail, R.id.txt_second_kill).startsWith("距离20点场开始 "));
        detail.findViewById(R.id.ly_second_kill).performClick();
        SeckillActivity page = next(SeckillActivity.class);
        android.support.v4.view.ViewPager pager = page.findViewById(R.id.viewpager);
        ListView today = pager.getChildAt(0).findViewById(R.id.list);
        assertEquals("农夫山泉饮用天然水", ((TextView) today.getChildAt(0).findViewById(R.id.txt_prod_name)).getText().toString());
        page.findViewById(R.id.txt_tomorrow).performClick();
        for (int i = 0; i < 5; i++) { // lets the pager's scroll run to its end
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            pager.computeScroll();
        }
        // Page 1 is tomorrow's. The pager keeps its neighbouring page attached, so today's list
        // stays reachable for the grabs below.
        assertEquals(1, pager.getCurrentItem());
        today.getChildAt(0).findViewById(R.id.txt_get).performClick();
        await(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        // The first grab puts one of the first item's product in the cart; the second is refused,
        // and the store counts one sold.
        assertEquals(1, user.cart.get(seckill.today.get(0).product.id).number);
        today.getChildAt(0).findViewById(R.id.txt_get).performClick();
        await(() -> "每人限抢一件".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, seckill.today.get(0).sold);
    }

    /** The not-found detail's countdown stops once the round has begun, and with the screen. */
    @Test
    public void detailCountdownStopsAtTheRoundAndWithTheScreen() {
        // Begin times are given in this layout, here five seconds in the past.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ProductDetailActivity begun = open(ProductDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                        .putExtra("beginTime", format.format(new java.util.Date(System.currentTimeMillis() - 5000))));
        // Three simulated seconds let the countdown tick past the begun round. A next task time of
        // ZERO means nothing is left queued on the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(text(begun, R.id.txt_second_kill).endsWith(" 00:00:00"));
        assertEquals(java.time.Duration.ZERO, shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime());

        // A screen counting towards a far-future round is taken through destroy; nothing queued
        // after the idle shows its ticks were stopped with it.
        Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                        .putExtra("beginTime", "2099-01-01 20:00:00")).setup().pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(java.time.Duration.ZERO, shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** A running row that a refresh reuses for an ended item grabs nothing; the page survives recreation. */
    @Test
    public void seckillRowsReusedAndPageRecreated() {
        signIn();
        Store.Activity seckill = seckill();
        ProductDetailActivity detail = open(ProductDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                        .putExtra("beginTime", "2099-01-01 20:00:00").putExtra("link", "activity/" + seckill.id));
        detail.findViewById(R.id.ly_second_kill).performClick();
        SeckillActivity page = next(SeckillActivity.class);
        ListView today = ((android.support.v4.view.ViewPager) page.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.list);
        // The first row starts as a running item, with the grab label.
        assertEquals("抢", text(today.getChildAt(0), R.id.txt_get));
        // Selling every unit ends today's items on the server, so the refresh brings the same rows
        // back in their ended state.
        for (Store.SeckillItem item : seckill.today) {
            item.sold = item.total;
        }
        in.srain.cube.views.ptr.PtrFrameLayout refresh = page.findViewById(R.id.refresh_header);
        refresh.setDurationToCloseHeader(0); // the header's scrolling waits on a clock that idling keeps still
        refresh.autoRefresh();
        settle();
        // A short extra idle lets the header close and the reused rows redraw.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals("完", text(today.getChildAt(0), R.id.txt_get));
        ShadowToast.reset();
        today.getChildAt(0).findViewById(R.id.txt_get).performClick();
        settle();
        // No toast at all shows the ended row sent no grab, since any answer would have shown one.
        assertEquals(0, ShadowToast.shownToastCount());

        // recreate destroys the page and builds it again from saved state; both day pages must
        // come back.
        SeckillActivity again = Robolectric.buildActivity(SeckillActivity.class, page.getIntent()).setup().recreate().get();
        assertEquals(2, ((android.support.v4.view.ViewPager) again.findViewById(R.id.viewpager)).getChildCount());
    }

    /**
     * A fixture product that is missing fails with its name instead of a null further on.
     */
    private Store.Product product(String name) {
        for (Store.Product p : server.store.products) {
            if (p.name.equals(name)) {
                return p;
            }
        }
        throw new AssertionError(name);
    }

    /** A checked cart line, as adding from the lists leaves it. */
    private void putInCart(Store.User user, String name, int number) {
        Store.CartLine line = new Store.CartLine();
        line.id = server.store.newId();
        line.product = product(name);
        line.number = number;
        // The cart is keyed by product id, so a second call for the same product replaces the line
        // rather than adding to it.
        user.cart.put(line.product.id, line);
    }

    /** The screen the given one started for a result, once it has been started. */
    private static <T extends Activity> T forResult(Activity from, Class<T> type) {
        // Works like next, but reads the caller's requests for a result and consumes the intent
        // only once it targets the wanted class.
        await(() -> shadowOf(from).peekNextStartedActivityForResult() != null && type.getName().equals(
                shadowOf(from).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        return open(type, shadowOf(from).getNextStartedActivityForResult().intent);
    }

    /** The result the called screen set, handed back to its caller. */
    private static void returnResult(Activity caller, Activity callee) {
        // The callee's starting intent tells the caller which of its requests is answered; the
        // code and data are whatever the callee set.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /**
     * Checkout from the cart opens the settlement: the seller's 满减, another address, a send time,
     * the coupons (another seller's unusable, a single basic one for one order only), the balance
     * and the business code; confirming places the order and charges what it showed.
     */
    @Test
    public void settlementPlacesTheOrder() {
        Store.User user = signIn();
        putInCart(user, "青岛啤酒经典", 2);       // the seller's order, 132.00
        putInCart(user, "农夫山泉饮用天然水", 11);  // the self-operated order, 308.00, 20 off from 300
        server.store.give(user, server.store.couponTemplates.get(0)); // basic, 10 off from 100
        server.store.give(user, server.store.couponTemplates.get(1)); // the drinks shop's, 15 off from 200
        Store.Address other = server.store.addAddress(user, "浙江省", "杭州市", "上城区", "解放路8号", "李四", "上城超市", "13900000000");
        other.status = "success";

        CartActivity cart = open(CartActivity.class, new Intent(RuntimeEnvironment.getApplication(), CartActivity.class).putExtra("type", 0));
        android.widget.LinearLayout shops = cart.findViewById(R.id.ly_scroll);
        // Checkout is pressed only once both shops' blocks are shown.
        await(() -> shops.getChildCount() >= 2);
        cart.findViewById(R.id.txt_to_settlement).performClick();
        OrderSettlementActivity settle = next(OrderSettlementActivity.class);
        android.widget.LinearLayout orders = settle.findViewById(R.id.ly_main);
        await(() -> text(settle, R.id.txt_minus_price).equals("已优惠:￥80.00")); // 满减, the basic coupon and the balance
        android.view.View beer = orders.getChildAt(0);
        assertEquals("西湖酒水专营店", text(beer, R.id.txt_shop_name));
        assertEquals(android.view.View.GONE, beer.findViewById(R.id.ly_full_minus).getVisibility());
        assertEquals("-￥20.00", text(orders.getChildAt(1), R.id.txt_full_minus));
        // Worked: 132.00 + 308.00 = 440.00; less 80.00 off (20 of 满减, 10 from the coupon and so 50
        // of balance), that leaves 360.00.
        assertEquals("需付:￥360.00", text((android.view.View) settle.findViewById(R.id.txt_minus_price).getParent(), R.id.txt_price));
        // The single basic coupon lands on one order only. holder is that order's index, read from
        // its saving label, so the rest works whichever order took it.
        int holder = text(beer, R.id.txt_get_coupon).equals("节省10.00元") ? 0 : 1;
        assertEquals("不使用优惠券", text(orders.getChildAt(1 - holder), R.id.txt_get_coupon));

        settle.findViewById(R.id.ly_receiver).performClick();
        MyAddressActivity addresses = forResult(settle, MyAddressActivity.class);
        ListView addressList = addresses.findViewById(R.id.lst_address);
        await(() -> addressList.getAdapter() != null && addressList.getAdapter().getCount() == 2);
        // Row 1 is the address added above; clicking its view picks it as the picker's result.
        addressList.getAdapter().getView(1, null, addressList).performClick();
        returnResult(settle, addresses);
        assertEquals("李四", text(settle, R.id.txt_receiver));

        beer.findViewById(R.id.txt_send_time).performClick();
        SetSendTimeActivity sendTime = forResult(settle, SetSendTimeActivity.class);
        android.widget.LinearLayout days = sendTime.findViewById(R.id.ly_main);
        // Picks a date cell in the second day row; its text must then head the send-time label.
        TextView secondDay = (TextView) ((android.view.ViewGroup) days.getChildAt(1)).getChildAt(1);
        secondDay.performClick();
        sendTime.findViewById(R.id.txt_afternoon).performClick();
        sendTime.findViewById(R.id.txt_sure).performClick();
        returnResult(settle, sendTime);
        // The afternoon choice appears as the 14:00-20:00 window on the seller's order only.
        assertEquals(secondDay.getText() + " 14:00-20:00送达", text(beer, R.id.txt_send_time));

        // The order without the basic coupon is not offered it: its one piece is taken.
        orders.getChildAt(1 - holder).findViewById(R.id.txt_get_coupon).performClick();
        OrderCoupnsActivity coupons = forResult(settle, OrderCoupnsActivity.class);
        assertEquals("可用优惠券(0)", text(coupons, R.id.txt_usable));
        orders.getChildAt(holder).findViewById(R.id.txt_get_coupon).performClick();
        OrderCoupnsActivity picker = forResult(settle, OrderCoupnsActivity.class);
        assertEquals("可用优惠券(1)", text(picker, R.id.txt_usable));
        // The unusable one is the other seller's shop coupon.
        assertEquals("不可用优惠券(1)", text(picker, R.id.txt_unusable));
        ListView basic = picker.findViewById(R.id.lst_basic);
        // The coupon already applied to this order comes preselected.
        assertTrue(basic.getAdapter().getView(0, null, basic).findViewById(R.id.img_check).isSelected());
        picker.findViewById(R.id.txt_sure).performClick();
        returnResult(settle, picker);
        assertEquals("节省10.00元", text(orders.getChildAt(holder), R.id.txt_get_coupon));

        settle.findViewById(R.id.txt_submit).performClick();
        // Without a business code the submit is refused locally and places nothing.
        assertEquals("请填写业务码", ShadowToast.getTextOfLatestToast());
        ((EditText) settle.findViewById(R.id.edt_invite_code)).setText("A100");
        settle.findViewById(R.id.txt_submit).performClick();
        OrderSuccessActivity success = next(OrderSuccessActivity.class);
        await(() -> text(success, R.id.txt_tips).equals("恭喜您有2个订单提交成功"));
        assertEquals(2, ((ListView) success.findViewById(R.id.lst)).getAdapter().getCount());
        double couponMoney = 0;
        double payable = 0;
        for (Store.Order order : server.store.orders) {
            // Both orders of this checkout carry the group id the settlement was opened with.
            if (order.groupId.equals(settle.getIntent().getStringExtra("orderId"))) {
                assertEquals(1, order.status);
                assertEquals(other, order.address);
                couponMoney += order.couponMoney;
                payable += order.payable();
            }
        }
        // Coupon money holds only the basic coupon's 10; the payables add up to the 360 shown, and
        // the balance is used up.
        assertEquals(10, couponMoney, 0.001);
        assertEquals(360, payable, 0.001);
        assertEquals(0, user.cash, 0.001);
        assertEquals(0, user.cart.size());
        // The stock reflects the two beers just ordered, and the cart was emptied by the order.
        assertEquals(198, product("青岛啤酒经典").stock);
        success.findViewById(R.id.txt_to_order).performClick();
        assertEquals(MyOrdersActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** A balance that covers the order stays capped at what is due when it is set again or a coupon comes after it. */
    @Test
    public void aBalanceCoveringTheOrderStaysCappedAtTheAmountDue() {
        Store.User user = signIn();
        // A balance far above the order makes every step below press against the cap.
        user.cash = 1000;
        putInCart(user, "农夫山泉饮用天然水", 11); // 308.00, 20 off from 300
        server.store.give(user, server.store.couponTemplates.get(0)); // basic, 10 off from 100
        CartActivity cart = open(CartActivity.class, new Intent(RuntimeEnvironment.getApplication(), CartActivity.class).putExtra("type", 0));
        android.widget.LinearLayout shops = cart.findViewById(R.id.ly_scroll);
        await(() -> shops.getChildCount() >= 1);
        cart.findViewById(R.id.txt_to_settlement).performClick();
        OrderSettlementActivity settle = next(OrderSettlementActivity.class);
        await(() -> text(settle, R.id.txt_minus_price).equals("已优惠:￥308.00")); // 满减, the basic coupon and 278 of the balance
        android.view.View bar = (android.view.View) settle.findViewById(R.id.txt_minus_price).getParent();
        OrderSettlementView order = (OrderSettlementView) ((android.widget.LinearLayout) settle.findViewById(R.id.ly_main)).getChildAt(0);
        assertEquals("需付:￥0.00", text(bar, R.id.txt_price));

        // Setting the balance again, even far above the order, must not push the amount due below
        // zero.
        order.setBalance(1000);
        assertEquals("需付:￥0.00", text(bar, R.id.txt_price));
        Coupon basic = order.order.basic;
        // Without the coupon the amount due after 满减 rises to 288.00.
        order.setBasicCoupon(null);
        order.balanceLayout.performClick();
        order.balanceLayout.performClick(); // off and on: the balance covers all 288.00
        // Restoring the coupon would leave 10 of balance beyond what is due; the cap keeps the due
        // amount at 0 and the total off at 308, the order's whole price.
        order.setBasicCoupon(basic);
        assertEquals("需付:￥0.00", text(bar, R.id.txt_price));
        assertEquals("已优惠:￥308.00", text(settle, R.id.txt_minus_price));
    }

    /** The picker's usable-coupon page, made again by the system, takes its host from the attach and lists its coupons. */
    @Test
    public void theUsableCouponPageIsRestoredWithItsHost() {
        OrderCoupnsActivity picker = open(OrderCoupnsActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderCoupnsActivity.class)
                .putExtra("coupons", new UsableCouponsResult.OrderCoupon()));
        // Built with no arguments, as the system builds it when restoring, so the page gets its
        // host only from being attached to the picker.
        UsableCouponFragment page = (UsableCouponFragment) Fragment.instantiate(picker, UsableCouponFragment.class.getName(), null);
        // commitNow attaches it at once, so its view exists for the calls below.
        picker.getSupportFragmentManager().beginTransaction().add(page, "usable").commitNow();
        Coupon basic = new Coupon();
        basic.ID = "1";
        basic.Title = "新人专享券";
        basic.Price = 10;
        // Only the basic list gets a coupon; the other two lists stay empty.
        page.setCoupons(new ArrayList<>(Arrays.asList(basic)), new ArrayList<Coupon>(), new ArrayList<Coupon>());
        ListView list = page.getView().findViewById(R.id.lst_basic);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("新人专享券", text(list.getAdapter().getView(0, null, list), R.id.txt_occasion));
    }

    private static String text(android.view.View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
