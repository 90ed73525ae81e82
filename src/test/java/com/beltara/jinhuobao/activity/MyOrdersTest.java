/*
 * Besides the order tests, the class holds static helpers that the other screen tests import: one
 * reaches Mine, one follows a started intent into a running activity, one reads a pager page's
 * list, and one starts a refresh. The store comes seeded with a completed order 900001 and a
 * shipped order 900002. submitted adds 900003 with a used coupon and some balance, so that
 * cancelling it can be shown to give both back. Tests click through the screens, await each change
 * that depends on the server, and read store objects directly to confirm what the server did.
 */
package com.beltara.jinhuobao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import backend.Store;
import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.ScreenTest;
import com.beltara.jinhuobao.TabMainActivity;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.model.MyOrdersResult;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My orders from Mine: the four tabs, detail, cancel with a reason, logistics and evaluation. */
public class MyOrdersTest extends ScreenTest {

    /** Opens the tabs at Mine and gives its tab view. */
    static View mine() {
        // setup runs the activity through create, start and resume, so the tab host is ready to
        // use.
        TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // Tab index 3 is Mine. After the click switches the host, getCurrentView returns Mine's
        // content.
        tabs.getTabWidget().getChildTabViewAt(3).performClick();
        return tabs.getCurrentView();
    }

