/*
 * Runs checkout for an order that is split into sub-orders. Request 1026 loads the order, shows
 * the delivery address and adds one OrderSettlementView per sub-order to mainLayout, then sends
 * one 1028 request per sub-order for its usable coupons. The couponSelecting flag decides what a
 * 1028 reply does: it either auto-assigns coupons or opens the coupon picker, which returns
 * through onActivityResult. The children of mainLayout are the shared record of which sub-order
 * holds which coupon, and both coupon paths scan them to avoid handing the same coupon out twice.
 * Pressing submit reads those views and the stored address into one JSON request (1029); on
 * success it routes to the order-success page.
 */
package com.beltara.jinhuobao.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.model.Address;
import com.beltara.jinhuobao.model.Coupon;
import com.beltara.jinhuobao.model.DefaultResult;
import com.beltara.jinhuobao.model.OrderInfoResult;
import com.beltara.jinhuobao.model.UsableCouponsResult;
import com.beltara.jinhuobao.view.OrderSettlementView;
import com.beltara.jinhuobao.view.Refreshable;
import com.beltara.jinhuobao.view.SingleButtonConfirmDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSettlementActivity extends BaseActivity {

    private View receiverLayout;
    private TextView receiverText;
    private TextView phoneText;
    private TextView addressText;
    private LinearLayout mainLayout;
    private LinearLayout inviteLayout;
    private EditText inviteCodeEdit;
    private ImageView addrStatusImage;

    private TextView minusPriceText;
    private TextView priceText;
    private TextView submitText;

    private ScrollView scrollView;

    /**
     * Running totals shown at the bottom. showOrderInfo seeds them from giveaway and money, and
     * recalculateTotals later rebuilds them from the sub-order views.
     */
    private float payableAmount = 0;
    private float discountAmount = 0;

    /**
     * Copied from the order info's cash_voulme in showOrderInfo. Self-operated sub-orders receive
     * it through setBalance, both when coupons are auto-assigned and when a coupon choice comes
     * back.
     */
    private float cashVolume;

    /**
     * Values below 1 get no leading zero: 0.5 formats as ".50" and 0 as ".00". The price views
     * add the "0" back.
     */
    private DecimalFormat moneyFormat = new DecimalFormat(".00");

    private String orderId;
    private Address address;

    /**
     * Built anew each time an address comes back from the address page. It only shows a warning
     * and has no-op callbacks.
     */
    private SingleButtonConfirmDialog addressChangeDialog;

    /**
     * Set by chooseCoupons and cleared at the end of openCouponPage. While it is true, the next
     * 1028 reply opens the picker instead of auto-assigning coupons.
     */
    private boolean couponSelecting = false;    // 是否选择优惠券

    /**
     * Starts from the order info, then is replaced by each address returned from the address page.
     * It controls whether the invite row is shown and whether submit requires a code.
     */
    private boolean invitationNeeded = true; // 是否需要填写业务码（按最后的地址验证）

    /**
     * The three codes are matched in onActivityResult. The send-time and coupon codes are also
     * passed to the router in chooseSendTime and openCouponPage, and the address code is passed in
     * onClick.
     */
    private final int sendTimeRequestCode = 200;
    private final int addressRequestCode = 201;
    private final int couponRequestCode = 202;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_order_settlement;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_settlement;
    }

    @Override
    protected void initViews() {

        View backImage = findViewById(R.id.img_title_back);
        backImage.setVisibility(View.VISIBLE);

        receiverText = (TextView) findViewById(R.id.txt_receiver);
        phoneText = (TextView) findViewById(R.id.txt_phone);
        addressText = (TextView) findViewById(R.id.txt_addr);

        receiverLayout = findViewById(R.id.ly_receiver);
        receiverLayout.setOnClickListener(this);
        mainLayout = (LinearLayout) findViewById(R.id.ly_main);
        inviteLayout = (LinearLayout) findViewById(R.id.ly_invite);
        addrStatusImage = (ImageView) findViewById(R.id.img_addr_status);

        minusPriceText = (TextView) findViewById(R.id.txt_minus_price);
        priceText = (TextView) findViewById(R.id.txt_price);
        submitText = (TextView) findViewById(R.id.txt_submit);
        submitText.setOnClickListener(this);

        inviteCodeEdit = (EditText) findViewById(R.id.edt_invite_code);
        inviteCodeEdit.setFocusable(true);
        inviteCodeEdit.setFocusableInTouchMode(true);
        inviteCodeEdit.clearFocus();
        scrollView = (ScrollView) findViewById(R.id.scrollview);

        // The id comes from the launching intent. It is used for request 1026, the address and
        // success routes, and the top-level "id" of the submit JSON.
        orderId = getIntent().getStringExtra("orderId");

        loadOrderInfo();

        receiverText.setFocusable(true);
        receiverText.setFocusableInTouchMode(true);
        receiverText.requestFocus();
    }

    private void loadOrderInfo() {
        sendRequest(1026, orderId);
    }

    @Override
    protected void onRequestSuccess(Object result, int requestCode) {
        super.onRequestSuccess(result, requestCode);
        switch (requestCode) {
            case 1026: // 订单信息
                OrderInfoResult orderInfoResult = (OrderInfoResult) result;
                if (orderInfoResult.status.equals("ok")) {
                    invitationNeeded = orderInfoResult.data.invitation_need;
                    showAddress(orderInfoResult.data.address);
                    showOrderInfo(orderInfoResult.data);
                    refreshPriceViews();

                    // Runs after the sub-order views have been added, so the page opens at the top
                    // and not wherever focus or layout left it.
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
                break;

            case 1029: // 结算请求
                DefaultResult defaultResult = (DefaultResult) result;
                if (defaultResult.status.equals("ok")) { // 订单提交成功
                    showLongToast("订单提交成功");
                    sendBroadcast(new Intent("android.intent.action.OrderSubmit"));

                    // The success screen is reached through the router with the order id in its
                    // path. This activity then finishes, so Back does not return to a settled
                    // order.
                    cn.campusapp.router.route.ActivityRoute request = (cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router
                            .getRoute("JHBActivity://ordersuccess/" + orderId);
                    request.open();
                    finish();
                } else { // 订单提交失败
                    showLongToast(defaultResult.message);
                }
            break;
        }
    }

    /**
     * The address is kept in this.address because submit rebuilds the address string and reads
     * ship_name, mobile and id from it. A non-empty detail wins over detail_address. A status
     * outside the four known codes leaves the previous status image in place.
     */
    private void showAddress(Address address) {
        this.address = address;

        receiverText.setText(address.ship_name);
        phoneText.setText(address.mobile);
        String readyAddress = address.province
                + address.city
                + address.county
                + (TextUtils.isEmpty(address.detail) ? address.detail_address
                : address.detail);
        addressText.setText(readyAddress);
        if (address.status.equals("success")) {
            addrStatusImage.setImageResource(R.drawable.addr_status_ok);
        } else if (address.status.equals("no")) {
            addrStatusImage.setImageResource(R.drawable.addr_status_no);
        } else if (address.status.equals("ing")) {
            addrStatusImage.setImageResource(R.drawable.addr_status_ing);
        } else if (address.status.equals("faild")) {
            addrStatusImage.setImageResource(R.drawable.addr_status_faild);
        }

        // 更改地址后验证是否需要验证码
        inviteLayout.setVisibility(invitationNeeded ? View.VISIBLE : View.GONE);
    }

    /**
     * Resets both totals, then for each sub-order appends a view, adds a non-empty, non-zero
     * giveaway to the discount and adds money to the payable amount. Example: money "30" and "20"
     * with giveaway "5" and "" gives payable 50 and discount 5. Both strings must parse as floats.
     * Each sub-order also starts its own 1028 coupon request.
     */
    private void showOrderInfo(OrderInfoResult.OrderInfo orderInfo) {
        discountAmount = 0;
        payableAmount = 0;
        cashVolume = orderInfo.cash_voulme;
        for (OrderInfoResult.Order order : orderInfo.orders) {
            OrderSettlementView settlementView = new OrderSettlementView(this);
            settlementView.setOrderInfo(order);
            mainLayout.addView(settlementView);

            if (!TextUtils.isEmpty(order.giveaway)
                    && Float.parseFloat(order.giveaway) != 0) { // 优惠活动
                discountAmount += Float.parseFloat(order.giveaway);
            }
            payableAmount += Float.parseFloat(order.money);

            // 获取最佳优惠券组合方案
            loadUsableCoupons(order.id);
        }
    }

    // 加载可用优惠券
    private void loadUsableCoupons(String orderId) {
        // The sub-order id goes out as the request params and comes back as params in
        // onRequestSuccessWithParams. That is how each coupon reply is matched to its sub-order.
        sendRequestWithParams(1028, orderId);
    }

    @Override
    protected void onRequestSuccessWithParams(Object result, int requestCode,
            Object params) {
        super.onRequestSuccessWithParams(result, requestCode, params);
        switch (requestCode) {
            case 1028: // 可用优惠券
                UsableCouponsResult couponsResult = (UsableCouponsResult) result;
                if (couponsResult.status.equals("ok")) {
                    if (couponsResult.data.usable_coupons != null) {

                        String orderId = (String) params;
                        if (!couponSelecting) {
                            // 自动选优惠券
                            assignCoupons(orderId, couponsResult.data.usable_coupons);

                        } else {
                            // 选择优惠券
                            openCouponPage(orderId, couponsResult.data);
                        }
                    }
                } else {
                    showShortToast(couponsResult.message);
                }
                break;
        }
    }

    /**
     * Splits the reply's coupons into basic (types 5 and 0) and cash (type 6) lists. Other types
     * stay in usable_coupons, which this method changes in place. Each list is then filtered
     * against coupons held by other sub-orders, and this sub-order's current picks are recorded so
     * the picker can preselect them. The filtered lists go back into the reply object, which the
     * router passes to the picker, and the flag is cleared.
     */
    private void openCouponPage(String orderId, UsableCouponsResult.OrderCoupon couponsResult) {

        // 将副单优惠券按类型分开
        ArrayList<Coupon> basicCoupons = new ArrayList<Coupon>(); // 通用优惠券
        ArrayList<Coupon> cashCoupons = new ArrayList<Coupon>(); //金币抵用券
        // Walking backwards lets remove(i) run without shifting entries that have not been visited
        // yet. Because items are appended as they are met, basicCoupons and cashCoupons end up in
        // reverse server order.
        for (int i = couponsResult.usable_coupons.size() - 1; i >= 0; i--) {
            if (couponsResult.usable_coupons.get(i).CouponType == 5
                    || couponsResult.usable_coupons.get(i).CouponType == 0){
                basicCoupons.add(couponsResult.usable_coupons.get(i));
                couponsResult.usable_coupons.remove(i);
            }else if (couponsResult.usable_coupons.get(i).CouponType == 6){
                cashCoupons.add(couponsResult.usable_coupons.get(i));
                couponsResult.usable_coupons.remove(i);
            }
        }

        int childCount = mainLayout.getChildCount();
        // 通用优惠券计算数量
        Coupon basic_id = null;
        // For each basic coupon held by another sub-order, usedCount goes up while CurrentCount
        // leaves this one a piece; otherwise it is dropped from the choices. This sub-order's own
        // current choice is recorded as basic_id.
        for (int i = basicCoupons.size() - 1; i >= 0; i--) {
            Coupon tempCoupon = basicCoupons.get(i);
            for (int j = 0; j < childCount; j++) {
                OrderSettlementView view = (OrderSettlementView) mainLayout.getChildAt(j);
                if (!orderId.equals(view.order.id)) {
                    if (view.order.basic != null){
                        if (view.order.basic.ID.equals(tempCoupon.ID)){
                            if (tempCoupon.CurrentCount > tempCoupon.usedCount + 1){
                                tempCoupon.usedCount++;
                            }else {
                                basicCoupons.remove(tempCoupon);
                            }
                        }
                    }
                }else {
                    basic_id = view.order.basic;
                }
            }
        }
        //金币抵用券计算数量
        Coupon cash_id = null;
        // Unlike basic coupons, a cash coupon held by another sub-order is dropped only when its
        // CurrentCount is 1 or less. With a higher count it stays and usedCount is not touched.
        for (int i = cashCoupons.size() - 1; i >= 0; i--) {
            Coupon tempCoupon = cashCoupons.get(i);
            for (int j = 0; j < childCount; j++) {
                OrderSettlementView view = (OrderSettlementView) mainLayout.getChildAt(j);
                if (!orderId.equals(view.order.id)) {
                    if (view.order.cash != null){
                        if (view.order.cash.ID.equals(tempCoupon.ID)){
                            if (tempCoupon.CurrentCount <= 1){
                                cashCoupons.remove(tempCoupon);
                            }
                        }
                    }
                }else {
                    cash_id = view.order.cash;
                }
            }
        }

        // coupon is the same list as usable_coupons, so removals here change what the picker
        // receives under "coupons".
        ArrayList<Coupon> coupon = couponsResult.usable_coupons;
        Coupon coupon_id = null;
        for (int i = coupon.size() - 1; i >= 0; i--) {
            Coupon tempCoupon = coupon.get(i);
            for (int j = 0; j < childCount; j++) {
                OrderSettlementView view = (OrderSettlementView) mainLayout.getChildAt(j);
                if (!orderId.equals(view.order.id)) {
                    if (view.order.coupon != null){
                        if (view.order.coupon.ID.equals(tempCoupon.ID)){
                            // Applies only to coupons of types other than 0, 5 and 6, compared
                            // against each other sub-order's order.coupon.
                            if (tempCoupon.CurrentCount <= 1){//如果等于1，说明已被用过，需要移除
                                coupon.remove(tempCoupon);
                            }
                        }
                    }
                }else {
                    coupon_id = view.order.coupon;
                }
            }
        }

        // The reply's basic_coupons and cash_coupons are overwritten with the filtered lists. The
        // picker therefore sees only coupons this sub-order may still take.
        couponsResult.basic_coupons.clear();
        couponsResult.basic_coupons.addAll(basicCoupons);

        couponsResult.cash_coupons.clear();
        couponsResult.cash_coupons.addAll(cashCoupons);

        cn.campusapp.router.route.ActivityRoute request = (cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router
                .getRoute("JHBActivity://ordercoupns/" + orderId);
        // The three current picks are attached only when present. A sub-order with nothing chosen
        // opens the picker with no preselection.
        request.withParams("coupons", couponsResult);
        if (basic_id != null){
            request.withParams("basic_id",basic_id);
        }
        if (coupon_id != null){
            request.withParams("coupon_id",coupon_id);
        }
        if (cash_id != null){
            request.withParams("cash_id",cash_id);
        }
        request.withOpenMethodStartForResult(this, couponRequestCode).open();

        couponSelecting = false;
    }

    /**
     * Auto-assigns coupons for one sub-order, at most one coupon per kind: basic, cash and other.
     * The list is split exactly as in openCouponPage. For each kind, the first coupon not blocked
     * by another sub-order is set on this sub-order's view and the loop stops. Basic and cash
     * coupons are tried in reverse server order, other coupons in server order.
     */
    private void assignCoupons(String orderId,ArrayList<Coupon> list){
        ArrayList<Coupon> basiccoupons = new ArrayList<Coupon>(); // 通用优惠券
        ArrayList<Coupon> cashcoupons = new ArrayList<Coupon>(); //金币抵用券
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).CouponType == 5
                    || list.get(i).CouponType == 0){
                basiccoupons.add(list.get(i));
                list.remove(i);
            }else if (list.get(i).CouponType == 6){
                cashcoupons.add(list.get(i));
                list.remove(i);
            }
        }
        boolean isBasicUsed;
        boolean isCashUsed;
        // Example: a basic coupon has CurrentCount 2 and usedCount 0, and one other sub-order
        // holds it. The scan raises usedCount to 1, and 2 <= 1 is false, so the coupon is not
        // blocked. It is assigned here and usedCount becomes 2.
        for (int i = 0;i < basiccoupons.size();i++) {
            isBasicUsed = false;
            OrderSettlementView view_b = null;
            int childCount = mainLayout.getChildCount();
            for (int j = 0; j < childCount; j++) {
                OrderSettlementView view = (OrderSettlementView) mainLayout.getChildAt(j);
                if (view.order.id.equals(orderId)){
                    view_b = view;
                    continue;
                }
                if (view.order.basic != null){
                    if (basiccoupons.get(i).ID.equals(view.order.basic.ID)) {
                        // Each other sub-order holding the same ID uses one; the coupon is blocked
                        // once those uses reach CurrentCount.
                        if (basiccoupons.get(i).CurrentCount <= ++basiccoupons.get(i).usedCount){
                            isBasicUsed = true;
                            break;
                        }
                    }
                }
            }
            // view_b stays null when no child has this order id. In that case nothing is assigned
            // and the loop moves on to the next coupon.
            if (!isBasicUsed){
                if (view_b != null){
                    view_b.setBasicCoupon(basiccoupons.get(i));
                    basiccoupons.get(i).usedCount++;
                    break;
                }
            }
        }

        // A cash coupon is blocked as soon as any other sub-order holds the same ID, whatever its
        // CurrentCount.
        for (int i = 0;i < cashcoupons.size();i++) {
            isCashUsed = false;
            OrderSettlementView view_c = null;
            int childCount = mainLayout.getChildCount();
            for (int j = 0; j < childCount; j++) {
                OrderSettlementView view = (OrderSettlementView) mainLayout.getChildAt(j);
                if (view.order.id.equals(orderId)){
                    view_c = view;
                    continue;
                }
                if (view.order.cash != null){
                    if (cashcoupons.get(i).ID.equals(view.order.cash.ID)) {
                        isCashUsed = true;
                        break;
                    }
                }
            }
            if (!isCashUsed){
                if (view_c != null){
                    view_c.setCashCoupon(cashcoupons.get(i));
                    break;
                }
            }
        }

        boolean isUsed;
        // list now holds only the coupons that were not moved into the basic or cash lists, still
        // in server order.
        for (int i = 0;i < list.size();i++) {
            isUsed = false;
            OrderSettlementView view_N = null;
            int childCount = mainLayout.getChildCount();
            for (int j = 0; j < childCount; j++) {
                OrderSettlementView view = (OrderSettlementView) mainLayout.getChildAt(j);
                if (view.order.id.equals(orderId)){
                    view_N = view;
                    continue;
                }
                if (view.order.coupon != null){
                    if (list.get(i).ID.equals(view.order.coupon.ID)) {
                        isUsed = true;
                        break;
                    }
                }
            }
            if (!isUsed){
                if (view_N != null){
                    view_N.setCoupon(list.get(i));
                    /**如果是自营的,抵扣给出*/
                    if (view_N.order.company.contains("进货宝自营")){
                        view_N.setBalance(cashVolume);
                    }
                    break;
                }
            }
        }
        /**自营的抵扣不依赖优惠券：没有分到优惠券时同样给出*/
        for (int j = 0; j < mainLayout.getChildCount(); j++) {
            OrderSettlementView view = (OrderSettlementView) mainLayout.getChildAt(j);
            if (view.order.id.equals(orderId) && view.balance == 0 && view.order.company.contains("进货宝自营")) {
                view.setBalance(cashVolume);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ly_receiver: // 收货地址
                cn.campusapp.router.route.ActivityRoute addressRequest = (cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router
                        .getRoute("JHBActivity://myaddress?orderId=" + orderId);
                addressRequest.withOpenMethodStartForResult(this, addressRequestCode);
                addressRequest.open();
                break;

            case R.id.txt_submit: // 提交
                if (invitationNeeded
                        && TextUtils.isEmpty(inviteCodeEdit.getText().toString())) {
                    showShortToast("请填写业务码");
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);

                    // After 2500 ms the edit box takes focus with the cursor after any existing
                    // text. The break below stops the request from being built.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            inviteCodeEdit.setFocusable(true);
                            inviteCodeEdit.setFocusableInTouchMode(true);
                            inviteCodeEdit.requestFocus();
                            inviteCodeEdit.findFocus();
                            inviteCodeEdit.setSelection(inviteCodeEdit.getText()
                                    .toString().length());
                        }
                    }, 2500);
                    break;
                }

                int childCount = mainLayout.getChildCount();

                // Request shape: auth_token, id, order {Address, ShipName, ShipTel, PayType},
                // AddressID, and orders keyed by sub-order id. Each entry may carry Message,
                // CouponCode, CashVolume, DeliveryDate and DeliveryTime, and always carries
                // InvitationCode.
                JSONObject params = new JSONObject();
                try {
                    // auth_token
                    String authToken = AppConfig.authToken;
                    params.put("auth_token", authToken);
                    // id
                    params.put("id", orderId);
                    // order
                    JSONObject objectP = new JSONObject();
                    String readyAddress = address.province
                            + address.city
                            + address.county
                            + (TextUtils.isEmpty(address.detail) ? address.detail_address
                            : address.detail);
                    objectP.put("Address", readyAddress); // Address
                    objectP.put("ShipName", address.ship_name); // ShipName
                    objectP.put("ShipTel", address.mobile); // ShipTel
                    objectP.put("PayType", 21); // PayType
                    params.put("order", objectP);
                    // AddressID
                    params.put("AddressID", address.id);
                    // orders
                    JSONObject ordersP = new JSONObject();
                    for (int i = 0; i < childCount; i++) {

                        OrderSettlementView settlementView = (OrderSettlementView) mainLayout
                                .getChildAt(i);

                        JSONObject orderN = new JSONObject();
                        if (!TextUtils.isEmpty(settlementView.noteEdit.getText()
                                .toString())) { // Message
                            orderN.put("Message", settlementView.noteEdit.getText()
                                    .toString());
                        }

                        // Joins the ids of the coupon, basic and cash picks in that order,
                        // separated by commas and skipping nulls. Example: coupon "A", no basic
                        // pick and cash "C" gives "A,C". If all three are null, the key is
                        // omitted.
                        String CouponCode = "";
                        if (settlementView.order.coupon != null) {
                            CouponCode = settlementView.order.coupon.ID;
                        }
                        if (settlementView.order.basic != null) {
                            if (!TextUtils.isEmpty(CouponCode)) {
                                CouponCode += "," + settlementView.order.basic.ID;
                            } else {
                                CouponCode = settlementView.order.basic.ID;
                            }
                        }
                        if (settlementView.order.cash != null) {
                            if (!TextUtils.isEmpty(CouponCode)) {
                                CouponCode += "," + settlementView.order.cash.ID;
                            } else {
                                CouponCode = settlementView.order.cash.ID;
                            }
                        }
                        if (!TextUtils.isEmpty(CouponCode)) { // CouponCode
                            orderN.put("CouponCode", CouponCode);
                        }
                        /**如果有抵扣金额，则单独传值*/
                        if (settlementView.balanceUsed != 0){
                            // The value is sent exactly as moneyFormat renders it, so 0.5 goes out
                            // as ".50" without the leading zero the price views add.
                            orderN.put("CashVolume",moneyFormat.format(settlementView.balanceUsed));
                        }
                        // InvitationCode
                        orderN.put("InvitationCode", inviteCodeEdit.getText()
                                .toString());

                        // DeliveryTime is sent only together with a non-empty DeliveryDate.
                        if (!TextUtils.isEmpty(settlementView.order.DeliveryDate)) {
                            orderN.put("DeliveryDate",
                                    settlementView.order.DeliveryDate);
                            orderN.put("DeliveryTime",
                                    settlementView.order.DeliveryTime);
                        }

                        ordersP.put(settlementView.order.id, orderN);
                    }
                    params.put("orders", ordersP);
                    sendRequest(1029, params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case sendTimeRequestCode: // 送货时间
                if (resultCode == Activity.RESULT_OK && data != null) {
                    int childCount = mainLayout.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        OrderSettlementView settlementView = (OrderSettlementView) mainLayout
                                .getChildAt(i);
                        if (settlementView.order.id.equals(data
                                .getStringExtra("id"))) {
                            settlementView.order.DeliveryDate = data
                                    .getStringExtra("day");

                            // An empty "day" clears the shown send time and leaves DeliveryTime as
                            // it was, so submit then omits both keys. Otherwise a missing "time"
                            // extra defaults to 1.
                            if (TextUtils.isEmpty(settlementView.order.DeliveryDate)){
                                settlementView.setSendTime("");
                                break;
                            }
                            settlementView.order.DeliveryTime = data.getIntExtra(
                                    "time", 1);
                            settlementView.setSendTime(data
                                    .getStringExtra("showDate"));
                            break;
                        }
                    }

                }
                break;

            case addressRequestCode:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Address newAddress = (Address) data.getParcelableExtra("address");
                    // The new address's invitation_need replaces the flag before showAddress, so
                    // the invite row follows the newly chosen address.
                    invitationNeeded = newAddress.invitation_need;
                    showAddress(newAddress);

                    // 地址变更提示框
                    addressChangeDialog = new SingleButtonConfirmDialog(this, new Refreshable() {
                        @Override
                        public void refresh() {
                        }

                        @Override
                        public void reset() {

                        }
                    });
                    addressChangeDialog.show();
                    addressChangeDialog.showSingleButton();
                    addressChangeDialog.setTips("地址变更,优惠活动可能受到影响");
                }
                break;

            case couponRequestCode:
                if (resultCode == Activity.RESULT_OK && data != null) {

                    String orderId = data.getStringExtra("orderId");

                    int childCount = mainLayout.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        OrderSettlementView settlementView = (OrderSettlementView) mainLayout.getChildAt(i);
                        if (settlementView.order.id.equals(orderId)) {
                            // balanceUsed is zeroed before the three picks are replaced. Missing
                            // extras come back as null and clear that kind of pick. A
                            // self-operated sub-order then has its balance set again from
                            // cashVolume.
                            settlementView.balanceUsed = 0;
                            settlementView.setBasicCoupon((Coupon) data.getParcelableExtra("basic_id"));
                            settlementView.setCoupon((Coupon) data.getParcelableExtra("coupon_id"));
                            settlementView.setCashCoupon((Coupon) data.getParcelableExtra("cash_id"));
                            /**如果是自营的,抵扣给出*/
                            if (settlementView.order.company.contains("进货宝自营")){
                                settlementView.setBalance(cashVolume);
                            }
                            break;
                        }
                    }
                }
                break;
        }
    }

    // 设定发货时间
    public void chooseSendTime(String orderId) {
        cn.campusapp.router.route.ActivityRoute request = (cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router
                .getRoute("JHBActivity://setsendtime/" + orderId);
        request.withOpenMethodStartForResult(OrderSettlementActivity.this, sendTimeRequestCode).open();
    }

    // 获取该订单可用优惠券组合
    public void chooseCoupons(String orderId) {
        couponSelecting = true;
        loadUsableCoupons(orderId);
    }

    // 按所有子单重新计算优惠金额与应付金额
    public void recalculateTotals() {
        payableAmount = 0;
        discountAmount = 0;

        int childCount = mainLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            OrderSettlementView settlementView = (OrderSettlementView) mainLayout
                    .getChildAt(i);
            discountAmount += settlementView.couponAmount + settlementView.basicCouponAmount + settlementView.cashCouponAmount
                    + settlementView.giveawayAmount;
            payableAmount += settlementView.payableAmount;
            /**如果有抵扣的余额，则记入优惠金额*/
            if (settlementView.balanceUsed != 0){
                discountAmount += settlementView.balanceUsed;
            }
        }

        refreshPriceViews();
    }

    private void refreshPriceViews() {
        String discountStr = moneyFormat.format(discountAmount);
        String priceStr = "已优惠:";
        priceStr += "￥";
        // The "0" is added only when the formatted text starts with ".". A negative value such as
        // -0.5 formats as "-.50" and gets no zero.
        priceStr += discountStr.indexOf(".") == 0 ? "0" + discountStr : discountStr;
        ForegroundColorSpan activeSpan = new ForegroundColorSpan(
                Color.rgb(245, 166, 35));
        SpannableStringBuilder builder = new SpannableStringBuilder(
                priceStr);
        // Index 4 is the length of "已优惠:", so the colour covers "￥" and the amount. With the
        // leading zero added, a zero discount reads ￥0.00 and 0.5 reads ￥0.50.
        builder.setSpan(activeSpan, 4, priceStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        minusPriceText.setText(builder);

        String totalStr = moneyFormat.format(payableAmount);
        priceStr = "需付:￥";
        priceStr += totalStr.indexOf(".") == 0 ? "0" + totalStr : totalStr;
        ForegroundColorSpan activeSpan1 = new ForegroundColorSpan(
                Color.rgb(230, 46, 70));
        SpannableStringBuilder builder1 = new SpannableStringBuilder(
                priceStr);
        // Index 3 is the length of "需付:", so the red covers "￥" and the amount. Example: 12.5
        // becomes "需付:￥12.50", and 0 becomes "需付:￥0.00".
        builder1.setSpan(activeSpan1, 3, priceStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceText.setText(builder1);
    }

}
