/*
 * Checks that the message list shows the messages the server creates for account events, newest
 * first, and that tapping one opens the screen for its kind. Two messages are produced through the
 * store: giving a coupon, and a refused cancellation of the shipped order 900002. Started screens
 * are read from the application's shadow.
 */
package com.beltara.jinhuobao.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;
import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.ScreenTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MyMessageActivityTest extends ScreenTest {

    @Test
    public void aMessageOpensTheCouponsOrTheOrder() {
        Store.User user = signIn();
        server.store.give(user, server.store.couponTemplates.get(0));
        // Cancelling the shipped order is refused, and the refusal comes as a message.
        Robolectric.buildActivity(MyOrdersActivity.class).setup().get().cancelOrder("900002", "不想要了");
        await(() -> "订单已发货，无法取消".equals(ShadowToast.getTextOfLatestToast()));
        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        ListView list = (ListView) messages.findViewById(R.id.lst);
        // Two children means both messages have been bound to rows.
        await(() -> list.getChildCount() == 2);
        // the newest first, each titled by its type
        assertEquals("取消订单失败", ((TextView) list.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
        assertEquals("优惠券到账", ((TextView) list.getChildAt(1).findViewById(R.id.txt_title)).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent order = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        // The cancel-failure message carries its order's code, which arrives as the orderId extra.
        assertEquals("900002", order.getStringExtra("orderId"));

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent coupons = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The coupon message opens the coupon list; no extra is checked.
        assertEquals(MyCouponsActivity.class.getName(), coupons.getComponent().getClassName());
    }
}
