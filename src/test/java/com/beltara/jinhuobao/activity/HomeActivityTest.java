/*
 * Runs the home tab against the server's seeded data. Each test signs in, opens the tab host
 * through openHome, finds floors by their view class, then clicks links and checks which screen
 * opened with which extras. Each click is followed by one opened call, which takes the next
 * started activity, so clicks and checks stay paired in order. Other tests page the guess floor by
 * scrolling, reload the floors with a cart broadcast, or feed floor views their data directly.
 */
package com.beltara.jinhuobao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import backend.BackendServer;
import backend.Store;
import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.model.ActivitiesResult;
import com.beltara.jinhuobao.model.Coupon;
import com.beltara.jinhuobao.model.HomePageResult;
import com.beltara.jinhuobao.view.BannerView;
import com.beltara.jinhuobao.view.CouponDialog;
import com.beltara.jinhuobao.view.FloorHeaderView;
import com.beltara.jinhuobao.view.GuessFloor;
import com.beltara.jinhuobao.view.HomeGridFloor;
import com.beltara.jinhuobao.view.HotFloorView;
import com.beltara.jinhuobao.view.LooperTextView;
import com.beltara.jinhuobao.view.MainTabView;
import com.beltara.jinhuobao.view.ObservableScrollView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

public class HomeActivityTest extends HomeScreenTest {
    /**
     * Guesses per page. A first load shows one page, and a scroll near the bottom appends exactly
     * one more.
     */
    private static final int HOME_GUESS_PAGE = 6;


    private String activityTitle(Intent intent) {
        // Activity screens receive their activity as the data parcelable, and its title tells
        // which one was opened.
        return ((ActivitiesResult.Activities) intent.getParcelableExtra("data")).title;
    }

    @Test
    public void floorsShowAndEachKindOfLinkOpensItsScreen() throws Exception {
        signIn();
        openHome();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);

        // Tabs: a category opens the products tab, the lottery its web page.
        MainTabView tabFloor = floor(MainTabView.class);
        // One tab per category plus a final lottery tab.
        assertEquals(server.store.categories.size() + 1, tabFloor.getChildCount());
        tabFloor.getChildAt(0).performClick();
        // Tab 1 is the products tab.
        assertEquals(1, tabs.getCurrentTab());
        tabFloor.getChildAt(tabFloor.getChildCount() - 1).performClick();
        assertEquals("mall/lottery", opened(WebActivity.class).getStringExtra("url"));

        // Banners (a copy of the last one leads): activity templates 0 and 10, then the share page.
        banner(1).performClick();
        // Index 0 is the leading copy of the last banner, so the first real banner is index 1.
        assertEquals("酒水节", activityTitle(opened(SecondaryNormalActivity.class)));
        banner(2).performClick();
        assertEquals("精选会场", activityTitle(opened(SecondaryImageActivity.class)));
        banner(4).performClick();
        // The share link arrives absolute, built on the server's base url, unlike the lottery's
        // relative path.
        assertEquals(server.baseUrl() + "mall/share", opened(WebActivity.class).getStringExtra("url"));

        // The notice looper opens the notice's products.
        ((ViewGroup) floor(FloorHeaderView.class)).getChildAt(3).performClick();
        // Child 3 of the header floor is the looper; its notice points at the second child of the
        // first category.
        assertEquals(server.store.categories.get(0).children.get(1).id, opened(NoticeActivity.class).getStringExtra("sid"));

        // The seckill floor: the running seckill, then price cuts, waterfall and product floors.
        seckillCell(0).performClick();
        // The running seckill is passed whole as data rather than by title.
        assertTrue(opened(SeckillActivity.class).hasExtra("data"));
        seckillCell(1).performClick();
        assertEquals("特价直降", activityTitle(opened(SecondaryPriceActivity.class)));
        seckillCell(2).performClick();
        assertEquals("零食专场", activityTitle(opened(SecondaryWaterfallActivity.class)));
        seckillCell(3).performClick();
        assertEquals("品类楼层", activityTitle(opened(SecondaryFloorActivity.class)));

