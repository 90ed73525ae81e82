/*
 * Drives the coupon screens against the test server and, in the last two tests, a coupon adapter
 * and fragment built directly. Coupons are created in the store with server.store.give, and their
 * status can be set on the returned coupon before any screen loads. Pager lists are reached
 * through MyOrdersTest.list. Rows are built with a null convert view, except in the one test where
 * reusing a view is the point. Faults are injected by changing AppConfig.baseUrl or
 * AppConfig.authToken and are undone right after settle, so only the calls in between see them.
 */
package com.beltara.jinhuobao.activity;

import static com.beltara.jinhuobao.activity.MyOrdersTest.list;
import static com.beltara.jinhuobao.activity.MyOrdersTest.mine;
import static com.beltara.jinhuobao.activity.MyOrdersTest.next;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;
import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.ScreenTest;
import com.beltara.jinhuobao.adapter.CouponAdapter;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.coupon.CouponListFragment2;
import com.beltara.jinhuobao.model.ActivitiesResult;
import com.beltara.jinhuobao.model.Coupon;
import com.beltara.jinhuobao.model.UsableCouponsResult;
import com.beltara.jinhuobao.view.SingleButtonConfirmDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** My coupons from Mine by state, exchanging a code (once), and the coupon rules. */
public class MyCouponsTest extends ScreenTest {

    /**
     * Opens the coupon list from the Mine tab and returns the started screen.
     */
    private MyCouponsActivity openCoupons() {
        mine().findViewById(R.id.txt_my_coupons).performClick();
        return next(MyCouponsActivity.class);
    }

    /**
     * Types a code into the input screen that the title's right button opens, then submits it. The
     * outcome arrives later as a dialog or a toast, so callers must await it.
     */
    private static void exchange(MyCouponsActivity coupons, String code) {
        coupons.findViewById(R.id.txt_title_right).performClick();
        InputActivity input = next(InputActivity.class);
        ((EditText) input.findViewById(R.id.edt_code)).setText(code);
        input.findViewById(R.id.txt_submit).performClick();
    }

