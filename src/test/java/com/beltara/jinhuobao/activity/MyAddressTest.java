/*
 * Drives the address screens with Robolectric against the test server's store, and checks both
 * what the screens show and what the store holds afterwards. Each test signs in first, and the
 * signed-in user already owns one address, which lists as row 0, so an address added in a test
 * lands at row 1. Screens are reached by clicking as a user would. The intent each click starts is
 * then taken from the shadow and built into the next activity. Replies from the server arrive
 * asynchronously, so every check that depends on one is wrapped in await instead of being asserted
 * at once.
 */
package com.beltara.jinhuobao.activity;

import static com.beltara.jinhuobao.activity.MyOrdersTest.mine;
import static com.beltara.jinhuobao.activity.MyOrdersTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;
import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.ScreenTest;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.view.AddressPickerDialog;
import com.beltara.jinhuobao.view.ContactDialog;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My addresses from Mine: the list, a new address with the area wheels, a change; customer service. */
public class MyAddressTest extends ScreenTest {

    /**
     * Goes to the Mine tab and returns the address screen that the click there started.
     */
    private MyAddressActivity openAddresses() {
        View mine = mine();
        // Waits until AppConfig.servicePhone is filled before going on; the customer-service test
        // later compares the dialled number with the store's service phone.
        await(() -> !AppConfig.servicePhone.isEmpty());
        mine.findViewById(0).performClick();
        // next consumes the intent the click just started, so no other screen may be started
        // between the click and this call.
        return next(MyAddressActivity.class);
    }

