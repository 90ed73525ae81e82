/*
 * Shared setup for tests that start on the home tab. openHome builds the tab activity, reaches the
 * embedded HomeActivity and waits for its floors. floor, banner and seckillCell read the floors
 * field that openHome sets, so it must run first. opened checks the screen a click started, and
 * openFromHome chains sign-in, one home click and starting the opened screen.
 */
package com.beltara.jinhuobao.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.ScreenTest;
import com.beltara.jinhuobao.TabMainActivity;
import com.beltara.jinhuobao.view.BannerView;
import com.beltara.jinhuobao.view.HomeSeckillFloor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** Screen tests that begin on the home tab and follow its floor links. */
public abstract class HomeScreenTest extends ScreenTest {
    /**
     * Kept so subclasses can drive the tab activity's lifecycle.
     */
    protected ActivityController<TabMainActivity> tabsController;
    protected TabMainActivity main;
    protected LinearLayout floors;

    /** Starts the tabs and waits for the home tab's floors. */
    protected HomeActivity openHome() throws Exception {
        tabsController = Robolectric.buildActivity(TabMainActivity.class).setup();
        main = tabsController.get();
        // The home activity is read from the private activityManager field under the id its tab
        // uses.
        Field field = TabMainActivity.class.getDeclaredField("activityManager");
        field.setAccessible(true);
        HomeActivity home = (HomeActivity) ((LocalActivityManager) field.get(main)).getActivity("首页");
        floors = (LinearLayout) home.findViewById(R.id.ly_main);
        await(() -> floors.getChildCount() > 0);
        return home;
    }

    protected <T extends View> T floor(Class<T> type) {
        for (int i = 0; i < floors.getChildCount(); i++) {
            // The first floor of the requested class wins, and a missing floor fails the test.
            if (type.isInstance(floors.getChildAt(i))) {
                return type.cast(floors.getChildAt(i));
            }
        }
        throw new AssertionError("no floor " + type.getSimpleName());
    }

    /** The banner page at index (a copy of the last banner leads). */
    protected View banner(int index) {
        ViewPager banners = (ViewPager) floor(BannerView.class).findViewById(R.id.viewpager);
        // Asks the adapter for the page at index, rather than taking the pager's current child.
        return (View) banners.getAdapter().instantiateItem(banners, index);
    }

    /** The seckill floor's cells: 0 the seckill, 1 price cuts, 2 waterfall, 3 product floors. */
    protected View seckillCell(int index) {
        HomeSeckillFloor seckill = floor(HomeSeckillFloor.class);
        // Child 2 is the right-hand column. Its child 0 is price cuts, and its child 2 is a row
        // holding the waterfall cell at 0 and the product-floor cell at 2.
        ViewGroup column = (ViewGroup) seckill.getChildAt(2);
        return index == 0 ? seckill.getChildAt(0) : index == 1 ? column.getChildAt(0)
                : ((ViewGroup) column.getChildAt(2)).getChildAt(index == 2 ? 0 : 2);
    }

    /** Waits for the screen a link opens and checks its class. */
    protected static Intent opened(Class<? extends Activity> screen) {
        Intent[] next = new Intent[1];
        // The array lets the lambda keep the intent it pulled. getNextStartedActivity removes the
        // intent, so each link is read only once.
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Signs in, follows a home link to an activity page and starts it. */
    protected <T extends Activity> T openFromHome(Class<T> screen, int seckillCell, int banner) throws Exception {
        signIn();
        openHome();
        (seckillCell > 0 ? seckillCell(seckillCell) : banner(banner)).performClick();
        // The screen is started from the very intent the link produced, so it gets the extras the
        // home passed.
        return Robolectric.buildActivity(screen, opened(screen)).setup().get();
    }
}