    /** Starts the screen the app asked for last, as the system would. */
    static <T extends Activity> T next(Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each call takes the next
        // start in order and fails on a null intent when nothing else was started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The same intent is passed on, so the new screen receives the extras the app put into it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A submitted order (status 1) that used a coupon and some balance. */
    private Store.Order submitted(Store.User user) {
        Store.Order order = new Store.Order();
        order.code = "900003";
        order.user = user;
        // The order belongs to the company of product 1, the product it contains.
        order.company = server.store.products.get(1).company;
        order.address = user.addresses.get(0);
        order.status = 1;
        order.submitTime = Store.now();
        Store.OrderLine line = new Store.OrderLine();
        line.product = server.store.products.get(1);
        // Five of product 1 at its listed price.
        line.number = 5;
        line.price = line.product.price;
        order.lines.add(line);
        order.coupons.add(server.store.give(user, server.store.couponTemplates.get(0)));
        // The coupon is marked used by this order. Cancelling must set it back to 0, and the
        // cashUsed of 3 must return to the balance.
        order.coupons.get(0).status = 1;
        order.couponMoney = 10;
        order.cashUsed = 3;
        // Added to the store only, so the screens see the order on their next load.
        server.store.orders.add(order);
        return order;
    }

    private MyOrdersActivity openOrders() {
        mine().findViewById(R.id.txt_my_order).performClick();
        return next(MyOrdersActivity.class);
    }

    /** The list of a pager page of my orders or my coupons. */
    static ListView list(Activity screen, int page) throws Exception {
        // pagerAdapter is a private field read by reflection, and fragments is then read as a
        // public field of its class. This works for any screen with that shape and throws
        // otherwise.
        java.lang.reflect.Field field = screen.getClass().getDeclaredField("pagerAdapter");
        field.setAccessible(true);
        Object adapter = field.get(screen);
        Object fragments = adapter.getClass().getField("fragments").get(adapter);
        // getView is null until the page's fragment has created its view, and the call would then
        // fail here.
        return ((android.support.v4.app.Fragment) ((java.util.List<?>) fragments).get(page)).getView()
                .findViewById(R.id.list_view);
    }

    /** Starts a pull-to-refresh whose header moves at once (the test clock stands still). */
    static PtrFrameLayout pull(PtrFrameLayout refresh) {
        // A minimum loading time and a close duration of zero let the header close as soon as the
        // refresh completes, with no wait on the clock.
        refresh.setLoadingMinTime(0);
        refresh.setDurationToCloseHeader(0);
        refresh.autoRefresh(true, 0);
        // Asserting the start means that a later check for a stopped refresh shows it ended, not
        // that it never began.
        assertTrue(refresh.isRefreshing());
        return refresh;
    }

    private static String status(ListView list, int row) {
        // With a null convert view, each call inflates a new row.
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.txt_order_status)).getText().toString();
    }

    @Test
    public void tabsListTheOrdersByStatus() throws Exception {
        submitted(signIn());
        MyOrdersActivity orders = openOrders();
        int[] tabs = {R.id.txt_all, R.id.txt_waiting_send, R.id.txt_waiting_receiving, R.id.txt_complete};
        // Expected statuses per tab, in list order: the All tab holds the submitted, completed and
        // shipped orders, and each other tab holds one of them.
        String[][] shown = {{"已提交", "已完成", "已发货"}, {"已提交"}, {"已发货"}, {"已完成"}};
        for (int tab = 0; tab < 4; tab++) {
            orders.findViewById(tabs[tab]).performClick();
            ListView list = list(orders, tab);
            // A final copy of tab for the lambda.
            int t = tab;
            await(() -> list.getAdapter().getCount() == shown[t].length);
            for (int row = 0; row < shown[tab].length; row++) {
                assertEquals(shown[tab][row], status(list, row));
            }
        }
    }

    @Test
    public void aRecycledRowShowsOnlyTheCoversOfItsOwnOrder() throws Exception {
        Store.Order order = submitted(signIn());
        Store.OrderLine line = new Store.OrderLine();
        line.product = server.store.products.get(2);
        line.number = 1;
        line.price = line.product.price;
        // A second line gives order 900003 two products, so its row fills the second cover image.
        order.lines.add(line);
        ListView list = list(openOrders(), 0);
        await(() -> list.getAdapter().getCount() == 3);
        int two = 0;
        // Finds the row of order 900003 by its code rather than relying on the list order.
        while (!"900003".equals(((MyOrdersResult.MyOrder) list.getAdapter().getItem(two)).code)) {
            two++;
        }
        View row = list.getAdapter().getView(two, null, list);
        ImageView second = row.findViewById(R.id.img_2);
        // The cover image loads asynchronously.
        await(() -> second.getDrawable() != null);
        // The same view is bound to another order, which has no second cover, so img_2 must be
        // cleared.
        list.getAdapter().getView(two == 0 ? 1 : 0, row, list);
        assertEquals(null, second.getDrawable());
    }

    @Test
    public void aFailedReloadEndsTheSpinnerOfItsOwnTab() throws Exception {
        signIn();
        MyOrdersActivity orders = openOrders();
        // The initial loads finish with the working URL before it is broken.
        settle();
        // Nothing listens on port 1 of the loopback address, so every request fails.
        AppConfig.baseUrl = "http://127.0.0.1:1/";
        for (int tab : new int[] {0, 2}) {
            orders.findViewById(tab == 0 ? R.id.txt_all : R.id.txt_waiting_receiving).performClick();
            // The list's parent is that tab's pull-to-refresh frame; each tab's own spinner must
            // stop when its own reload fails.
            PtrFrameLayout refresh = pull((PtrFrameLayout) list(orders, tab).getParent());
            await(() -> !refresh.isRefreshing());
        }
        // The server URL is put back for the tests that follow.
        AppConfig.baseUrl = server.baseUrl();
    }

    @Test
    public void aChangedOrderAfterPausesReloadsTheListsOnceAndSurvivesRecreation() throws Exception {
        signIn();
        ActivityController<MyOrdersActivity> screen = Robolectric.buildActivity(MyOrdersActivity.class).setup();
        ListView all = list(screen.get(), 0);
        await(() -> all.getAdapter().getCount() == 2);
        // Two pause and resume cycles come before the change broadcast. A count still at 2 after
        // settle shows the list was replaced and not appended to, however many reloads the
        // broadcast set off.
        screen.pause().resume().pause().resume();
        screen.get().sendBroadcast(new Intent("android.intent.action.ChangeOrder"));
        settle();
        assertEquals(2, all.getAdapter().getCount());

        // Recreation after the broadcast must not throw; no further assertion follows.
        screen.recreate();
        settle();
    }

    @Test
    public void detailShowsTheOrderAndCancelWithAReasonGivesBackCouponAndBalance() throws Exception {
        Store.User user = signIn();
        Store.Order order = submitted(user);
        // The balance before cancelling, used to check that 3 comes back.
        double cash = user.cash;
        MyOrdersActivity orders = openOrders();
        // Page 1 is the waiting-to-send tab, where only the submitted order appears.
        ListView list = list(orders, 1);
        await(() -> list.getAdapter().getCount() == 1);

        list.getAdapter().getView(0, null, list).performClick();
        OrderDetailActivity detail = next(OrderDetailActivity.class);
        TextView status = detail.findViewById(R.id.txt_order_status);
        await(() -> status.getText().toString().equals("已提交"));
        assertEquals("订单号：900003", ((TextView) detail.findViewById(R.id.txt_order_code)).getText().toString());
        // The order has one line, so the detail list has one row.
        assertEquals(1, ((ListView) detail.findViewById(R.id.lst)).getAdapter().getCount());

        // Back on the list, a fresh row view is bound to reach its cancel button.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.txt_order_cancel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.txt_sure).performClick();
        // Confirming with no reason chosen is refused by a toast.
        assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.txt_reason2).performClick();
        dialog.findViewById(R.id.txt_sure).performClick();
        await(() -> "取消成功!".equals(ShadowToast.getTextOfLatestToast()));
        // After cancelling, the store's order has status 4 and keeps the chosen reason's text.
        assertEquals(4, order.status);
        assertEquals(((TextView) dialog.findViewById(R.id.txt_reason2)).getText().toString(), order.cancelReason);
        assertEquals(0, order.coupons.get(0).status);
        // The 3 is the order's cashUsed returned to the balance; the delta absorbs floating-point
        // rounding.
        assertEquals(cash + 3, user.cash, 0.001);
        // Once cancelled, the order leaves the waiting-to-send page.
        await(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void logisticsOfAShippedOrderListsItsTrack() throws Exception {
        signIn();
        MyOrdersActivity orders = openOrders();
        orders.findViewById(R.id.txt_waiting_receiving).performClick();
        ListView list = list(orders, 2);
        // Only the shipped order 900002 is on page 2.
        await(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).performClick();
        OrderDetailActivity detail = next(OrderDetailActivity.class);
        await(() -> ((TextView) detail.findViewById(R.id.txt_order_status)).getText().toString().equals("已发货"));

        detail.findViewById(R.id.txt_check_logistics).performClick();
        LogisticsActivity logistics = next(LogisticsActivity.class);
        ListView track = logistics.findViewById(R.id.lst);
        // The track has two entries, and the first one listed is checked.
        await(() -> track.getAdapter().getCount() == 2);
        assertEquals("已发货", ((TextView) logistics.findViewById(R.id.txt_status)).getText().toString());
        assertEquals("900002", ((TextView) logistics.findViewById(R.id.txt_code)).getText().toString());
        assertEquals("商品已出库，配送员正在送货途中", ((TextView) track.getAdapter().getView(0, null, track)
                .findViewById(R.id.txt_content)).getText().toString());
    }

    @Test
    public void aReceivedOrderIsEvaluatedOnce() throws Exception {
        signIn();
        // The seeded completed order, held so that its scored flag can be checked later.
        Store.Order order = server.store.order("900001");
        MyOrdersActivity orders = openOrders();
        orders.findViewById(R.id.txt_complete).performClick();
        ListView list = list(orders, 3);
        await(() -> list.getAdapter().getCount() == 1);
        TextView evaluate = list.getAdapter().getView(0, null, list).findViewById(R.id.txt_order_cancel);
        assertEquals("去评价", evaluate.getText().toString());
        evaluate.performClick();
        EvaluationActivity evaluation = next(EvaluationActivity.class);

        evaluation.findViewById(R.id.txt_submit).performClick();
        // Submitting without a salesman rating is refused with a toast.
        assertEquals("请为业务员评分", ShadowToast.getTextOfLatestToast());
        ((RatingBar) evaluation.findViewById(R.id.rb_salesman)).setRating(5);
        ((RatingBar) evaluation.findViewById(R.id.rb_sender)).setRating(2);
        evaluation.findViewById(R.id.txt_submit).performClick();
        await(evaluation::isFinishing);
        assertTrue(order.scored);
        assertEquals("评价成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // After the list reloads, the evaluate button is hidden, so the order cannot be evaluated
        // a second time.
        await(() -> list.getAdapter().getCount() == 1
                && list.getAdapter().getView(0, null, list).findViewById(R.id.txt_order_cancel).getVisibility() == View.GONE);
    }
}
