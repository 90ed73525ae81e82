/*
 * Opens each home-floor activity page through openFromHome and checks what its rows do to the
 * signed-in user's cart and coupons on the server. The helpers read server state directly: user
 * finds the account by phone, inCart gives a product's quantity, and holds tells whether a coupon
 * of a title was collected. row scrolls a list and runs the main looper before picking a child,
 * because list children exist only for visible, laid-out positions.
 */
package com.beltara.jinhuobao.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import backend.Store;
import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.TabMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The activity pages the home floors link to, one per template. */
public class SecondaryPagesTest extends HomeScreenTest {

    private Store.User user() {
        // Looked up afresh on each call rather than kept, so every check reads the server's
        // current state.
        return server.store.userByPhone("13800000000");
    }

    private int inCart(String productName) {
        for (Store.CartLine line : user().cart.values()) {
            if (line.product.name.equals(productName)) {
                return line.number;
            }
        }
        // No cart line with that name counts as zero, which is how removing the last unit is
        // checked.
        return 0;
    }

    /** The row at a position (header rows count) of a list, scrolled into view and laid out. */
    private static View row(AdapterView<?> list, int position) {
        if (list instanceof ListView) {
            // Only a ListView is told to scroll to the position; other adapter views are read as
            // they lie.
            list.setSelection(position);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Children are indexed from the first visible position, so with position 5 and first
        // visible 3 the row is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the page's first coupon and waits until the user holds it. */
    private void collectFirstCoupon(Activity page, String title) {
        ((AdapterView<?>) page.findViewById(R.id.lst_coupon)).performItemClick(null, 0, 0);
        await(() -> holds(title));
    }

    private boolean holds(String title) {
        for (Store.UserCoupon coupon : user().coupons) {
            if (coupon.template.title.equals(title)) {
                return true;
            }
        }
        return false;
    }

    /** Adds through the product dialog the row opens; the dialog closes when the cart has it. */
    private void addThroughDialog(AdapterView<?> list, int position) {
        // Clicking the row opens a product dialog; the latest dialog is taken as that one.
        list.performItemClick(row(list, position), position, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.txt_add_to_cart).performClick();
        await(() -> !dialog.isShowing());
    }

    @Test
    public void listPageAddsChangesQuantityAndCollectsCoupons() throws Exception {
        SecondaryNormalActivity page = openFromHome(SecondaryNormalActivity.class, 0, 1);
        assertEquals("酒水节", text(page.getWindow().getDecorView(), R.id.txt_title));
        ListView list = (ListView) page.findViewById(R.id.lst);
        // One header row plus three products.
        assertEquals(1 + 3, list.getCount());
        assertEquals("青岛啤酒经典", text(row(list, 1), R.id.txt_name));

        TextView badge = (TextView) page.findViewById(R.id.txt_cart_count);
        // The badge moves to 1 with the first add; then the row's own count goes 2 and 1, and the
        // badge returns to 0 when the last unit is removed.
        row(list, 1).findViewById(R.id.img_add).performClick();
        await(() -> badge.getText().toString().equals("1"));
        assertEquals(1, inCart("青岛啤酒经典"));
        row(list, 1).findViewById(R.id.img_add).performClick();
        await(() -> text(row(list, 1), R.id.txt_count).equals("2"));
        assertEquals(2, inCart("青岛啤酒经典"));
        row(list, 1).findViewById(R.id.img_minus).performClick();
        await(() -> text(row(list, 1), R.id.txt_count).equals("1"));
        row(list, 1).findViewById(R.id.img_minus).performClick();
        await(() -> badge.getText().toString().equals("0"));
        assertEquals(0, inCart("青岛啤酒经典"));

        collectFirstCoupon(page, "新人专享券");
    }

    @Test
    public void priceCutPageAddsThroughTheProductDialog() throws Exception {
        SecondaryPriceActivity page = openFromHome(SecondaryPriceActivity.class, 1, 0);
        ListView list = (ListView) page.findViewById(R.id.lst);
        // Row 1 is the first product below the header, showing its price cut.
        assertEquals("立减￥4.00", text(row(list, 1), R.id.txt_minus_price));
        addThroughDialog(list, 1);
        assertEquals(1, inCart("农夫山泉饮用天然水"));
        assertEquals("1", text(row(list, 1), R.id.txt_count));
        assertEquals("1", text(page.getWindow().getDecorView(), R.id.txt_cart_count));
    }

    @Test
    public void waterfallPageSplitsProductsAndAddsFromBothColumns() throws Exception {
        SecondaryWaterfallActivity page = openFromHome(SecondaryWaterfallActivity.class, 2, 0);
        AdapterView<?> left = (AdapterView<?>) page.findViewById(R.id.lst_left);
        AdapterView<?> right = (AdapterView<?>) page.findViewById(R.id.lst_right);
        // Even places go right, odd ones left under a picture header.
        assertEquals(3, right.getCount());
        assertEquals(1 + 2, left.getCount());
        // The right column adds directly while the left row goes through the product dialog; the
        // two products together make the badge read 2.
        row(right, 0).findViewById(R.id.img_add).performClick();
        await(() -> text(row(right, 0), R.id.txt_count).equals("1"));
        assertEquals(1, inCart("乐事原味薯片"));
        addThroughDialog(left, 1);
        assertEquals(1, inCart("康师傅红烧牛肉面"));
        assertEquals("2", text(page.getWindow().getDecorView(), R.id.txt_cart_count));
    }

    @Test
    public void productFloorsPageShowsTabsAndAddsFromRows() throws Exception {
        SecondaryFloorActivity page = openFromHome(SecondaryFloorActivity.class, 3, 0);
        ListView list = (ListView) page.findViewById(R.id.lst);
        // Row 0 holds the horizontal tab list, one entry per floor.
        assertEquals(3, ((AdapterView<?>) row(list, 0).findViewById(R.id.lst_h)).getAdapter().getCount());
        // Two products a row: water 2+1, beer 2, snacks 2.
        assertEquals(1 + 4, list.getCount());
        // Row 2's left half is added with its button, while row 4's right half opens the product
        // dialog instead.
        row(list, 2).findViewById(R.id.img_add_left).performClick();
        await(() -> text(row(list, 2), R.id.txt_count_left).equals("1"));
        assertEquals(1, inCart("青岛啤酒经典"));
        row(list, 4).findViewById(R.id.ly_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.txt_add_to_cart).performClick();
        await(() -> !dialog.isShowing());
        assertEquals(1, inCart("康师傅红烧牛肉面"));
        assertEquals("2", text(page.getWindow().getDecorView(), R.id.txt_cart_count));
        collectFirstCoupon(page, "酒水满减券");
    }

    @Test
    public void pictureFloorsOpenTheirLinks() throws Exception {
        SecondaryImageActivity page = openFromHome(SecondaryImageActivity.class, 0, 2);
        ListView list = (ListView) page.findViewById(R.id.lst);
        assertEquals(1 + 3, list.getCount());
        // Rows 1 and 3 link to the seckill and list pages; row 2 links to the products tab.
        list.performItemClick(row(list, 1), 1, 0);
        opened(SeckillActivity.class);
        list.performItemClick(row(list, 3), 3, 0);
        opened(SecondaryNormalActivity.class);
        // Opened from home, the page has no parent: the tabs come back on the products tab.
        list.performItemClick(row(list, 2), 2, 0);
        // The started intent is delivered to the already running tab screen, which must switch to
        // tab 1.
        tabsController.newIntent(opened(TabMainActivity.class));
        assertEquals(1, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
    }
}
