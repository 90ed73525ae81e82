/*
 * Exercises the products tab inside the tab host against the in-process store. Each test signs in,
 * builds the tab host and opens the products tab, then reaches the embedded products screen
 * through the host's activity manager. The helpers read names, rows, counts and the cart badge
 * from the shared fields. The tests cover category choice and paging, adding and removing with the
 * badge following, sorting, filtering by brand, the daily limit, and falling back to the first
 * category when an area has fewer.
 */
package com.beltara.jinhuobao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import backend.Store;
import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.ScreenTest;
import com.beltara.jinhuobao.TabMainActivity;
import com.beltara.jinhuobao.model.Product;
import com.beltara.jinhuobao.model.ProductBrand;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class ProductsActivityTest extends ScreenTest {
    /**
     * These fields are set by signInDemoUser and openProductsTab before the helpers below read
     * them.
     */
    private Store.User user;
    private TabMainActivity main;
    private ProductsActivity products;
    private ListView list;

    @Before
    public void signInDemoUser() {
        user = signIn();
    }

    /** Starts the tabs and opens the products tab; waits until its product requests are answered. */
    private void openProductsTab() throws Exception {
        main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // The products screen lives in the host's activity manager, kept in a private field, so
        // reflection fetches it to look up the embedded screen by its tab id.
        Field field = TabMainActivity.class.getDeclaredField("activityManager");
        field.setAccessible(true);
        products = (ProductsActivity) ((LocalActivityManager) field.get(main)).getActivity("商品列表");
        list = (ListView) products.findViewById(R.id.lst_products);
        settle();
    }

    private String name(int position) {
        return ((Product) list.getAdapter().getItem(position)).name;
    }

    /**
     * A ListView has child views only for visible rows, so the adapter position is shifted by the
     * first visible one.
     */
    private View row(int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private String count(int position) {
        return ((TextView) row(position).findViewById(R.id.txt_prod_count)).getText().toString();
    }

    /**
     * Reads the count on tab 2, which the tests expect to follow the number of units in the cart.
     */
    private String badge() {
        return ((TextView) ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget()
                .getChildTabViewAt(2).findViewById(R.id.tab_item_count)).getText().toString();
    }

    @Test
    public void categoriesListPagesAndCartFollowTheBadge() throws Exception {
        openProductsTab();
        ExpandableListView types = (ExpandableListView) products.findViewById(R.id.exp_prod_type);
        // two top categories, the first expanded with its two children; its first child's products
        assertEquals(2, types.getExpandableListAdapter().getGroupCount());
        // Four rows: the two groups plus the two children of the expanded first one.
        assertEquals(4, types.getCount());
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("农夫山泉饮用天然水", name(0));

        // scrolling to the end loads the second page of drinking water, also when a first try fails
        scrollOnceOffline(list, 9);
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("农夫山泉天然矿泉水", name(10));

        // the beer child of the first category lists the two beers
        types.getChildAt(2).findViewById(R.id.txt_type_content).performClick();
        settle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("青岛啤酒经典", name(0));

        // add one, set two in the row's quantity dialog, then take both away: the server's cart
        // and the tab badge follow
        row(1).findViewById(R.id.img_prod_add).performClick();
        await(() -> "1".equals(badge()));
        assertEquals(1, user.cart.values().iterator().next().number);
        // Clicking the row itself opens its quantity dialog.
        row(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_prod_count)).setText("2");
        dialog.findViewById(R.id.txt_add_to_cart).performClick();
        await(() -> !dialog.isShowing() && "2".equals(count(1)));
        assertEquals(2, user.cart.values().iterator().next().number);
        row(1).findViewById(R.id.img_prod_minus).performClick();
        await(() -> "1".equals(count(1)));
        row(1).findViewById(R.id.img_prod_minus).performClick();
        // The badge drops to 0 only after the last unit is removed, and the server then holds no
        // cart line.
        await(() -> "0".equals(badge()));
        assertTrue(user.cart.isEmpty());

        // the search box opens the search screen
        products.findViewById(R.id.ly_search).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sortAndBrandFilterChangeTheList() throws Exception {
        openProductsTab();
        assertEquals("农夫山泉饮用天然水", name(0));
        // best sellers first
        products.findViewById(R.id.ly_sort).performClick();
        // One click on the sort switches the order to sales.
        await(() -> name(0).equals("娃哈哈纯净水"));
        assertEquals("排序：销量", ((TextView) products.findViewById(R.id.txt_sort)).getText().toString());

        // the brands of drinking water; choosing one and confirming keeps only its products
        products.findViewById(R.id.ly_brand).performClick();
        ListView brands = (ListView) products.findViewById(R.id.lst_brand);
        await(() -> brands.getAdapter().getCount() == 4);
        // Draining the looper lays out the brand rows, so with all four shown, child index equals
        // adapter position in the loop.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < brands.getChildCount(); i++) {
            if (((ProductBrand) brands.getAdapter().getItem(i)).product_brand.equals("怡宝")) {
                brands.getChildAt(i).performClick();
            }
        }
        products.findViewById(R.id.txt_brand_ok).performClick();
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("怡宝纯净水", name(0));
        assertEquals("怡宝纯净水大瓶", name(1));
        assertEquals("品牌：怡宝等", ((TextView) products.findViewById(R.id.txt_brand)).getText().toString());
    }

    @Test
    public void anAddPastTheDailyLimitIsRefused() throws Exception {
        // ten of the classic beer, its daily limit, already in the cart
        Store.CartLine line = new Store.CartLine();
        line.id = server.store.newId();
        // Product 2 is the classic beer, as the name check below confirms.
        line.product = server.store.products.get(2);
        line.number = 10;
        user.cart.put(line.product.id, line);
        openProductsTab();
        ExpandableListView types = (ExpandableListView) products.findViewById(R.id.exp_prod_type);
        types.getChildAt(2).findViewById(R.id.txt_type_content).performClick();
        await(() -> list.getAdapter().getCount() == 2 && name(0).equals(line.product.name));
        assertEquals("10", count(0));

        row(0).findViewById(R.id.img_prod_add).performClick();
        // refused on the phone, naming the daily limit; nothing reaches the cart
        assertEquals("限购数量:10", ShadowToast.getTextOfLatestToast());
        // Draining the looper would run anything the click queued; the line staying at 10 shows
        // nothing changed it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, line.number);
    }

    @Test
    public void anAreaWithFewerTypesFallsBackToTheFirst() throws Exception {
        openProductsTab();
        ExpandableListView types = (ExpandableListView) products.findViewById(R.id.exp_prod_type);
        // the second category is chosen, then the new area has only the first
        types.getChildAt(3).performClick();
        settle();
        assertEquals("乐事原味薯片", name(0));
        server.store.categories.remove(1);
        // The area-change broadcast makes the screen reload its categories from the store, which
        // now has only the first.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.ChangeArea"));
        settle();
        assertEquals(1, types.getExpandableListAdapter().getGroupCount());
        assertEquals("农夫山泉饮用天然水", name(0));
    }
}
