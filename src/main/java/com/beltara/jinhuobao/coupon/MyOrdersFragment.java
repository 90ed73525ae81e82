/*
 * Shows one tab of the user's orders in a pull-to-refresh list and sends taps back to the hosting
 * MyOrdersActivity. The activity fetches the data and passes it to setOrders. setOrders copies it
 * into the orders list that OrderAdapter also holds, so notifyDataSetChanged is enough to show the
 * new rows. A pull gesture asks the activity to reload this fragment's orderType, and setOrders
 * ends the refresh animation when the data comes back. Each row can show one action button: cancel
 * while the order is submitted or awaiting dispatch, or review for a finished, unscored order
 * received less than 30 days ago.
 */
package com.beltara.jinhuobao.coupon;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.activity.MyOrdersActivity;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.model.MyOrdersResult;
import com.beltara.jinhuobao.view.OrderCancelDialog;
import com.beltara.jinhuobao.view.Refreshable;
import com.bumptech.glide.Glide;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The host must be a MyOrdersActivity, because the two-argument constructor and onAttach both cast
 * the context to it.
 */
public class MyOrdersFragment extends Fragment {

    /**
     * Reassigned in onAttach, so it is set again when the system recreates the fragment through
     * the empty constructor.
     */
    private MyOrdersActivity activity;
    /**
     * Identifies the tab; it is stored in the arguments so onCreate can restore it, and it is
     * passed to clearAndReload when the user pulls to refresh.
     */
    private int orderType;
    private OrderAdapter adapter;
    private ListView listView;

    private View emptyView;
    /**
     * The same list instance is handed to OrderAdapter, so setOrders changes its contents in place
     * instead of replacing it.
     */
    private ArrayList<MyOrdersResult.MyOrder> orders = new ArrayList<>();
    /**
     * Set to true by the first setOrders call and never reset in this class.
     */
    public boolean loaded = false;
    private PtrClassicFrameLayout refreshLayout;

    /**
     * Stored as the row view's tag so that a recycled row can reuse its child views without
     * calling findViewById again.
     */
    class OrderViewHolder {
        private TextView shopName;
        private TextView statusText;
        private TextView priceText;
        private TextView countText;
        private TextView cancelText;
        private ImageView productImage1, productImage2, productImage3, productImage4;
    }

    class OrderAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<MyOrdersResult.MyOrder> orders;

        public OrderAdapter(Context context, ArrayList<MyOrdersResult.MyOrder> orders) {
            inflater = LayoutInflater.from(context);
            this.orders = orders;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the ListView never asks for a view.
            return (orders == null ? 0 : orders.size());
        }

        @Override
        public Object getItem(int position) {
            return (orders == null ? null : orders.get(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            OrderViewHolder holder = null;

            // A new row is inflated only when the ListView has no recycled row to pass in.
            if (v == null) {
                v = inflater.inflate(R.layout.item_my_order, null);
                holder = new OrderViewHolder();
                holder.shopName = (TextView) v.findViewById(R.id.txt_shop_name);
                holder.statusText = (TextView) v.findViewById(R.id.txt_order_status);
                holder.countText = (TextView) v.findViewById(R.id.txt_count);
                holder.cancelText = (TextView) v.findViewById(R.id.txt_order_cancel);
                holder.priceText = (TextView) v.findViewById(R.id.txt_order_price);
                holder.productImage1 = (ImageView) v.findViewById(R.id.img_1);
                holder.productImage2 = (ImageView) v.findViewById(R.id.img_2);
                holder.productImage3 = (ImageView) v.findViewById(R.id.img_3);
                holder.productImage4 = (ImageView) v.findViewById(R.id.img_4);
                v.setTag(holder);

            } else {
                holder = (OrderViewHolder) v.getTag();
            }

            final MyOrdersResult.MyOrder order = (MyOrdersResult.MyOrder) getItem(position);
            if (order == null) {
                return null;
            }

            holder.shopName.setText(order.company_name);
            holder.statusText.setText(order.status_show);
            // For example, a products_count of 3 shows 共3件商品.
            holder.countText.setText("共" + order.products_count + "件商品");
            holder.priceText.setText("合计：￥" + order.money);

            // Only the first four product covers have an image slot. Further products are skipped.
            // The slots are emptied first: a recycled row still shows the last order's covers.
            for (ImageView image : new ImageView[]{holder.productImage1, holder.productImage2,
                    holder.productImage3, holder.productImage4}) {
                Glide.clear(image);
                image.setImageDrawable(null);
            }
            // Products are matched to slots by index (0 to 3), so an order with two products fills
            // only the first two slots.
            for (int i = 0; i < order.products.size(); i++) {
                if (i == 0) {
                    AppUtils.loadBitmapWebp(activity, holder.productImage1, order.products.get(i).cover);
                } else if (i == 1) {
                    AppUtils.loadBitmapWebp(activity, holder.productImage2, order.products.get(i).cover);
                } else if (i == 2) {
                    AppUtils.loadBitmapWebp(activity, holder.productImage3, order.products.get(i).cover);
                } else if (i == 3) {
                    AppUtils.loadBitmapWebp(activity, holder.productImage4, order.products.get(i).cover);
                }
            }

            // The listener is set on every bind, so a recycled row opens the order it shows now
            // and not the one it showed before.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.openOrderDetail(order.code);
                }
            });

