/*
 * Lists the user's delivery addresses in a pull-to-refresh ListView, filled by request 1027, whose
 * ok reply replaces the whole list. With a non-empty "orderId" extra the screen works as a picker:
 * tapping a row returns that Address as the result and finishes, and each row's modify link is
 * hidden. Otherwise the modify link opens ModifyAddressActivity for addresses with status "no" and
 * reloads when it returns RESULT_OK; for other statuses it shows the contact dialog, which either
 * starts the online customer-service chat or dials AppConfig.servicePhone. A GoogleApiClient built
 * in onCreate reports an app-indexing view action from onStart to onStop.
 */
package com.beltara.jinhuobao.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.model.Address;
import com.beltara.jinhuobao.model.MyAddressResult;
import com.beltara.jinhuobao.view.ContactDialog;
import com.beltara.jinhuobao.view.Refreshable2;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.meiqia.meiqiasdk.util.MQUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class MyAddressActivity extends BaseActivity {
    /**
     * Backing list handed by reference to AddressAdapter, so onRequestSuccess refills this same
     * instance and calls notifyDataSetChanged; assigning a new list here would leave the adapter
     * showing the old one.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    /**
     * Null or empty unless the caller passed an "orderId" extra; getView reads it on every bind to
     * choose between picker mode and edit mode.
     */
    private String orderId;
    private AddressAdapter addressAdapter;
    private ListView listView;
    private PtrClassicFrameLayout refreshLayout;
    private GoogleApiClient apiClient;
    /**
     * Parallel to storeTypeIcons, and both are indexed directly by Address.store_type, so a valid
     * code is 0 to 11; slots with an empty name hold icon 0.
     */
    private String[] storeTypeNames = {"小卖部", "", "超市", "", "", "餐饮", "批零兼售", "网吧",
            "旅馆", "报亭", "烟酒店", "批发"};
    private int[] storeTypeIcons = {R.drawable.shop, 0, R.drawable.supermarket, 0, 0,
            R.drawable.restaurant, R.drawable.wholesale_retail, R.drawable.internet_cafes,
            R.drawable.hotel, R.drawable.newspaper, R.drawable.alcohol, R.drawable.wholesale};
    /**
     * Parallel to nearByIcons and indexed by Address.near_by (0 to 5); slot 4 is empty in both
     * arrays.
     */
    private String[] nearByNames = {"写字楼周边", "医院周边", "学校周边", "交通枢纽周边", "", "社区周边"};
    private int[] nearByIcons = new int[]{R.drawable.addr_build, R.drawable.addr_hospital,
            R.drawable.addr_school, R.drawable.addr_traffic, 0, R.drawable.addr_community};
    /**
     * Parallel to storeAreaIcons and indexed by Address.store_area (0 to 3), ordered from the
     * smallest floor area to the largest.
     */
    private String[] storeAreaNames = {"50平米以下", "50-100平米", "100-200平米", "200平米以上"};
    private int[] storeAreaIcons = new int[]{R.drawable.area_50, R.drawable.area_50_100,
            R.drawable.area_100_200, R.drawable.area_200};
    /**
     * Request code that onRequestPermissionsResult matches to start the chat once storage access
     * is granted.
     */
    private final int storagePermissionRequestCode = 100;
    /**
     * Request code for the edit screen; onActivityResult reloads the list only for this code
     * together with RESULT_OK.
     */
    private final int editRequestCode = 201;
    /**
     * The click and cancel listeners send the same storage request with the same code, so
     * dismissing the dialog they are attached to still reaches the system prompt and then
     * onRequestPermissionsResult.
     */
    private DialogInterface.OnClickListener permissionClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ActivityCompat.requestPermissions(MyAddressActivity.this,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    storagePermissionRequestCode);
        }
    };
    private DialogInterface.OnCancelListener permissionCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            ActivityCompat.requestPermissions(MyAddressActivity.this,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    storagePermissionRequestCode);
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_address;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_my_address;
    }

    @Override
    protected void initViews() {
        initTitleBar();
        orderId = getIntent().getStringExtra("orderId");
        listView = (ListView) findViewById(R.id.lst_address);
        addressAdapter = new AddressAdapter(this, addresses);
        listView.setAdapter(addressAdapter);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refresh_header);
        // Pull-to-refresh sends the same request as the first load. The 1027 handlers call
        // refreshLayout.refreshComplete() on failure and on every result.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frameLayout) {
                loadAddresses();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frameLayout, View view, View view2) {
                // Allows the pull only when the list cannot scroll further up, so a downward swipe
                // in the middle of the list scrolls instead of refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(frameLayout, view, view2);
            }
        });
        loadAddresses();
    }

    private void initTitleBar() {
        findViewById(R.id.img_title_back).setVisibility(View.VISIBLE);
        TextView addButton = (TextView) findViewById(R.id.txt_title_right);
        // The label is set in code; clicks come back to onClick, which for this id shows the
        // contact dialog.
        addButton.setText("新建");
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(this);
    }

    private void loadAddresses() {
        // No parameters are sent; the reply arrives in onRequestSuccess or onRequestFailure under
        // apiType 1027.
        sendRequest(1027, null);
    }

    @Override
    protected void onRequestSuccess(Object data, int apiType) {
        super.onRequestSuccess(data, apiType);
        switch (apiType) {
            case 1027:
                MyAddressResult addressResult = (MyAddressResult) data;
                // Any other status keeps the rows already shown and toasts the server's message.
                if (addressResult.status.equals("ok")) {
                    // The whole list is replaced, not appended: with 3 rows shown and a reply of 2
                    // addresses, 2 rows remain.
                    addresses.clear();
                    addresses.addAll(addressResult.data);
                    addressAdapter.notifyDataSetChanged();
                    refreshLayout.refreshComplete();
                } else {
                    showShortToast(addressResult.message);
                    refreshLayout.refreshComplete();
                }
                break;
        }
    }

    @Override
    protected void onRequestFailure(int apiType) {
        super.onRequestFailure(apiType);
        switch (apiType) {
            case 1027:
                refreshLayout.refreshComplete();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.txt_title_right:
                // The right title button, labelled in initTitleBar, opens the contact dialog.
                showContactOptions();
                break;
        }
    }

    private void showContactOptions() {
        // ContactDialog reports the user's choice through Refreshable2: refresh() starts the
        // online chat and clear() dials the service phone.
        ContactDialog contactDialog = new ContactDialog(this, new Refreshable2() {
            @Override
            public void refresh() {
                startOnlineService();
            }

            @Override
            public void clear() {
                // With no service phone configured, this choice does nothing.
                if (!TextUtils.isEmpty(AppConfig.servicePhone)) {
                    // ACTION_DIAL only opens the dialer with the number filled in and does not
                    // place the call, so no call permission is needed.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                            + AppConfig.servicePhone));
                    startActivity(intent);
                }
            }
        });
        contactDialog.show();
    }

    private void startOnlineService() {
        // The SDK is initialised on every request; the chat screen is started only from onSuccess,
        // and onFailure shows a toast pointing the user to phone support.
        MQConfig.init(MyAddressActivity.this, "YOUR_MEIQIA_APP_KEY", new OnInitCallback() {

            @Override
            public void onSuccess(String clientId) {
                // 开始咨询
                Intent intent = new MQIntentBuilder(MyAddressActivity.this).build();
                startActivity(intent);
            }

            @Override
            public void onFailure(int code, String message) {
                showShortToast("启动在线客服失败，请电话联系客服");
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only the storage request is handled; an empty or denied result shows a hint about
        // granting the permission in settings instead of opening the chat.
        switch (requestCode) {
            case storagePermissionRequestCode:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startOnlineService();
                } else {
                    MQUtils.show(MyAddressActivity.this,
                            "请到设置中对进货宝授予存储权限");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here so it exists before onStart connects it; the app-indexing API is the only API
        // added.
        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    // Builds the view action of this page for app indexing
    public Action getIndexApiAction() {
        Uri url = Uri.parse("http://[ENTER-YOUR-URL-HERE]");
        Thing viewActionObject = new Thing.Builder()
                .setName("MyAddress Page")
                .setUrl(url)
                .build();
        // A schema.org ViewAction with completed status, whose object is the page Thing built
        // above.
        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(viewActionObject)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The view action is reported only after apiClient.connect(), and onStop ends it before
        // apiClient.disconnect(). Keep this pairing order.
        apiClient.connect();
        AppIndex.AppIndexApi.start(apiClient, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();
        // getIndexApiAction builds a fresh action with the same title and URL, so it describes the
        // same action passed in onStart.
        AppIndex.AppIndexApi.end(apiClient, getIndexApiAction());
        apiClient.disconnect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the edit screen's result matters here; a cancelled edit leaves the list as it is.
        switch (requestCode) {
            case editRequestCode:
                if (resultCode == RESULT_OK) {
                    loadAddresses();
                }
                break;
        }
    }

    /**
     * Binds each Address to an item_address row, recycling rows through ViewHolder, and wires the
     * row and its modify link to the activity's picker and edit flows.
     */
    class AddressAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<Address> addresses;

        public AddressAdapter(Context context, ArrayList<Address> addressList) {
            inflater = LayoutInflater.from(context);
            this.addresses = addressList;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return addresses == null ? 0 : addresses.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns null only for a null list; an out-of-range position still throws from
            // ArrayList.get.
            return addresses == null ? null : addresses.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the id, so ids are not stable across reloads.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_address, null);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.txt_addr_name);
                viewHolder.receiverView = (TextView) convertView.findViewById(R.id.txt_receiver);
                viewHolder.modifyView = (TextView) convertView.findViewById(R.id.txt_modify);
                viewHolder.phoneView = (TextView) convertView.findViewById(R.id.txt_phone);
                viewHolder.fullAddressView = (TextView) convertView.findViewById(R.id.txt_full_addr);
                viewHolder.shopTypeView = (TextView) convertView.findViewById(R.id.txt_shop_type);
                viewHolder.shopAreaView = (TextView) convertView.findViewById(R.id.txt_shop_area);
                viewHolder.shopAddrView = (TextView) convertView.findViewById(R.id.txt_shop_addr);
                viewHolder.reasonView = (TextView) convertView.findViewById(R.id.txt_reason);
                viewHolder.shopTypeIcon = (ImageView) convertView.findViewById(R.id.img_shop_type);
                viewHolder.shopAreaIcon = (ImageView) convertView.findViewById(R.id.img_shop_area);
                viewHolder.shopAddrIcon = (ImageView) convertView.findViewById(R.id.img_shop_addr);
                viewHolder.shopInfoLayout = convertView.findViewById(R.id.ly_shop_info);
                viewHolder.reasonLayout = convertView.findViewById(R.id.ly_reason);
                // Storing the holder as the tag lets a recycled row reach its views without
                // another findViewById.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Address address = (Address) getItem(i);
            if (address == null) {
                convertView = null;
            } else {
                viewHolder.receiverView.setText(address.ship_name);
                viewHolder.nameView.setText(address.face_name);
                viewHolder.phoneView.setText(address.mobile);
                // Joins the four parts with single spaces; for example, province A, city B, county
                // C and detail D give "A B C D".
                viewHolder.fullAddressView.setText(address.province + " "
                        + address.city + " " + address.county + " " + address.detail_address);
                // Visibility is set in both branches because rows are recycled; setting it in only
                // one would carry over the previous row's state.
                if (!TextUtils.isEmpty(orderId)) {
                    viewHolder.modifyView.setVisibility(View.GONE);
                } else {
                    viewHolder.modifyView.setVisibility(View.VISIBLE);
                }
                Drawable statusDrawable;
                // Picks the name badge from the status: "no", "ing" and "success" have their own
                // drawables, and any other value, "faild" included, uses the failed one.
                if (address.status.equals("no")) {
                    statusDrawable = getResources().getDrawable(
                            R.drawable.addr_status_no);
                } else if (address.status.equals("ing")) {
                    statusDrawable = getResources().getDrawable(
                            R.drawable.addr_status_ing);
                } else if (address.status.equals("success")) {
                    statusDrawable = getResources().getDrawable(
                            R.drawable.addr_status_ok);
                } else {
                    statusDrawable = getResources().getDrawable(
                            R.drawable.addr_status_faild);
                }
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first; without this the badge would have empty bounds and not
                // show.
                statusDrawable.setBounds(0, 0, statusDrawable.getMinimumWidth(),
                        statusDrawable.getMinimumHeight());
                viewHolder.nameView.setCompoundDrawables(null, null, statusDrawable,
                        null);
                // Only approved addresses show the shop block. store_type, near_by and store_area
                // must be valid indexes into their arrays; for example, store_type 2 selects the
                // third name and R.drawable.supermarket, while an out-of-range code throws during
                // binding.
                if (address.status.equals("success")) {
                    viewHolder.reasonLayout.setVisibility(View.GONE);
                    viewHolder.shopInfoLayout.setVisibility(View.VISIBLE);
                    viewHolder.shopInfoLayout.setVisibility(View.VISIBLE);
                    viewHolder.shopTypeIcon.setImageResource(storeTypeIcons[address.store_type]);
                    viewHolder.shopTypeView.setText(storeTypeNames[address.store_type]);
                    viewHolder.shopAddrIcon.setImageResource(nearByIcons[address.near_by]);
                    viewHolder.shopAddrView.setText(nearByNames[address.near_by]);
                    viewHolder.shopAreaIcon.setImageResource(storeAreaIcons[address.store_area]);
                    viewHolder.shopAreaView.setText(storeAreaNames[address.store_area]);
                } else if (address.status.equals("faild")) {
                    viewHolder.reasonLayout.setVisibility(View.VISIBLE);
                    viewHolder.shopInfoLayout.setVisibility(View.GONE);
                    viewHolder.reasonView.setText("审核失败原因:\n"
                            + address.reject_reason);
                } else {
                    viewHolder.reasonLayout.setVisibility(View.GONE);
                    viewHolder.shopInfoLayout.setVisibility(View.GONE);
                }
                // A new listener is set on each bind so it captures this row's address and not the
                // one a recycled view showed before.
                viewHolder.modifyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only status "no" opens the edit screen; every other status leads to the
                        // contact dialog.
                        if (address.status.equals("no")) {
                            Intent intent = new Intent(MyAddressActivity.this,
                                    ModifyAddressActivity.class);
                            intent.putExtra("address", address);
                            // Started for a result so onActivityResult can reload the list after a
                            // saved edit.
                            startActivityForResult(intent, editRequestCode);
                        } else if (address.status.equals("ing")) {
                            showContactOptions();
                        } else if (address.status.equals("success")) {
                            showContactOptions();
                        } else {
                            showContactOptions();
                        }
                    }
                });
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Outside picker mode, a row tap does nothing.
                        if (!TextUtils.isEmpty(orderId)) {
                            Intent intent = new Intent();
                            intent.putExtra("address", address);
                            // Hands the chosen address back under the "address" extra with
                            // RESULT_OK and closes this screen.
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Child views of one item_address row, looked up once when the row is inflated and reused
     * through the row's tag.
     */
    class ViewHolder {
        TextView receiverView;
        TextView nameView;
        TextView phoneView;
        TextView fullAddressView;
        TextView modifyView;
        TextView shopTypeView;
        TextView shopAreaView;
        TextView shopAddrView;
        TextView reasonView;
        ImageView shopTypeIcon;
        ImageView shopAreaIcon;
        ImageView shopAddrIcon;
        View shopInfoLayout;
        View reasonLayout;
    }
}
