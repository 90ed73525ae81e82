package com.beltara.jinhuobao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import backend.Store;
import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.model.ActivitiesResult;
import com.beltara.jinhuobao.model.HomePageResult;
import com.beltara.jinhuobao.view.FloorHeaderView;
import com.beltara.jinhuobao.view.GuessFloor;
import com.beltara.jinhuobao.view.HomeGridFloor;
import com.beltara.jinhuobao.view.MainTabView;
import com.beltara.jinhuobao.view.ObservableScrollView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomeActivityTest extends HomeScreenTest {
    private static final int HOME_GUESS_PAGE = 6;


    private String activityTitle(Intent intent) {
        return ((ActivitiesResult.Activities) intent.getParcelableExtra("data")).title;
    }

    @Test
    public void floorsShowAndEachKindOfLinkOpensItsScreen() throws Exception {
        signIn();
        openHome();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);

        // Tabs: a category opens the products tab, the lottery its web page.
        MainTabView tabFloor = floor(MainTabView.class);
        assertEquals(server.store.categories.size() + 1, tabFloor.getChildCount());
        tabFloor.getChildAt(0).performClick();
        assertEquals(1, tabs.getCurrentTab());
        tabFloor.getChildAt(tabFloor.getChildCount() - 1).performClick();
        assertEquals("mall/lottery", opened(WebActivity.class).getStringExtra("url"));

        // Banners (a copy of the last one leads): activity templates 0 and 10, then the share page.
        banner(1).performClick();
        assertEquals("酒水节", activityTitle(opened(SecondaryNormalActivity.class)));
        banner(2).performClick();
        assertEquals("精选会场", activityTitle(opened(SecondaryImageActivity.class)));
        banner(4).performClick();
        assertEquals(server.baseUrl() + "mall/share", opened(WebActivity.class).getStringExtra("url"));

        // The notice looper opens the notice's products.
        ((ViewGroup) floor(FloorHeaderView.class)).getChildAt(3).performClick();
        assertEquals(server.store.categories.get(0).children.get(1).id, opened(NoticeActivity.class).getStringExtra("sid"));

        // The seckill floor: the running seckill, then price cuts, waterfall and product floors.
        seckillCell(0).performClick();
        assertTrue(opened(SeckillActivity.class).hasExtra("data"));
        seckillCell(1).performClick();
        assertEquals("特价直降", activityTitle(opened(SecondaryPriceActivity.class)));
        seckillCell(2).performClick();
        assertEquals("零食专场", activityTitle(opened(SecondaryWaterfallActivity.class)));
        seckillCell(3).performClick();
        assertEquals("品类楼层", activityTitle(opened(SecondaryFloorActivity.class)));

        // The category grid opens the products tab again after going home.
        tabs.setCurrentTab(0);
        GridView grid = (GridView) ((ViewGroup) floor(HomeGridFloor.class)).getChildAt(0);
        assertEquals(4, grid.getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals(1, tabs.getCurrentTab());
    }

    @Test
    public void popupsShowAndThePictureOpensItsLink() throws Exception {
        signIn();
        openHome();
        // Walked from last to first: the picture lies over the coupons the user may collect.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        ListView coupons = (ListView) ShadowDialog.getShownDialogs().get(0).findViewById(R.id.lst_coupon);
        assertEquals(2, coupons.getCount());
        Dialog picture = ShadowDialog.getLatestDialog();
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
        HomePageResult.HomeProduct product = (HomePageResult.HomeProduct) guess.getAdapter().getItem(0);
        guess.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.img_add).performClick();
        dialog.findViewById(R.id.txt_add_to_cart).performClick();
        await(() -> !dialog.isShowing());
        assertEquals(2, user.cart.get(product.id).number);
        TextView badge = (TextView) ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget()
                .getChildTabViewAt(2).findViewById(R.id.tab_item_count);
        assertEquals("1", badge.getText().toString());

        // Near the bottom the next page of guesses is asked for and appended.
        ObservableScrollView scroll = (ObservableScrollView) home.findViewById(R.id.scrollview);
        scroll.scrollTo(0, floors.getHeight() - scroll.getHeight());
        await(() -> guess.getAdapter().getCount() > HOME_GUESS_PAGE);
        assertEquals(2 * HOME_GUESS_PAGE, guess.getAdapter().getCount());
    }

}