    @Test
    public void tabsListTheCouponsByStateAndTheServerTimeArrives() throws Exception {
        Store.User user = signIn();
        for (int state = 0; state < 3; state++) {
            // Gives one coupon of each of the first three templates, with status equal to the
            // index: 0 for the usable tab, 1 for used and 2 for invalid, which matches the tab
            // order below.
            server.store.give(user, server.store.couponTemplates.get(state)).status = state;
        }
        MyCouponsActivity coupons = openCoupons();
        int[] tabs = {R.id.txt_useful, R.id.txt_used, R.id.txt_invalid};
        for (int tab = 0; tab < 3; tab++) {
            coupons.findViewById(tabs[tab]).performClick();
            ListView list = list(coupons, tab);
            // Each tab must show exactly one coupon, titled by the template with the same index.
            await(() -> list.getAdapter().getCount() == 1);
            TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.txt_occasion);
            assertEquals(server.store.couponTemplates.get(tab).title, title.getText().toString());
        }
        // couponTime stays 0 until the screen has received the server's time.
        await(() -> coupons.couponTime != 0);
    }

    @Test
    public void aCodeIsExchangedOnceAndTheCouponShows() throws Exception {
        Store.User user = signIn();
        exchange(openCoupons(), "JHB2026");
        await(() -> ShadowDialog.getLatestDialog() instanceof SingleButtonConfirmDialog);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("优惠券兑换成功", ((TextView) done.findViewById(R.id.txt_dialog_tips)).getText().toString());
        // Exactly one coupon from the code's template, counted in the store.
        assertEquals(1, exchanged(user));

        done.findViewById(R.id.txt_dialog_sure).performClick();
        // Confirming the success dialog starts the coupon list again, and next builds that fresh
        // screen.
        MyCouponsActivity coupons = next(MyCouponsActivity.class);
        ListView usable = list(coupons, 0);
        // The usable page then shows as many rows as the user owns coupons, the exchanged one
        // among them.
        await(() -> usable.getAdapter().getCount() == user.coupons.size());

        exchange(coupons, "JHB2026");
        // Using the same code a second time is refused by a toast, and the count below shows it
        // gave nothing.
        await(() -> "该兑换码已使用".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, exchanged(user));
    }

    /** The user's coupons given by the code; the home's coupon popup gives others. */
    private static long exchanged(Store.User user) {
        return user.coupons.stream().filter(c -> "JHB2026".equals(c.template.exchangeCode)).count();
    }

    @Test
    public void theRulesOpenFromTheOrderCoupons() {
        signIn();
        Intent intent = new Intent().putExtra("orderId", "1")
                .putExtra("coupons", new UsableCouponsResult.OrderCoupon());
        // An empty OrderCoupon and an order id are all the screen is given here.
        OrderCoupnsActivity orderCoupons = Robolectric.buildActivity(OrderCoupnsActivity.class, intent).setup().get();
        orderCoupons.findViewById(R.id.txt_title_right).performClick();
        CouponRuleActivity rules = next(CouponRuleActivity.class);
        // The rules screen takes its title from the title_coupon_rule string.
        assertEquals(rules.getString(R.string.title_coupon_rule),
                ((TextView) rules.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void aFailedNextPageIsAskedForAgain() throws Exception {
        Store.User user = signIn();
        // 25 coupons with pages of 10: the first load shows 10, a good second page brings 20, and
        // a third page would bring 25.
        for (int i = 0; i < 25; i++) {
            server.store.give(user, server.store.couponTemplates.get(0));
        }
        MyCouponsActivity coupons = openCoupons();
        ListView usable = list(coupons, 0);
        await(() -> usable.getAdapter().getCount() == 10);
        String baseUrl = AppConfig.baseUrl;
        // The extra path segment makes this one page request fail.
        AppConfig.baseUrl = baseUrl + "down/";
        coupons.loadNextPage(0);
        settle();
        AppConfig.baseUrl = baseUrl;
        String token = AppConfig.authToken;
        // The second fault is a refusal by the server instead of a failed request.
        AppConfig.authToken = "expired";
        coupons.loadNextPage(0);
        settle();
        AppConfig.authToken = token;
        coupons.loadNextPage(0);
        // Had either failure moved the page on, this call would ask for page 3 or 4 of 25 coupons,
        // and the count would stop at 15 or 10. Reaching 20 shows that the second page was asked
        // for again.
        await(() -> usable.getAdapter().getCount() == 20);
    }

    @Test
    public void theTimeReceiverIsRegisteredOnceAndReleased() {
        signIn();
        // setup runs create, start and resume, so by this point one receiver is registered.
        ActivityController<MyCouponsActivity> coupons = Robolectric.buildActivity(MyCouponsActivity.class).setup();
        // A pause and resume must not leave a second receiver for the cart_coupon action.
        coupons.pause().resume();
        assertEquals(1, receivers("cart_coupon"));
        settle();
        // the system rebuilds the screen with its coupon tabs
        coupons.recreate();
        settle();
        // After recreation, the old screen's receiver is gone and the new screen has exactly one.
        assertEquals(1, receivers("cart_coupon"));
        coupons.pause().stop().destroy();
        // Destroying the screen unregisters its receiver, leaving none.
        assertEquals(0, receivers("cart_coupon"));
    }

    @Test
    public void aRecycledCollectCellShowsTheNextCouponsRateAndCollectText() {
        ActivitiesResult.Coupon collected = new ActivitiesResult.Coupon();
        collected.has_collect = 1;
        collected.price = "20";
        // The first item is a collected coupon with a fixed price; the second has
        // preferential_type 1 and a discount rate.
        ActivitiesResult.Coupon rate = new ActivitiesResult.Coupon();
        rate.preferential_type = 1;
        rate.discount = 0.85f;
        CouponAdapter adapter = new CouponAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(collected, rate)), 720);
        // Cell 0 is passed as the convert view for item 1, so the rate coupon is bound into a cell
        // already set up for a collected price coupon. Whatever cell 0 hid or relabelled must be
        // shown and set again.
        View cell = adapter.getView(1, adapter.getView(0, null, null), null);
        TextView decimal = cell.findViewById(R.id.txt_float);
        assertEquals(View.VISIBLE, decimal.getVisibility());
        // A rate of 0.85 leaves ".5折" in the decimal view.
        assertEquals(".5折", decimal.getText().toString());
        TextView get = cell.findViewById(R.id.txt_get);
        assertEquals(View.VISIBLE, get.getVisibility());
        // The rate coupon is not marked collected, so the reused cell must offer 领取 again.
        assertEquals("领取", get.getText().toString());
    }

    @Test
    public void theUnusableListShowsCouponsSetLaterAlsoWhenRestored() {
        signIn();
        Intent intent = new Intent().putExtra("orderId", "1")
                .putExtra("coupons", new UsableCouponsResult.OrderCoupon());
        OrderCoupnsActivity orderCoupons = Robolectric.buildActivity(OrderCoupnsActivity.class, intent).setup().get();
        // The fragment the screen created itself; get throws if there is none.
        Fragment shown = orderCoupons.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CouponListFragment2).findFirst().get();
        // the system rebuilds a fragment through its no-argument constructor
        Fragment restored = Fragment.instantiate(orderCoupons, CouponListFragment2.class.getName());
        // commitNow adds the fragment at once, so its view exists before setCoupons is called.
        orderCoupons.getSupportFragmentManager().beginTransaction().add(restored, "restored").commitNow();
        Coupon coupon = new Coupon();
        coupon.Title = "满100减10";
        // Coupons set after creation must reach the list both in the fragment the screen built and
        // in one built through the no-argument constructor.
        for (Fragment fragment : Arrays.asList(shown, restored)) {
            ((CouponListFragment2) fragment).setCoupons(new ArrayList<>(Arrays.asList(coupon)));
            ListView list = fragment.getView().findViewById(R.id.list_view);
            // The count is read straight after setCoupons, so the adapter must already hold the
            // new coupon.
            assertEquals(1, list.getCount());
            TextView title = list.getAdapter().getView(0, null, list).findViewById(R.id.txt_occasion);
            assertEquals("满100减10", title.getText().toString());
        }
    }
}
