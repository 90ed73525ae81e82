/*
 * Shows one order's details, chosen by the "orderId" extra, and offers one action for it: cancel
 * the order or review it. loadOrderDetail sends request 1023. bindOrderDetail fills the price,
 * address and product views, and picks the action label from status_show, has_score, cancel_status
 * and receive_time. Clicking the action dispatches on that label. Cancelling goes through
 * OrderCancelDialog to cancelOrder and request 1019, whose success shows a toast, reloads the
 * order and broadcasts a ChangeOrder intent. A receiver registered in onCreate and removed in
 * onDestroy reloads the order when a ChangeOrder broadcast has type 3.
 */
package com.beltara.jinhuobao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.adapter.OrderItemAdapter;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.model.CancelOrderParams;
import com.beltara.jinhuobao.model.DefaultResult;
import com.beltara.jinhuobao.model.OrderDetailResult;
import com.beltara.jinhuobao.model.Product;
import com.beltara.jinhuobao.view.NestedListView;
import com.beltara.jinhuobao.view.OrderCancelDialog;
import com.beltara.jinhuobao.view.Refreshable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity {
    private TextView statusText, orderPriceText, receiverText, phoneText, addressText, shopNameText,
            fullMinusText, priceText, orderCodeText, orderTimeText, checkLogisticsText,
            tipsText, operationText, couponMinusText, balanceMinusText;
    private NestedListView productList;
    private ArrayList<Product> products = new ArrayList<>();
    private OrderItemAdapter productAdapter;
    private String orderId;
    private View fullMinusLayout, couponMinusLayout, balanceMinusLayout, operationLayout;
    /**
     * Parses receive_time for the 30-day review window; a string in another format throws
     * ParseException, which bindOrderDetail catches.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private OrderCancelDialog cancelDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_order_detail;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.img_title_back).setVisibility(View.VISIBLE);
        // The same id is used for the detail request, the order-number label, the router paths and
        // the cancel request.
        orderId = getIntent().getStringExtra("orderId");

        statusText = (TextView) findViewById(R.id.txt_order_status);
        tipsText = (TextView) findViewById(R.id.txt_tips);
        checkLogisticsText = (TextView) findViewById(R.id.txt_check_logistics);
        checkLogisticsText.setOnClickListener(this);
        receiverText = (TextView) findViewById(R.id.txt_receiver);
        phoneText = (TextView) findViewById(R.id.txt_phone);
        addressText = (TextView) findViewById(R.id.txt_addr);
        shopNameText = (TextView) findViewById(R.id.txt_shop_name);
        productList = (NestedListView) findViewById(R.id.lst);
        orderPriceText = (TextView) findViewById(R.id.txt_order_price);
        fullMinusText = (TextView) findViewById(R.id.txt_full_minus);
        couponMinusText = (TextView) findViewById(R.id.txt_coupon_minus);
        balanceMinusText = (TextView) findViewById(R.id.txt_balance_minus);
        priceText = (TextView) findViewById(R.id.txt_price);
        fullMinusLayout = findViewById(R.id.ly_full_minus);
        couponMinusLayout = findViewById(R.id.ly_coupon_minus);
        balanceMinusLayout = findViewById(R.id.ly_balance_minus);
        orderCodeText = (TextView) findViewById(R.id.txt_order_code);
        orderTimeText = (TextView) findViewById(R.id.txt_order_time);
        operationLayout = findViewById(R.id.ly_operation);
        operationText = (TextView) findViewById(R.id.txt_operation);
        operationText.setOnClickListener(this);

        productAdapter = new OrderItemAdapter(this, products);
        productList.setAdapter(productAdapter);

        loadOrderDetail();
    }

    private void loadOrderDetail() {
        // The request payload is the order id string itself, not a params object.
        sendRequest(1023, orderId);
    }

    @Override
    protected void onRequestSuccess(Object result, int requestCode) {
        super.onRequestSuccess(result, requestCode);
       switch (requestCode) {
            case 1023: {// 订单详情
                OrderDetailResult response = (OrderDetailResult) result;
                if (response.status.equals("ok")) {
                    bindOrderDetail(response.data);
                } else {
                    showShortToast(response.message);
                }
                break;
            }
        }
    }

    @Override
    protected void onRequestSuccessWithParams(Object result, int requestCode, Object o) {
        super.onRequestSuccessWithParams(result, requestCode, o);
        switch (requestCode) {
            // Result of the cancel request sent by cancelOrder.
            case 1019: {
                DefaultResult response = (DefaultResult) result;
                if (response.status.equals("ok")) {
                    // The toast depends on the status label still showing from before the reload;
                    // statuses other than these two give no toast.
                    String status = statusText.getText().toString();
                    if (status.equals("已提交")) {
                        showShortToast("取消成功!");
                    } else if (status.equals("待出库")) {
                        showShortToast("主人,进货宝小二正在处理,耐心等待哦");
                    }
                    loadOrderDetail();

                    // Sent with type 0, which this screen's own receiver ignores, so it does not
                    // trigger a second reload here.
                    Intent intent = new Intent("android.intent.action.ChangeOrder");
                    intent.putExtra("type", 0);
                    sendBroadcast(intent);
                } else {
                    showShortToast(response.message);
                    // A refused cancel shows the server's message and closes the screen.
                    finish();
                }
                break;
            }
        }
    }

    // 绑定订单信息到视图
    private void bindOrderDetail(OrderDetailResult.OrderDetail orderDetail) {
        // An empty status shows as blank; the action choice below and the cancel toast both
        // compare against this text.
        statusText.setText(TextUtils.isEmpty(orderDetail.status_show) ? "" : orderDetail.status_show);
        receiverText.setText(orderDetail.ship_name);
        phoneText.setText(orderDetail.ship_tel);
        addressText.setText(orderDetail.address);
        shopNameText.setText(orderDetail.company_name);
        orderPriceText.setText("\uffe5" + orderDetail.cost_item);
        // Each discount row is shown only when its value is present and parses to non-zero; for
        // example "0.00" hides the full-minus row.
        if (!TextUtils.isEmpty(orderDetail.giveaway) && Float.parseFloat(orderDetail.giveaway) != 0) {
            fullMinusText.setText("-\uffe5" + orderDetail.giveaway);
        } else {
            fullMinusLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(orderDetail.coupon_price) && Float.parseFloat(orderDetail.coupon_price) != 0) {
            couponMinusText.setText("-\uffe5" + orderDetail.coupon_price);
        } else {
            couponMinusLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(orderDetail.cash_volume) && Float.parseFloat(orderDetail.cash_volume) != 0) {
            balanceMinusText.setText("-\uffe5" + orderDetail.cash_volume);
        } else {
            balanceMinusLayout.setVisibility(View.GONE);
        }
        priceText.setText("\uffe5" + orderDetail.money);
        orderCodeText.setText("订单号：" + orderId);
        orderTimeText.setText("下单时间：" + orderDetail.submit_time);

        // Review is offered only for a completed order that has no score yet; every other case
        // takes its label from cancel_status, for example "1" shows "等待取消".
        if (TextUtils.isEmpty(orderDetail.status_show) || !orderDetail.status_show.equals("已完成")
                || orderDetail.has_score) {
            if (!TextUtils.isEmpty(orderDetail.cancel_status)) {
                // A cancel_status outside 0 to 3 leaves the label and the row's visibility as they
                // were.
                switch (Integer.parseInt(orderDetail.cancel_status)) {
                    case 0: // 取消订单
                        operationText.setText("取消订单");
                        break;
                    case 1: // 等待取消
                        operationText.setText("等待取消");
                        break;
                    case 2:
                        operationText.setText("");
                        operationLayout.setVisibility(View.GONE);
                        break;
                    case 3: // 取消失败
                        operationText.setText("取消失败");
                        break;
                }
            } else {
                operationLayout.setVisibility(View.GONE);
            }
        } else {
            try {
                if (!TextUtils.isEmpty(orderDetail.receive_time)) {
                    // Review stays open for under 30 whole days after receipt; 29.9 days truncates
                    // to 29 and shows "去评价", and a receive time in the future gives -1, which also
                    // counts.
                    if (daysBetween(dateFormat.parse(orderDetail.receive_time).getTime(), new Date().getTime()) < 30) {
                        operationText.setText("去评价");
                    } else {
                        operationLayout.setVisibility(View.GONE);
                    }
                } else {
                    operationLayout.setVisibility(View.GONE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        products.clear();
        ArrayList<Product> sampleList = new ArrayList<>();
        ArrayList<Product> giftList = new ArrayList<>();
        // Walks backwards so remove(i) does not shift indexes still to be visited. Sample items
        // (type 4) and gifts (type 5) move to the end, samples first, each group in reverse order:
        // [A, S1, G1, S2] becomes [A, S2, S1, G1].
        for (int i = orderDetail.products.size() - 1; i >= 0; i--) {
            Product product = orderDetail.products.get(i);
            if (product.product_type == 4) {
                sampleList.add(product);
                orderDetail.products.remove(i);
            } else if (product.product_type == 5) {
                giftList.add(product);
                orderDetail.products.remove(i);
            }
        }
        orderDetail.products.addAll(sampleList);
        orderDetail.products.addAll(giftList);
        products.addAll(orderDetail.products);
        productAdapter.notifyDataSetChanged();

        checkLogisticsText.setFocusable(true);
        checkLogisticsText.setFocusableInTouchMode(true);
        checkLogisticsText.requestFocus();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.txt_check_logistics: { // 查看物流
                // Opens the logistics screen through a router URI that carries the order id.
                cn.campusapp.router.route.ActivityRoute routerRequest = (cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router.getRoute("JHBActivity://logistics/" + orderId);
                routerRequest.open();
                break;
            }
            case R.id.txt_operation: {
                // Dispatches on the label set by bindOrderDetail; "等待取消" and "取消失败" do nothing
                // when tapped.
                String operation = operationText.getText().toString();
                if (operation.equals("去评价")) { // 评价
                    cn.campusapp.router.route.ActivityRoute routerRequest = (cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router.getRoute("JHBActivity://evaluation/" + orderId);
                    routerRequest.open();
                } else if (operation.equals("取消订单")) { // 取消订单
                    cancelDialog = new OrderCancelDialog(this, new Refreshable() {
                        @Override
                        public void refresh() {
                            // The reason is read from the dialog only when its refresh callback
                            // fires.
                            String reason  = cancelDialog.selectedReason;
                            cancelOrder(reason);
                        }

                        @Override
                        public void reset() {

                        }
                    });
                    cancelDialog.show();
                }
                break;
            }
        }
    }

    /**
     * Returns whole days, with the remainder dropped, between two millisecond times, or -1 when
     * the first is later; 90,000,000 ms gives 1.
     */
    public int daysBetween(long smdate, long bdate) {
        if (smdate > bdate) {
            return -1;
        }
        return (int) ((bdate - smdate) / 1000 / 60 / 60 / 24);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter("android.intent.action.ChangeOrder");
        // Registered here and removed in onDestroy, so updates arrive for as long as the screen
        // exists, even while it is in the background.
        registerReceiver(orderChangeReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(orderChangeReceiver);
    }

    private BroadcastReceiver orderChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.ChangeOrder")) {
                // A broadcast with no type extra defaults to 3 and so also reloads the order.
                switch (intent.getIntExtra("type", 3)) {
                    case 3:// 更新订单
                        loadOrderDetail();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private void cancelOrder(String reason){
        CancelOrderParams mParams = new CancelOrderParams();
        mParams.code = orderId;
        mParams.auth_token = AppConfig.authToken;
        mParams.reason = reason;
        // Sent with params so that onRequestSuccessWithParams receives the 1019 response.
        sendRequestWithParams(1019, mParams);
    }
}
