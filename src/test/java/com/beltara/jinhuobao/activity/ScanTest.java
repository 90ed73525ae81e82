package com.beltara.jinhuobao.activity;

import static com.beltara.jinhuobao.activity.MyOrdersTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;
import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.ScreenTest;
import com.beltara.jinhuobao.model.Product;
import com.beltara.jinhuobao.view.ConfirmDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The barcode typed in (nothing in the project opens the scanner's screen), the scan history and its delete. */
public class ScanTest extends ScreenTest {

    private static void scan(String code) {
        InputActivity input = Robolectric.buildActivity(InputActivity.class,
                new Intent().putExtra("type", "102")).setup().get();
        ((EditText) input.findViewById(R.id.edt_code)).setText(code);
        input.findViewById(R.id.txt_submit).performClick();
    }

    private static ListView list(ScanResultListActivity screen, int rows) {
        ListView list = screen.findViewById(R.id.lst);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private static Product product(Intent detail) {
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        return (Product) detail.getSerializableExtra("product");
    }

    private static org.robolectric.shadows.ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aCodeOpensItsProductOrListsRecommendations() {
        signIn();
        Store.Product water = server.store.products.get(0);
        scan(water.barcode);
        await(() -> app().peekNextStartedActivity() != null);
        assertEquals(water.name, product(app().getNextStartedActivity()).name);

        scan("0000000000000");
        await(() -> app().peekNextStartedActivity() != null);
        ScanResultListActivity results = next(ScanResultListActivity.class);
        assertEquals(View.VISIBLE, results.findViewById(R.id.ly_no_find).getVisibility());
        ListView list = list(results, 4);
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.txt_gusee_you_like).getVisibility());
        list.performItemClick(null, 1, 1);
        assertEquals(((Product) list.getAdapter().getItem(1)).id,
                product(shadowOf(results).getNextStartedActivity()).id);
    }

    @Test
    public void historyListsTheScansOpensOneAndIsDeleted() {
        Store.User user = signIn();
        Store.Product water = server.store.products.get(0);
        Store.Product beer = server.store.products.get(2);
        scan(water.barcode);
        await(() -> user.barcodeHistory.size() == 1);
        scan(beer.barcode);
        await(() -> user.barcodeHistory.size() == 2);
        app().clearNextStartedActivities();

        ScanResultListActivity history = Robolectric.buildActivity(ScanResultListActivity.class,
                new Intent().putExtra("type", 0)).setup().get();
        ListView list = list(history, 2);
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.txt_prod_name);
        assertEquals(beer.name, name.getText().toString());
        list.performItemClick(null, 1, 1);
        await(() -> shadowOf(history).peekNextStartedActivity() != null);
        assertEquals(water.id, product(shadowOf(history).getNextStartedActivity()).id);

        history.findViewById(R.id.img_title_right).performClick();
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.txt_dialog_sure).performClick();
        await(() -> list.getAdapter().getCount() == 0);
        assertTrue(user.barcodeHistory.isEmpty());
        assertEquals(View.VISIBLE, history.findViewById(R.id.ly_empty).getVisibility());
    }
}
