/*
 * Tests the account screens against the per-test server: password and SMS login, choosing a county
 * when the user's shops span two, registering and then giving the shop address, resetting the
 * password, and that a loading dialog cancelled with back is not shown again by the next screen.
 * Each test builds screens directly with start rather than from the intents they start; next
 * checks which screen was started. server.store is read to see what the server saved or which SMS
 * code it sent, and toast texts are awaited as the sign that an answer was handled.
 */
package com.beltara.jinhuobao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import backend.Store;
import com.beltara.jinhuobao.JHBApplication;
import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.ScreenTest;
import com.beltara.jinhuobao.TabMainActivity;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.data.AppPrefs;
import com.beltara.jinhuobao.view.ImageDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing in by password and by SMS code, registering with a shop address, resetting the password. */
public class AccountTest extends ScreenTest {
    /**
     * The demo user's phone; signing in with password 123456 succeeds below.
     */
    private static final String DEMO = "13800000000";

    private static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps "get code", waits for the screen to tell it was sent and gives the code the stand-in sent. */
    private String sendCode(Activity activity, String phone) {
        activity.findViewById(R.id.txt_get_code).performClick();
        await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The code is read from the server's record for that phone.
        return server.store.smsCodes.get(phone);
    }

    /** Waits for the screen to start the next one, from itself or through the router. */
    private static Intent next(Activity activity) {
        // The next screen is started either from the activity or from the application, so both
        // shadows are watched, and the activity's is read first.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Reading consumes the intent, so a later call sees only later starts.
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertStarted(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void passwordLoginRefusesAWrongPasswordAndOpensTheTabs() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edt_pwd_phone, DEMO);
        type(login, R.id.edt_pwd, "654321");
        login.findViewById(R.id.txt_pwd_login).performClick();
        await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login starts no screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.edt_pwd, "123456");
        login.findViewById(R.id.txt_pwd_login).performClick();
        assertStarted(TabMainActivity.class, next(login));
        // The token saved on the device is the one the server holds for the user.
        assertEquals(server.store.userByPhone(DEMO).token, AppPrefs.getToken(login));
        assertEquals("西湖区", AppPrefs.getCountyName(login));
        assertTrue(JHBApplication.getInstance().isLogin);
    }

    @Test
    public void smsLoginWithTheCodeSent() {
        LoginActivity login = start(LoginActivity.class);
        // Switches the screen to signing in with a code.
        login.findViewById(R.id.txt_login_code).performClick();
        type(login, R.id.edt_code_phone, DEMO);
        type(login, R.id.edt_code, sendCode(login, DEMO));
        login.findViewById(R.id.txt_code_login).performClick();
        assertStarted(TabMainActivity.class, next(login));
        assertEquals(server.store.userByPhone(DEMO).token, AppConfig.authToken);
    }

    @Test
    public void userWithShopsInTwoCountiesChoosesOne() {
        Store.User demo = server.store.userByPhone(DEMO);
        // A second shop in another county, so the login leads to ChooseCountyOnlyActivity instead
        // of the tabs.
        server.store.addAddress(demo, "浙江省", "宁波市", "海曙区", "中山路1号", "张三", "海曙店", DEMO);
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edt_pwd_phone, DEMO);
        type(login, R.id.edt_pwd, "123456");
        login.findViewById(R.id.txt_pwd_login).performClick();
        assertStarted(ChooseCountyOnlyActivity.class, next(login));

        // Built without the login's intent, so it relies only on the state the login left.
        ChooseCountyOnlyActivity choose = start(ChooseCountyOnlyActivity.class);
        LinearLayout rows = choose.findViewById(R.id.ly_main);
        // The rows come from the server's answer, hence the wait.
        await(() -> rows.getChildCount() > 0);
        LinearLayout row = (LinearLayout) rows.getChildAt(0);
        assertEquals("西湖区", ((TextView) row.getChildAt(0)).getText().toString());
        // The effect of tapping the row's second child shows in the assertions below: the 海曙区
        // county becomes current.
        row.getChildAt(1).performClick();
        assertStarted(TabMainActivity.class, next(choose));
        assertEquals("330201", AppConfig.countyId);
        assertEquals("海曙区", AppPrefs.getCountyName(choose));
    }

    @Test
    public void registerThenGiveTheShopAddressAndItsCounty() {
        // A phone not yet in the store, so this registration creates the user.
        String phone = "13900000002";
        RegisteredActivity register = start(RegisteredActivity.class);
        type(register, R.id.edt_phone, phone);
        type(register, R.id.edt_code, sendCode(register, phone));
        type(register, R.id.edt_pwd, "abc123");
        register.findViewById(R.id.txt_next).performClick();
        assertStarted(NewAddressActivity.class, next(register));
        // The password is saved on the server right after the first step.
        assertEquals("abc123", server.store.userByPhone(phone).password);

        NewAddressActivity address = start(NewAddressActivity.class);
        type(address, R.id.edt_ship_name, "李四");
        type(address, R.id.edt_phone, phone);
        type(address, R.id.edt_shop_name, "李四超市");
        type(address, R.id.edt_shop_detail, "文二路8号");
        address.findViewById(R.id.ly_area).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.picker_ok) != null);
        // Accepting without scrolling takes the picker's first entries, which show as 浙江省 杭州市 西湖区.
        ShadowDialog.getLatestDialog().findViewById(R.id.picker_ok).performClick();
        assertEquals("浙江省 杭州市 西湖区", ((TextView) address.findViewById(R.id.txt_shop_area)).getText().toString());
        address.findViewById(R.id.txt_reg).performClick();
        assertStarted(TabMainActivity.class, next(address));
        Store.Address saved = server.store.userByPhone(phone).addresses.get(0);
        assertEquals("李四超市", saved.faceName);
        assertEquals("3301", AppConfig.cityId);
        assertEquals("西湖区", AppConfig.countyName);

        // The new shop's home tab also shows the type 2 popup, under the type 1 picture.
        start(TabMainActivity.class);
        // Two ImageDialogs must be shown for the new shop's home tab.
        await(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ImageDialog).count() == 2);
        ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ImageDialog).findFirst().get()
                .findViewById(R.id.img_content).performClick();
        // Passing address only supplies a shadow with nothing started; the intent comes from the
        // application, and its url extra must end in mall/lottery.
        assertTrue(next(address).getStringExtra("url").endsWith("mall/lottery"));
    }

    @Test
    public void resetPasswordWithTheCodeSent() {
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
        type(forget, R.id.edt_phone, DEMO);
        type(forget, R.id.edt_code, "000000");
        type(forget, R.id.edt_pwd, "654321");
        forget.findViewById(R.id.txt_sure).performClick();
        // An unsent code is refused with this toast.
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(forget, R.id.edt_code, sendCode(forget, DEMO));
        forget.findViewById(R.id.txt_sure).performClick();
        await(() -> "密码重置成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful reset closes the screen.
        assertTrue(forget.isFinishing());
        assertEquals("654321", server.store.userByPhone(DEMO).password);
    }

    @Test
    public void aSpinnerCancelledWithBackIsNotReusedByTheNextScreen() {
        LoginActivity login = start(LoginActivity.class);
        login.showLoading(login);
        Dialog cancelled = ShadowDialog.getLatestDialog();
        // Back cancels the spinner.
        cancelled.onBackPressed();
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
        forget.showLoading(forget);
        Dialog shown = ShadowDialog.getLatestDialog();
        // The next screen's spinner must be a different dialog, and showing.
        assertNotSame(cancelled, shown);
        assertTrue(shown.isShowing());
        // Hides the spinner before the test ends.
        forget.hideLoading();
    }
}