    /**
     * Builds a fresh view for the given row after waiting until the adapter holds more than index
     * items. A null convert view inflates a new row, so this works whether or not the list has
     * laid out its children.
     */
    private static View row(MyAddressActivity screen, int index) {
        ListView list = screen.findViewById(R.id.lst_address);
        await(() -> list.getAdapter().getCount() > index);
        return list.getAdapter().getView(index, null, list);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aWaitingAddressIsChangedAndTheListReloads() {
        Store.User user = signIn();
        // The added address becomes the user's second one, so it shows at row 1 after the address
        // the user already owns.
        Store.Address waiting = server.store.addAddress(user, "浙江省", "杭州市", "西湖区", "文二路5号", "李四",
                "文二小店", "13900000000");
        MyAddressActivity addresses = openAddresses();
        // Row 0 still shows the user's first address, identified by its shop name.
        assertEquals("西湖便利店", ((TextView) row(addresses, 0).findViewById(R.id.txt_addr_name)).getText().toString());
        row(addresses, 1).findViewById(R.id.txt_modify).performClick();
        // The modify link starts the edit screen for a result; the same intent builds the edit
        // screen here and hands its result back further down.
        Intent edit = shadowOf(addresses).getNextStartedActivityForResult().intent;
        ModifyAddressActivity modify = Robolectric.buildActivity(ModifyAddressActivity.class, edit).setup().get();
        // The edit form comes prefilled with the stored receiver name.
        assertEquals("李四", text(modify, R.id.edt_ship_name));

        ((EditText) modify.findViewById(R.id.edt_ship_name)).setText("王五");
        modify.findViewById(R.id.txt_submit).performClick();
        // Submitting saves and then finishes the edit screen, so waiting on isFinishing means the
        // server's reply has come back.
        await(modify::isFinishing);
        assertEquals("修改地址成功", ShadowToast.getTextOfLatestToast());
        // The store's own address object now holds the new receiver name.
        assertEquals("王五", waiting.shipName);
        // Returning RESULT_OK to the list, as the finished edit screen would, makes the list
        // reload, and row 1 then shows the new name.
        shadowOf(addresses).receiveResult(edit, Activity.RESULT_OK, null);
        await(() -> ((TextView) row(addresses, 1).findViewById(R.id.txt_receiver)).getText().toString().equals("王五"));
    }

    @Test
    public void aRefusedRefreshStillEndsTheSpinner() {
        signIn();
        MyAddressActivity addresses = openAddresses();
        // Waits for the first load so that the pull below is a reload and not the initial fetch.
        row(addresses, 0);
        // An unknown token makes the server refuse the next request.
        AppConfig.authToken = "expired";
        PtrFrameLayout refresh = MyOrdersTest.pull(addresses.findViewById(R.id.refresh_header));
        await(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // The spinner must stop even when the reply is a refusal.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void anEmptyRequiredFieldIsRefused() {
        Store.User user = signIn();
        Store.Address waiting = server.store.addAddress(user, "浙江省", "杭州市", "西湖区", "文二路5号", "李四",
                "文二小店", "13900000000");
        MyAddressActivity addresses = openAddresses();
        row(addresses, 1).findViewById(R.id.txt_modify).performClick();
        ModifyAddressActivity modify = Robolectric.buildActivity(ModifyAddressActivity.class,
                shadowOf(addresses).getNextStartedActivityForResult().intent).setup().get();
        modify.findViewById(R.id.img_delete).performClick();
        assertFalse(modify.findViewById(R.id.txt_submit).isEnabled());

        ((EditText) modify.findViewById(R.id.edt_phone)).setText("13900000000");
        ((EditText) modify.findViewById(R.id.edt_ship_name)).setText(" ");
        // A receiver name of only a space is refused on submit: the toast asks for the receiver,
        // the screen stays open and the stored name is kept.
        modify.findViewById(R.id.txt_submit).performClick();
        await(() -> "请填写收货人".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modify.isFinishing());
        assertEquals("李四", waiting.shipName);
    }

    @Test
    public void aNewAddressTakesItsAreaFromTheWheels() {
        Store.User user = signIn();
        // Built directly rather than from the list, because only the form and the store are
        // checked.
        NewAddressActivity form = Robolectric.buildActivity(NewAddressActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.edt_ship_name)).setText("赵六");
        ((EditText) form.findViewById(R.id.edt_phone)).setText("13700000000");
        ((EditText) form.findViewById(R.id.edt_shop_name)).setText("赵记超市");
        ((EditText) form.findViewById(R.id.edt_shop_detail)).setText("学院路8号");
        // With the area still unset, the register button stays disabled even though the four text
        // fields are filled.
        assertFalse(form.findViewById(R.id.txt_reg).isEnabled());
        form.findViewById(R.id.txt_shop_area).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AddressPickerDialog);
        // Confirming without turning any wheel takes their starting positions, and the area text
        // shows them joined by spaces.
        ShadowDialog.getLatestDialog().findViewById(R.id.picker_ok).performClick();
        assertEquals("浙江省 杭州市 西湖区", text(form, R.id.txt_shop_area));

        form.findViewById(R.id.txt_reg).performClick();
        await(() -> "新建地址成功".equals(ShadowToast.getTextOfLatestToast()));
        // Index 1, because the signed-in user already owns one address.
        Store.Address added = user.addresses.get(1);
        // Receiver, county and detail are joined into one string, so a single assertion checks
        // that the county came from the wheels and the text from the fields.
        assertEquals("赵六 西湖区 学院路8号", added.shipName + " " + added.county + " " + added.detail);
    }

    @Test
    public void customerServiceDialsTheHotlineOrStartsTheChat() {
        signIn();
        MyAddressActivity addresses = openAddresses();
        // The title's right button opens the contact dialog.
        addresses.findViewById(R.id.txt_title_right).performClick();
        Dialog contact = ShadowDialog.getLatestDialog();
        assertEquals(ContactDialog.class, contact.getClass());
        contact.findViewById(R.id.txt_call).performClick();
        Intent dial = shadowOf(addresses).getNextStartedActivity();
        // The call choice opens the dialler with the number filled in as a tel: URI rather than
        // placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + server.store.servicePhone, dial.getDataString());

        // The dialog is opened again for the second choice.
        addresses.findViewById(R.id.txt_title_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_online).performClick();
        assertEquals(MQConversationActivity.class.getName(),
                shadowOf(addresses).getNextStartedActivity().getComponent().getClassName());
    }
}
