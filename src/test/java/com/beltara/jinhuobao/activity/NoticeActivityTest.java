/*
 * Drives the notice screen of products through the app's own entry points and checks it against
 * the backend store. One test reaches the screen from a home floor header and adds the first
 * product through its item dialog, then checks both the server cart and the row's count. The other
 * opens the screen by route for a category and pages through its products until a page comes back
 * empty, after which scrolling stops asking for more.
 */
package com.beltara.jinhuobao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;
import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.model.Product;
import com.beltara.jinhuobao.view.FloorHeaderView;

import cn.campusapp.router.Router;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class NoticeActivityTest extends HomeScreenTest {

    @Test
    public void noticeListsItsProductsAndAddsToCart() throws Exception {
        Store.User user = signIn();
        openHome();
        ((ViewGroup) floor(FloorHeaderView.class)).getChildAt(3).performClick();
        // Robolectric only records a started activity, so the recorded intent is handed to a
        // freshly built screen.
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, opened(NoticeActivity.class)).setup().get();
        ListView list = (ListView) notice.findViewById(R.id.lst);
        await(() -> list.getCount() == 2);

        Product first = (Product) list.getItemAtPosition(0);
        // An item click opens the quantity dialog, whose add button sends the cart request.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.txt_add_to_cart).performClick();
        await(() -> !dialog.isShowing());
        assertEquals(1, user.cart.get(first.id).number);
        // The row's count is redrawn by queued main-thread work, so the looper is drained before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.txt_prod_count)).getText().toString());
    }

    @Test
    public void scrollingLoadsFurtherPagesUntilOneComesBackEmpty() throws Exception {
        signIn();
        Store.Category water = server.store.categories.get(0).children.get(0);
        Router.getRoute("JHBActivity://notice/" + water.id).open();
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, opened(NoticeActivity.class)).setup().get();
        ListView list = (ListView) notice.findViewById(R.id.lst);
        settle();
        assertEquals(10, list.getCount());
        // a next page that fails to arrive is asked for again by the next scroll
        scrollOnceOffline(list, 9);
        assertEquals(11, list.getCount());
        // Selecting row 10, the last of 11, asks for another page; an empty answer leaves the
        // count at 11 and removes the scroll listener.
        list.setSelection(10);
        settle();
        assertNull(shadowOf(list).getOnScrollListener());
        assertEquals(11, list.getCount());
    }
}
