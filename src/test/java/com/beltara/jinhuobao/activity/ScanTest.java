/*
 * Drives the scan screens end to end against the test server: a synthetic camera frame decoded
 * into a product, codes typed on the input screen, the result list for an unknown code, and the
 * scan history with its delete. The helpers chain: scan builds a capture screen and submits a
 * code, product checks that a started intent targets the detail screen and unpacks its product,
 * and list waits for an exact row count. Started intents are only peeked while waiting and taken
 * when checked, so each assertion consumes the screen it looked at.
 */
package com.beltara.jinhuobao.activity;

import static com.beltara.jinhuobao.activity.MyOrdersTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import backend.Store;
import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.ScreenTest;
import com.beltara.jinhuobao.TabMainActivity;
import com.beltara.jinhuobao.model.Product;
import com.beltara.jinhuobao.model.ScanProdResult;
import com.beltara.jinhuobao.view.ConfirmDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/** The scan screen: a camera frame's code, the code typed in, the scan history and its delete. */
public class ScanTest extends ScreenTest {

    /** Types the code on the screen that the scan screen's "输入条码" opens. */
    private static void scan(String code) {
        // Each call builds its own capture screen; tapping its input link starts the InputActivity
        // that next then hands back.
        Robolectric.buildActivity(CaptureActivity.class).setup().get().findViewById(R.id.txt_input_code).performClick();
        InputActivity input = next(InputActivity.class);
        ((EditText) input.findViewById(R.id.edt_code)).setText(code);
        input.findViewById(R.id.txt_submit).performClick();
    }

    private static ListView list(ScanResultListActivity screen, int rows) {
        ListView list = screen.findViewById(R.id.lst);
        // The adapter is set only once the answer arrives, so both the null check and the exact
        // count are needed; with rows of 4 the wait ends only once all four rows are bound.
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

    /** A camera frame whose luminance shows the code as an EAN-13, the rest white. */
    private static byte[] frame(String code, int width, int height) {
        // For a 640 by 480 preview the bars are asked 600 wide and 240 tall, leaving a 20 pixel
        // margin on each side.
        BitMatrix bars = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, width - 40, height / 2);
        // Sized as a YUV 4:2:0 preview buffer: width*height luminance bytes followed by half as
        // many chroma bytes, 460800 bytes at 640 by 480; only the luminance part is drawn on.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < bars.getHeight(); y++) {
            for (int x = 0; x < bars.getWidth(); x++) {
                // Bar row y lands on frame row y + height/4, shifted 20 columns right, so at 480
                // high the code fills rows 120 to 359 with white around it for the decoder.
                frame[(y + height / 4) * width + x + 20] = bars.get(x, y) ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    @Test
    public void theProductsTabScansAFrameIntoItsProduct() {
        signIn();
        // Granted before the capture screen opens, so it finds the camera permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TabHost tabs = Robolectric.buildActivity(TabMainActivity.class).setup().get().findViewById(android.R.id.tabhost);
        // Tab 1 is the products tab, whose scan icon opens the capture screen.
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        tabs.getCurrentView().findViewById(R.id.img_scan).performClick();
        CaptureActivity capture = next(CaptureActivity.class);
        SurfaceView preview = capture.findViewById(R.id.surface_preview);
        // Robolectric's fake surface holder doesn't report creation by itself, so every registered
        // callback is told by hand before the camera field is read.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The private field is read by reflection to learn the preview size the frame must match.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        Store.Product water = server.store.products.get(0);
        shadowOf(camera).invokePreviewCallback(frame(water.barcode, size.width, size.height));
        // Decoding and the product lookup finish asynchronously, so the test waits until some
        // screen has been started before taking it.
        await(() -> app().peekNextStartedActivity() != null);
        assertEquals(water.name, product(app().getNextStartedActivity()).name);
    }

    @Test
    public void aCodeOpensItsProductOrListsRecommendations() {
        signIn();
        Store.Product water = server.store.products.get(0);
        scan(water.barcode);
        await(() -> app().peekNextStartedActivity() != null);
        assertEquals(water.name, product(app().getNextStartedActivity()).name);

        // A code the store doesn't know leads to the result list instead, with the not-found panel
        // shown above the recommendations.
        scan("0000000000000");
        await(() -> app().peekNextStartedActivity() != null);
        ScanResultListActivity results = next(ScanResultListActivity.class);
        assertEquals(View.VISIBLE, results.findViewById(R.id.ly_no_find).getVisibility());
        // Four rows are expected; the first row's view shows the txt_gusee_you_like label, and the
        // click at position 1 must open the detail screen for the item the adapter holds there.
        ListView list = list(results, 4);
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.txt_gusee_you_like).getVisibility());
        list.performItemClick(null, 1, 1);
        assertEquals(((Product) list.getAdapter().getItem(1)).id,
                product(shadowOf(results).getNextStartedActivity()).id);

        // an answer without a products list, or without a recommends list, is listed too
        ScanProdResult answer = (ScanProdResult) results.getIntent().getSerializableExtra("data");
        // Kept before products is cleared, so the same list can be moved into products for the
        // second case.
        ArrayList<Product> recommends = answer.data.recommends;
        answer.data.products = null;
        ScanResultListActivity none = Robolectric.buildActivity(ScanResultListActivity.class,
                new Intent().putExtra("data", answer)).setup().get();
        assertEquals(View.VISIBLE, none.findViewById(R.id.ly_no_find).getVisibility());
        list(none, 4);
        answer.data.products = recommends;
        answer.data.recommends = null;
        list(Robolectric.buildActivity(ScanResultListActivity.class,
                new Intent().putExtra("data", answer)).setup().get(), 4);
    }

    @Test
    public void historyListsTheScansOpensOneAndIsDeleted() {
        Store.User user = signIn();
        Store.Product water = server.store.products.get(0);
        Store.Product beer = server.store.products.get(2);
        scan(water.barcode);
        settle();
        scan(beer.barcode);
        settle();
        // Both scans started detail screens; clearing them leaves only what the history screen
        // starts.
        app().clearNextStartedActivities();

        Robolectric.buildActivity(CaptureActivity.class).setup().get().findViewById(R.id.txt_history).performClick();
        ScanResultListActivity history = next(ScanResultListActivity.class);
        ListView list = list(history, 2);
        // History lists the latest scan first, so beer is at position 0 and the click at position
        // 1 opens water.
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.txt_prod_name);
        assertEquals(beer.name, name.getText().toString());
        list.performItemClick(null, 1, 1);
        await(() -> shadowOf(history).peekNextStartedActivity() != null);
        assertEquals(water.id, product(shadowOf(history).getNextStartedActivity()).id);

        history.findViewById(R.id.img_title_right).performClick();
        // The delete icon asks first; only the dialog's confirm button clears the history.
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.txt_dialog_sure).performClick();
        await(() -> list.getAdapter().getCount() == 0);
        assertTrue(user.barcodeHistory.isEmpty());
        assertEquals(View.VISIBLE, history.findViewById(R.id.ly_empty).getVisibility());
    }
}
