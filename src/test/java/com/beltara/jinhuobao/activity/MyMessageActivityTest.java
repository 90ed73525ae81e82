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

public class MyMessageActivityTest extends ScreenTest {

    private static Store.Message message(Store.User user, int type, String content, String link) {
        Store.Message message = new Store.Message();
        message.type = type;
        message.content = content;
        message.link = link;
        message.createTime = Store.now();
        user.messages.add(message);
        return message;
    }

    @Test
    public void aMessageOpensTheCouponsOrTheOrder() {
        Store.User user = signIn();
        message(user, 1, "10元优惠券已到账", "");
        message(user, 3, "订单JHB1001已取消", server.baseUrl() + "orders/JHB1001");
        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
        ListView list = (ListView) messages.findViewById(R.id.lst);
        await(() -> list.getChildCount() == 2);
        // the newest first, each titled by its type
        assertEquals("取消订单成功", ((TextView) list.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
        assertEquals("优惠券到账", ((TextView) list.getChildAt(1).findViewById(R.id.txt_title)).getText().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent order = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("JHB1001", order.getStringExtra("orderId"));

        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent coupons = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyCouponsActivity.class.getName(), coupons.getComponent().getClassName());
    }
}