        // The category grid opens the products tab again after going home.
        tabs.setCurrentTab(0);
        // The grid is the floor's first child and holds four categories.
        GridView grid = (GridView) ((ViewGroup) floor(HomeGridFloor.class)).getChildAt(0);
        assertEquals(4, grid.getCount());
        // performItemClick with a null view still runs the item listener for position 0.
        grid.performItemClick(null, 0, 0);
        assertEquals(1, tabs.getCurrentTab());
    }

    @Test
    public void popupsShowAndThePictureOpensItsLink() throws Exception {
        signIn();
        openHome();
        // Walked from last to first: the picture lies over the coupons the user may collect.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // Dialog 0 is the coupon popup, shown first; the picture popup is the latest one.
        ListView coupons = (ListView) ShadowDialog.getShownDialogs().get(0).findViewById(R.id.lst_coupon);
        assertEquals(2, coupons.getCount());
        Dialog picture = ShadowDialog.getLatestDialog();
        // Clicking the picture dismisses its dialog and then opens the link.
        picture.findViewById(R.id.img_content).performClick();
        assertFalse(picture.isShowing());
        assertEquals(server.store.categories.get(0).children.get(1).id, opened(NoticeActivity.class).getStringExtra("sid"));
    }

    @Test
    public void guessFloorAddsToCartAndPagesOnScroll() throws Exception {
        Store.User user = signIn();
        HomeActivity home = openHome();
        GridView guess = (GridView) floor(GuessFloor.class).findViewById(R.id.grid_guess);
        assertEquals(HOME_GUESS_PAGE, guess.getCount());
        // Item 0 is read before the click, so its id can find the cart line afterwards.
        HomePageResult.HomeProduct product = (HomePageResult.HomeProduct) guess.getAdapter().getItem(0);
        guess.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's plus is clicked once before adding, and the new cart line holds 2.
        dialog.findViewById(R.id.img_add).performClick();
        dialog.findViewById(R.id.txt_add_to_cart).performClick();
        await(() -> !dialog.isShowing());
        assertEquals(2, user.cart.get(product.id).number);
        TextView badge = (TextView) ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget()
                .getChildTabViewAt(2).findViewById(R.id.tab_item_count);
        assertEquals("1", badge.getText().toString());

        // Near the bottom the next page of guesses is asked for and appended.
        ObservableScrollView scroll = (ObservableScrollView) home.findViewById(R.id.scrollview);
        // Scrolling to the floors' height minus the viewport's height brings the bottom edge into
        // view.
        scroll.scrollTo(0, floors.getHeight() - scroll.getHeight());
        await(() -> guess.getAdapter().getCount() > HOME_GUESS_PAGE);
        assertEquals(2 * HOME_GUESS_PAGE, guess.getAdapter().getCount());
    }

    @Test
    public void resumesReloadOnceAndReplacedBannersStopScrolling() throws Exception {
        signIn();
        openHome();
        ViewPager oldBanner = (ViewPager) floor(BannerView.class).findViewById(R.id.viewpager);
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // Two switches away and back give two resumes before the broadcast.
        for (int i = 0; i < 2; i++) {
            tabs.setCurrentTab(1);
            tabs.setCurrentTab(0);
            settle();
        }
        // A cart change after a few resumes reloads the floors once.
        int[] banners = {0};
        // Counting BannerView children added to floors counts rebuilds, because one reload adds
        // exactly one banner.
        floors.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                banners[0] += child instanceof BannerView ? 1 : 0;
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // The cart-change broadcast is what triggers the reload.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.ChangeCart"));
        settle();
        assertEquals(1, banners[0]);
        // The first load's banner, long replaced, no longer turns its pages.
        int page = oldBanner.getCurrentItem();
        // Runs four seconds of main-looper time; the old pager must stay on the page it had.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(page, oldBanner.getCurrentItem());
    }

    @Test
    public void homeWithoutBannersPagesAndAsksAgainForAFailedPage() throws Exception {
        signIn();
        // Even without banners the home must still build and the guess floor still page.
        server.store.banners.clear();
        HomeActivity home = openHome();
        GridView guess = (GridView) floor(GuessFloor.class).findViewById(R.id.grid_guess);
        ObservableScrollView scroll = (ObservableScrollView) home.findViewById(R.id.scrollview);
        // The scroll target is computed once, before the server goes away.
        int bottom = floors.getHeight() - scroll.getHeight();
        // The stand-in is away when the next page is asked for, and back for the next scroll.
        int port = URI.create(server.baseUrl()).getPort();
        // With the server stopped, the page request fails and the network-failure toast appears.
        server.stop();
        scroll.scrollTo(0, bottom);
        await(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        // Restarting on the same port lets the base url the app already holds reach the server
        // again.
        server = BackendServer.start(port);
        // A different position, 10 pixels up and still near the bottom, asks again. Ending at
        // exactly two pages shows the failed request added nothing.
        scroll.scrollTo(0, bottom - 10);
        await(() -> guess.getAdapter().getCount() > HOME_GUESS_PAGE);
        // Letting pending work finish before the final count would reveal a duplicate page if one
        // arrived late.
        settle();
        assertEquals(2 * HOME_GUESS_PAGE, guess.getAdapter().getCount());
    }

    @Test
    public void floorViewsShowWhatTheyAreGiven() throws Exception {
        signIn();
        HomeActivity home = openHome();
        // A hot row given new products opens the new ones.
        AdapterView<?> row = (AdapterView<?>) floor(HotFloorView.class).findViewById(R.id.lst_h);
        HomePageResult.HomeProduct first = (HomePageResult.HomeProduct) row.getAdapter().getItem(0);
        HomePageResult.HomeProduct second = (HomePageResult.HomeProduct) row.getAdapter().getItem(1);
        // Row 0 now holds the pair swapped, so a click at position 0 must open the former second
        // product.
        floor(HotFloorView.class).setRowProducts(0, new ArrayList<>(Arrays.asList(second, first)));
        row.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(second.name, ((TextView) dialog.findViewById(R.id.txt_prod_name)).getText().toString());
        dialog.dismiss();

        // A grid of five columns.
        HomePageResult.FloorInfo info = new HomePageResult().new FloorInfo();
        info.squareworkshop = 5;
        info.floor_items = new ArrayList<>();
        info.floor_items.add(new HomePageResult().new FloorItem());
        info.floor_items.get(0).title = "饮用水";
        // Built directly with the home activity as context, outside the floors container.
        HomeGridFloor grid = new HomeGridFloor(home);
        grid.setGridView(info);
        GridView cells = (GridView) grid.getChildAt(0);
        View cell = cells.getAdapter().getView(0, null, cells);
        assertEquals("饮用水", ((TextView) cell.findViewById(R.id.txt_title)).getText().toString());

        // The notice looper as a layout inflates it.
        LooperTextView looper = new LooperTextView(home, (AttributeSet) null);
        looper.setTipList(Arrays.asList("通知一", "通知二"));
        // Each tip becomes one child view.
        assertEquals(2, looper.getChildCount());

        // A discount coupon drawn on a row that last showed a whole amount shows its decimal.
        Coupon amount = new Coupon();
        amount.Price = 10;
        Coupon discount = new Coupon();
        discount.PreferentialType = 1;
        discount.CouponDiscount = 0.85f;
        CouponDialog coupons = new CouponDialog(home);
        // The dialog is shown before its coupons are set, and the list is read from the shown
        // dialog.
        coupons.show();
        coupons.setCoupons(new ArrayList<>(Arrays.asList(amount, discount)));
        ListView list = (ListView) coupons.findViewById(R.id.lst_coupon);
        // Row 0, a whole amount of 10, hides the decimal view. Passing that row back for the 0.85
        // discount must show it again with .5折, from 8.5.
        View recycled = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, recycled.findViewById(R.id.txt_float).getVisibility());
        View shown = list.getAdapter().getView(1, recycled, list);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.txt_float).getVisibility());
        assertEquals(".5折", ((TextView) shown.findViewById(R.id.txt_float)).getText().toString());
        coupons.dismiss();
    }
}
