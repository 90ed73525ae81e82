/*
 * Tests the screens reached from the mine tab and the county chooser. Screens are opened by clicks
 * on mine() and taken with next, both from MyOrdersTest; the chooser is built directly. The
 * certification tests fake the gallery and the camera: allowPhotos prepares storage and
 * permissions, photo writes a real PNG, and results go back through receiveResult on the intent
 * the screen started.
 */
package com.beltara.jinhuobao.activity;

import static com.beltara.jinhuobao.activity.MyOrdersTest.mine;
import static com.beltara.jinhuobao.activity.MyOrdersTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Store;
import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.ScreenTest;
import com.beltara.jinhuobao.TabMainActivity;
import com.beltara.jinhuobao.base.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Choosing the county, the password, the balance and the shop certification. */
public class MineScreensTest extends ScreenTest {

    /**
     * Depth-first search for the first TextView, subclasses included, whose text matches exactly;
     * returns null when none does.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        // The loop runs only for a ViewGroup, so a leaf that did not match ends it at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the county chooser (nothing in the project starts it) and taps the county. */
    private static ChooseCountyActivity choose(String county) {
        ChooseCountyActivity chooser = Robolectric.buildActivity(ChooseCountyActivity.class).setup().get();
        // The city adapter arrives after a request, so the test waits before building a row.
        ExpandableListView cities = chooser.findViewById(R.id.exp_city);
        await(() -> cities.getExpandableListAdapter() != null);
        // Builds the first child row of the first group outside the list and clicks the county
        // label in it.
        withText(cities.getExpandableListAdapter().getChildView(0, 0, true, null, cities), county).performClick();
        // Choosing a county finishes the chooser.
        assertTrue(chooser.isFinishing());
        return chooser;
    }

    @Test
    public void aChosenCountyOpensTheTabsOrTellsTheOpenTabsWhichReload() {
        signIn();
        // The first choice, with no tabs open, starts the tab activity showing the county.
        choose("上城区");
        assertEquals("上城区", AppConfig.countyName);
        TabMainActivity main = next(TabMainActivity.class);
        TextView area = ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).getCurrentView()
                .findViewById(R.id.txt_area);
        assertEquals("上城区", area.getText().toString());

