/*
 * Shows the result of a submitted order. The order id from the launching intent is sent as request
 * 1030. Returned sub-orders are appended to a list that the adapter also holds, the list is
 * redrawn and the tip shows how many sub-orders succeeded. Two buttons lead to the order list or
 * the main tabs, and each one finishes this screen.
 */
package com.beltara.jinhuobao.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.TabMainActivity;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.model.OrderSuccessResult;
import com.beltara.jinhuobao.model.OrderSuccessResult.SubOrderInfo;

import java.util.ArrayList;

public class OrderSuccessActivity extends BaseActivity {

    private TextView tipsText;
    private TextView toOrderText;
    private TextView toMainText;
    private ListView listView;
    private OrderAdapter adapter;

    /**
     * The adapter receives this same list object. Filling it and calling notifyDataSetChanged is
     * therefore enough to show new rows.
     */
    private ArrayList<SubOrderInfo> subOrders = new ArrayList<SubOrderInfo>();

    private String orderId;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_order_success;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_evaluation;
    }

    @Override
    protected void initViews() {
        ImageView backImage = (ImageView) findViewById(R.id.img_title_back);
        backImage.setVisibility(View.VISIBLE);
        // The back icon is swapped for a close icon and given this activity's click listener.
        backImage.setImageResource(R.drawable.close_gray);
        backImage.setOnClickListener(this);

        orderId = getIntent().getStringExtra("orderId");

        tipsText = (TextView) findViewById(R.id.txt_tips);
        toOrderText = (TextView) findViewById(R.id.txt_to_order);
        toOrderText.setOnClickListener(this);

        toMainText = (TextView) findViewById(R.id.txt_to_main);
        toMainText.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lst);
        adapter = new OrderAdapter(this, subOrders);
        listView.setAdapter(adapter);

        loadSubOrders();
    }

    private void loadSubOrders() {
        sendRequest(1030, orderId);
    }

    @Override
    protected void onRequestSuccess(Object result, int requestCode) {
        super.onRequestSuccess(result, requestCode);
        switch (requestCode) {
            case 1030: // 下单结果
                OrderSuccessResult successResult = (OrderSuccessResult) result;
                if (successResult.status.equals("ok")) {
                    // Rows are appended, not replaced, and the count in the tip is the size of the
                    // whole list. Example: three returned sub-orders read "恭喜您有3个订单提交成功".
                    subOrders.addAll(successResult.data);
                    adapter.notifyDataSetChanged();

                    tipsText.setText("恭喜您有" + subOrders.size() + "个订单提交成功");

                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.txt_to_order:
                cn.campusapp.router.route.ActivityRoute orderRequest = (cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router
                        .getRoute("JHBActivity://myorders");
                orderRequest.open();

                // Both buttons finish after navigating, so this screen does not remain in the back
                // stack.
                finish();
                break;

            case R.id.txt_to_main:
                Intent intent = new Intent(this, TabMainActivity.class);
                startActivity(intent);

                finish();
                break;
        }
    }

    // 订单列表
    class OrderAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        /**
         * The constructor replaces this initial empty list with the list it is given.
         */
        private ArrayList<SubOrderInfo> items = new ArrayList<SubOrderInfo>();

        public OrderAdapter(Context context, ArrayList<SubOrderInfo> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A row holder is created only when a new row is inflated. Recycled rows get their
            // holder back from the view tag before the text is refilled.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.item_order_success,
                        null);
                holder.priceText = (TextView) convertView
                        .findViewById(R.id.txt_price);
                holder.companyNameText = (TextView) convertView
                        .findViewById(R.id.txt_company_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SubOrderInfo result = (SubOrderInfo) getItem(position);
            // A null or empty company name shows as blank. Money is shown as the server sent it,
            // with "￥" in front, so "99.00" reads ￥99.00.
            holder.companyNameText.setText(TextUtils.isEmpty(result.company) ? "" : result.company);
            holder.priceText.setText("￥" + result.money);

            return convertView;
        }

    }

    /**
     * Caches the two text views of one list row so getView does not search the row again on reuse.
     */
    class ViewHolder {
        TextView companyNameText;
        TextView priceText;
    }

}
