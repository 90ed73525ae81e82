/*
 * Shows the user's notifications in a list and opens a related screen when one is tapped.
 * initViews sends request 1051. Its success handler appends the returned notifications to a shared
 * list, attaches a NotificationAdapter that renders that list, and installs a click listener that
 * routes by notification type. Types 1 and 2 open the coupons route, and types 3 and 4 open an
 * order detail route built from the notification's link. A reply whose status is not ok shows the
 * server message as a toast.
 */
package com.beltara.jinhuobao.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.model.MessageResult;

import java.util.ArrayList;

public class MyMessageActivity extends BaseActivity {

    private ListView listView;
    private NotificationAdapter adapter;

    /**
     * Backing list for both the adapter and the click listener; positions from the list view index
     * straight into it. Items are only appended to it, never removed.
     */
    private ArrayList<MessageResult.Notification> notifications = new ArrayList();

    @Override
    protected int getLayoutResId() {
        // Reuses the scan list layout; only its ListView with id lst is looked up.
        return R.layout.activity_scan_list;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_my_message;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.img_title_back).setVisibility(View.VISIBLE);

        listView = (ListView) findViewById(R.id.lst);

        loadMessages();
    }

    private void loadMessages() {
        // Request 1051 carries no parameters; its reply comes back through onRequestSuccess with
        // the same action code.
        sendRequest(1051, null);
    }

    @Override
    protected void onRequestSuccess(Object result, int action) {
        super.onRequestSuccess(result, action);

        switch (action) {
            case 1051: {
                MessageResult messageResult = (MessageResult) result;
                if (messageResult.status.equals("ok")) {
                    // If status is ok but data is null, nothing is appended and no adapter or
                    // listener is attached, so the list stays empty.
                    if (messageResult.data != null) {
                        notifications.addAll(messageResult.data.notifications);

                        // A new adapter and click listener are installed on every successful
                        // reply, after the new items have been appended.
                        adapter = new NotificationAdapter();
                        listView.setAdapter(adapter);

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Types other than 1 to 4 match no case, so tapping such a row
                                // does nothing.
                                switch (notifications.get(position).type) {
                                    case 1:
                                    case 2: {
                                        ((cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router.getRoute("JHBActivity://mycoupons")).open();
                                        break;
                                    }
                                    case 3:
                                    case 4: {
                                        String link = notifications.get(position).link;
                                        // Links that are empty or do not contain the text "order"
                                        // are ignored.
                                        if (!TextUtils.isEmpty(link) && link.contains("order")) {
                                            // The order code is the last path segment of the link
                                            String orderCode = link.substring(link.lastIndexOf("/") + 1);
                                            // A link ending in a slash yields an empty code, so no
                                            // route opens; for a link ending in order/A7 the code
                                            // is A7.
                                            if (!TextUtils.isEmpty(orderCode)) {
                                                ((cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router.getRoute("JHBActivity://order_detail/" + orderCode)).open();
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        });
                    }
                } else {
                    showShortToast(messageResult.message);
                }

                break;
            }
        }
    }

    class NotificationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return notifications.size();
        }

        @Override
        public Object getItem(int position) {
            return notifications.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            // Rows are recycled: only when convertView is null is a row inflated and its three
            // text views cached in a ViewHolder tag; a reused row reads its holder back from the
            // tag.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(MyMessageActivity.this).inflate(R.layout.item_my_message, null);
                vh.titleView = (TextView) convertView.findViewById(R.id.txt_title);
                vh.timeView = (TextView) convertView.findViewById(R.id.txt_time);
                vh.contentView = (TextView) convertView.findViewById(R.id.txt_content);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            MessageResult.Notification notification = (MessageResult.Notification) getItem(position);
            // The title depends only on type. Types outside 1 to 4 get an empty title.
            switch (notification.type) {
                case 1: {
                    vh.titleView.setText("优惠券到账");
                    break;
                }
                case 2: {
                    vh.titleView.setText("优惠券过期提醒");
                    break;
                }
                case 3: {
                    vh.titleView.setText("取消订单成功");
                    break;
                }
                case 4: {
                    vh.titleView.setText("取消订单失败");
                    break;
                }
                default: {
                    vh.titleView.setText("");
                    break;
                }
            }
            vh.timeView.setText(notification.create_time);
            vh.contentView.setText(notification.content);

            return convertView;
        }
    }

    /**
     * Caches one row's title, time and content views so getView skips findViewById on recycled
     * rows.
     */
    class ViewHolder {
        public TextView titleView;
        public TextView timeView;
        public TextView contentView;
    }
}