            // The exact status_show text from the server decides which action the shared
            // cancelText button offers.
            if (order.status_show.equals("已提交") || order.status_show.equals("待出库")) {

                String text = "";
                boolean visible = true;
                // A cancel_status of 0 offers cancellation, 1 and 3 keep the button visible with
                // the pending or failed label, and 2 hides it.
                if (order.cancel_status == 0) {
                    text = "取消订单";
                    visible = true;
                } else if (order.cancel_status == 1) {
                    text = "等待取消";
                    visible = true;
                } else if (order.cancel_status == 2) {
                    text = "取消成功";
                    visible = false;
                } else if (order.cancel_status == 3) {
                    text = "取消失败";
                    visible = true;
                }

                holder.cancelText.setVisibility(visible ? View.VISIBLE : View.GONE);
                holder.cancelText.setText(text);

                // The anonymous listener needs a final copy of the holder to read the label when
                // it is tapped.
                final OrderViewHolder finalHolder = holder;
                holder.cancelText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the 取消订单 label opens the dialog, so taps on the pending or failed
                        // labels do nothing.
                        if (finalHolder.cancelText.getText().toString().equals("取消订单")) {
                            // The new dialog replaces the fragment-wide cancelDialog field, and
                            // refresh reads selectedReason from that field when the user confirms.
                            // It then asks the activity to cancel the order by its code.
                            cancelDialog = new OrderCancelDialog(activity, new Refreshable() {
                                @Override
                                public void refresh() {
                                    String reason = cancelDialog.selectedReason;
                                    activity.cancelOrder(order.code, reason);
                                }

                                @Override
                                public void reset() {

                                }
                            });
                            cancelDialog.show();
                        }
                    }
                });

            } else if (order.status_show.equals("已完成") && !order.has_score) {

                // A receive_time that doesn't match dateFormat throws a ParseException, which is
                // only logged.
                try {
                    if (TextUtils.isEmpty(order.receive_time)) {
                        holder.cancelText.setVisibility(View.GONE);

                    } else {

                        long receiveTime = dateFormat.parse(order.receive_time).getTime();
                        long now = new Date().getTime();
                        // 收货时间在30内时，显示评价
                        if (daysBetween(receiveTime, now) < 30) {
                            holder.cancelText.setVisibility(View.VISIBLE);
                            holder.cancelText.setText("去评价");
                            holder.cancelText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    activity.openEvaluation(order.code);
                                }
                            });
                        } else {
                            holder.cancelText.setVisibility(View.GONE);
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            } else {
                // Every other status has no row action.
                holder.cancelText.setVisibility(View.GONE);
            }

            return v;
        }
    }

    /**
     * One reference shared by all rows; each tap on a 取消订单 label replaces it.
     */
    private OrderCancelDialog cancelDialog;

    /**
     * The pattern that receive_time must follow, with a 24-hour clock.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Used by the system when it restores the fragment; the tab comes back from the arguments and
     * the activity from onAttach.
     */
    public MyOrdersFragment() {
    }

    /**
     * The tab is also written to the arguments, because the system recreates fragments with the
     * empty constructor and onCreate reads orderType back from there.
     */
    public MyOrdersFragment(Context context, int orderType) {
        this.activity = (MyOrdersActivity) context;
        this.orderType = orderType;
        Bundle arguments = new Bundle();
        arguments.putInt("orderType", orderType);
        setArguments(arguments);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (MyOrdersActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments that hold orderType, as the two-argument constructor sets them.
        orderType = getArguments().getInt("orderType");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.listview, container, false);
        listView = (ListView) rootView.findViewById(R.id.list_view);
        emptyView = (View) rootView.findViewById(R.id.ly_empty);

        // 将数据绑定到ListView上
        adapter = new OrderAdapter(activity, orders);
        // The adapter is built here because it needs the attached activity to create its
        // LayoutInflater.
        listView.setAdapter(adapter);
        // Shows the placeholder at once if no data arrived before the view was built, or hides it
        // if setOrders already filled the list.
        updateEmptyView();

        refreshLayout = (PtrClassicFrameLayout) rootView
                .findViewById(R.id.refresh_header);
        // Ties the header's last-updated label to this fragment instance.
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The reload is left to the activity; the animation ends when the activity later
                // calls setOrders or stopRefresh.
                activity.clearAndReload(MyOrdersFragment.this.orderType);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                         View header) {
                // A pull starts only when the list is already scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        return rootView;
    }

    // 设置列表数据
    public void setOrders(ArrayList<MyOrdersResult.MyOrder> orders) {

        // Copies the rows into the existing list so the adapter keeps reading the same instance.
        // Before onCreateView runs, the adapter is null and only the data is stored; onCreateView
        // binds it later.
        loaded = true;
        this.orders.clear();
        this.orders.addAll(orders);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            stopRefresh();
            updateEmptyView();
        }
    }

    // 停止刷新
    public void stopRefresh() {
        // A non-null listView means onCreateView has run, so refreshLayout has been set as well.
        if (listView != null) {
            refreshLayout.refreshComplete();
        }
    }

    private void updateEmptyView() {
        // Also called from onCreateView, so emptyView must already be found before this runs.
        if (orders.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the whole days elapsed, dropping any remainder. For example, 36 hours (129,600,000
     * ms) gives 1, and a start after the end returns -1.
     */
    public int daysBetween(long fromTime, long toTime) {
        if (fromTime > toTime) {
            return -1;
        }
        long diff = toTime - fromTime;
        return (int) (diff / 1000 / 60 / 60 / 24);
    }
}