        // A second choice, with the tabs already open, starts nothing; the existing label updates
        // instead.
        choose("拱墅区");
        assertEquals("拱墅区", AppConfig.countyName);
        await(() -> area.getText().toString().equals("拱墅区"));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void thePasswordIsChanged() {
        Store.User user = signIn();
        // The view found under id 1 opens the password screen.
        mine().findViewById(1).performClick();
        ModifyPasswordActivity screen = next(ModifyPasswordActivity.class);
        ((EditText) screen.findViewById(R.id.edt_old_pwd)).setText("123456");
        ((EditText) screen.findViewById(R.id.edt_new_pwd)).setText("654321");
        ((EditText) screen.findViewById(R.id.edt_new_pwd_again)).setText("654321");
        screen.findViewById(R.id.txt_sure).performClick();
        // The screen finishes once the change is accepted, and the user's stored password becomes
        // the new one.
        await(screen::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("654321", user.password);
    }

    @Test
    public void myCashShowsTheBalance() {
        Store.User user = signIn();
        // 12.5 must show with two decimals as 12.50.
        user.cash = 12.5;
        mine().findViewById(R.id.txt_my_balance).performClick();
        TextView cash = next(MyCashActivity.class).findViewById(R.id.txt_cash);
        await(() -> cash.getText().toString().equals("12.50"));
    }

    /** Writes a small picture where the gallery or the camera would leave one. */
    private static File photo(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A 4×4 image of type 1 (TYPE_INT_RGB) written as PNG gives the screen a real file to
        // decode.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 4, 1), "png", file);
        return file;
    }

    /** Lets the camera and the gallery be opened. */
    private static void allowPhotos() {
        // the FileProvider keeps the folders of the test that used it first
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Mounted storage and both permissions let the screen start the camera and gallery
        // intents.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void aCancelledCameraOrAGalleryRowWithoutAPathGivesNoPhoto() {
        allowPhotos();
        signIn();
        ShopCertificationActivity screen = Robolectric.buildActivity(ShopCertificationActivity.class).setup().get();
        screen.findViewById(R.id.img_camera).performClick();
        // btn_1 is the camera choice and btn_2 the gallery, as the later test confirms by action.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_1).performClick();
        // A cancelled camera result with no data must leave no photo.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        // Choosing item 1 in all three grids leaves the photo as the only thing submit still waits
        // for.
        for (int choice : new int[] {R.id.img_shop_type, R.id.img_shop_area, R.id.img_shop_addr}) {
            screen.findViewById(choice).performClick();
            ((GridView) screen.findViewById(R.id.grid)).performItemClick(null, 1, 1);
        }
        assertFalse(screen.findViewById(R.id.txt_submit).isEnabled());

        Uri picture = Uri.parse("content://gallery.test/images/7");
        // Two gallery replies for the same uri: first a DATA column with no rows, then only an _id
        // column. Neither yields a path.
        for (String column : new String[] {MediaStore.Images.Media.DATA, "_id"}) {
            RoboCursor cursor = new RoboCursor();
            cursor.setColumnNames(java.util.Arrays.asList(column));
            // The _id cursor holds one row with 7, while the DATA cursor is empty.
            cursor.setResults(column.equals("_id") ? new Object[][] {{7}} : new Object[0][]);
            shadowOf(screen.getContentResolver()).setCursor(picture, cursor);
            screen.findViewById(R.id.img_camera).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_2).performClick();
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, new Intent().setData(picture));
            // Each cursor the screen opens must be closed, even when it yields no path.
            assertTrue(cursor.getCloseWasCalled());
            assertFalse(screen.findViewById(R.id.txt_submit).isEnabled());
        }
    }

    @Test
    public void theLicencePhotoIsPickedOrTakenAndPreviewed() throws Exception {
        allowPhotos();
        Store.User user = signIn();
        // For a verified user the level label shows the level name, and clicking it opens nothing.
        user.verified = true;
        TextView level = mine().findViewById(R.id.txt_level);
        await(() -> level.getText().toString().equals(user.levelName));
        level.performClick();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        user.verified = false;
        // A fresh mine() is read after unverifying so the label reloads to the unverified text.
        TextView unverified = mine().findViewById(R.id.txt_level);
        await(() -> unverified.getText().toString().equals("未认证"));
        unverified.performClick();
        ShopCertificationActivity screen = next(ShopCertificationActivity.class);
        for (int choice : new int[] {R.id.img_shop_type, R.id.img_shop_area, R.id.img_shop_addr}) {
            screen.findViewById(choice).performClick();
            ((GridView) screen.findViewById(R.id.grid)).performItemClick(null, 1, 1);
        }
        // Item 1 of the shop-type grid gives 小卖部.
        assertEquals("小卖部", ((TextView) screen.findViewById(R.id.txt_shop_type)).getText().toString());
        assertFalse(screen.findViewById(R.id.txt_submit).isEnabled());
        ImageView license = screen.findViewById(R.id.img_license);

        screen.findViewById(R.id.img_camera).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_2).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A file uri from the cache directory is handed back as the picked picture.
        File picked = photo(new File(screen.getCacheDir(), "licence.png"));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The preview loads after the result, so the test waits; only then is submit enabled.
        await(() -> license.getDrawable() != null);
        assertTrue(screen.findViewById(R.id.txt_submit).isEnabled());

        // Clearing the preview lets the camera path prove that it sets the preview again.
        license.setImageDrawable(null);
        screen.findViewById(R.id.img_camera).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_1).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test writes the PNG to pictures/jinhuobao under the file name in EXTRA_OUTPUT, then
        // returns OK with no data, as a camera would.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        photo(new File(new File(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "jinhuobao"),
                output.getLastPathSegment()));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        await(() -> license.getDrawable() != null);

        // Submit shows a dialog, and its operation button finishes the screen.
        screen.findViewById(R.id.txt_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_operation).performClick();
        assertTrue(screen.isFinishing());
    }
}
