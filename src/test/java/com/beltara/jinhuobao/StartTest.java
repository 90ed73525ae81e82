/*
 * Tests which screen the splash opens, that leaving the splash at once opens nothing later, the
 * tab host's four screens and cart badge with signing out from Mine, and that the tab host
 * registers its cart-count receiver once and installs nothing after a cut-off download.
 * skipWelcome builds a WelcomeActivity, taps skip once it shows and returns the class name of the
 * one screen it started. currentTab reads the private activityManager to find the activity behind
 * the current tab. Each test starts from ScreenTest's fresh server and cleared statics, and signIn
 * supplies the signed-in state where a test needs it.
 */
package com.beltara.jinhuobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import backend.Store;
import com.beltara.jinhuobao.activity.AboutUsActivityTest;
import com.beltara.jinhuobao.activity.LoginActivity;
import com.beltara.jinhuobao.data.AppPrefs;
import com.beltara.jinhuobao.data.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

/** The start screen, the four tabs with the cart badge, and signing out from Mine. */
public class StartTest extends ScreenTest {

    /**
     * Starts the splash and skips its ad; gives the screen it goes to next. A cold first start may
     * pass its 2 seconds before the ad arrives, so the first call also accepts the splash leaving.
     */
    private String skipWelcome(boolean mayLeaveFirst) {
        // Each call builds a new splash activity.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        View skip = welcome.findViewById(R.id.ly_skip);
        // With mayLeaveFirst false, only the skip control appearing ends the wait, so a splash
        // that left by itself fails on the time limit.
        await(() -> skip.getVisibility() == View.VISIBLE || mayLeaveFirst && welcome.isFinishing());
        if (!welcome.isFinishing()) {
            skip.performClick();
        }
        // Whether it was tapped or left by itself, the splash must have finished.
        assertTrue(welcome.isFinishing());
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // A second read gives null, which shows that exactly one screen was started.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        return next.getComponent().getClassName();
    }

    @Test
    public void startGoesToLoginWithoutSavedTokenAndToTabsWithOne() {
        // ScreenTest cleared the saved token, so the first start leads to the login screen.
        assertEquals(LoginActivity.class.getName(), skipWelcome(true));
        assertFalse(JHBApplication.getInstance().isLogin);

        signIn();
        // isLogin is reset so that the assertion below shows the splash itself set it from the
        // saved token.
        JHBApplication.getInstance().isLogin = false;
        assertEquals(TabMainActivity.class.getName(), skipWelcome(false));
        assertTrue(JHBApplication.getInstance().isLogin);
    }

    @Test
    public void backOnTheSplashOpensNothingLater() throws Exception {
        // a cold first start may pass its 2 seconds before it can be left; the next one is left at once
        Robolectric.buildActivity(WelcomeActivity.class).setup().pause().stop().destroy();
        // Drops what the first run started, so the final check sees only the second splash.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // once the screen's answers are in, every timer it set is waited out
        settle();
        // A java.util.Timer thread sleeps in TIMED_WAITING while a task is due later, so none left
        // in that state means each delayed task has fired or been dropped.
        await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("Timer-") && t.getState() == Thread.State.TIMED_WAITING));
        // The destroyed splash's shadow must hold no started intent.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    private static Activity currentTab(TabMainActivity main) throws Exception {
        Field manager = TabMainActivity.class.getDeclaredField("activityManager");
        manager.setAccessible(true);
        return ((LocalActivityManager) manager.get(main)).getCurrentActivity();
    }

    @Test
    public void tabsOpenTheFourScreensWithTheCartBadgeAndMineSignsOut() throws Exception {
        Store.User user = signIn();
        // Three cart lines of one unit each, so the badge reads 3 whether it counts lines or
        // units; the cart is keyed by product id.
        for (Store.Product product : server.store.products.subList(0, 3)) {
            Store.CartLine line = new Store.CartLine();
            line.id = server.store.newId();
            line.product = product;
            line.number = 1;
            user.cart.put(product.id, line);
        }
        TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        TextView badge = tabs.getTabWidget().getChildTabViewAt(2).findViewById(R.id.tab_item_count);
        // The badge is filled from the server's answer, hence the wait.
        await(() -> badge.getText().toString().equals("3"));

        String[] screens = {"HomeActivity", "ProductsActivity", "CartActivity", "MineActivity"};
        // Checks both the TabHost's index and the class of the activity behind each tab.
        for (int i = 0; i < 4; i++) {
            tabs.getTabWidget().getChildTabViewAt(i).performClick();
            assertEquals(i, tabs.getCurrentTab());
            assertEquals("com.beltara.jinhuobao.activity." + screens[i],
                    currentTab(main).getClass().getName());
        }
        // After the loop the current tab is the fourth, Mine.
        TextView phone = tabs.getCurrentView().findViewById(R.id.txt_phone);
        await(() -> phone.getText().toString().equals("13800000000"));

        tabs.getCurrentView().findViewById(4).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The sure button of the dialog that appeared signs the user out.
        confirm.findViewById(R.id.txt_dialog_sure).performClick();
        // The login screen is started through the application, so it is read from the
        // application's shadow rather than from the tab host's.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Signing out leaves an empty token, not a missing one.
        assertEquals("", AppPrefs.getToken(main));
        assertFalse(JHBApplication.getInstance().isLogin);
    }

    @Test
    public void theTabsListenOnceAndInstallNoCutOffPackage() throws Exception {
        signIn();
        ActivityController<TabMainActivity> controller = Robolectric.buildActivity(TabMainActivity.class).setup();
        // Lets the startup requests finish before pause and resume, which must not add a second
        // registration.
        settle();
        controller.pause().resume();
        Intent cartCount = new Intent("android.intent.action.ChangeCartCount");
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(cartCount).size());

        // The tab host keeps its download address in a field named apkUrl.
        AboutUsActivityTest.dropDownload(controller.get(), "apkUrl");
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        // The partly written file must be gone.
        assertFalse(new File(AppUtils.getApkDir(), "jinhuobao.apk").exists());
    }
}
