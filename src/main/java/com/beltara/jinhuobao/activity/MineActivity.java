/*
 * Builds the account tab. On setup it fetches the user's profile (request 1017) and the
 * customer-service number (request 1056), adds the menu rows, and asks the parent TabMainActivity
 * to check for updates without forcing one. Replies arrive in onRequestSuccess and
 * onRequestFailure. These fill the level badge and phone, or write the service number into
 * AppConfig and then label or hide the contact row. onClick routes taps by view id, and menu rows
 * are identified by their index: the contact row leads to online chat through startChat or to a
 * dial confirmation, and the last row clears the stored login state. A broadcast receiver
 * registered in onCreate and removed in onDestroy refetches the profile when the user changes.
 */
package com.beltara.jinhuobao.activity;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.TabMainActivity;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.data.AppPrefs;
import com.beltara.jinhuobao.model.MineResult;
import com.beltara.jinhuobao.model.ServiceNumberResult;
import com.beltara.jinhuobao.view.ContactDialog;
import com.beltara.jinhuobao.view.Refreshable;
import com.beltara.jinhuobao.view.Refreshable2;
import com.beltara.jinhuobao.view.SingleButtonConfirmDialog;
import com.beltara.jinhuobao.view.SettingItemView;
import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.meiqia.meiqiasdk.util.MQUtils;

public class MineActivity extends BaseActivity {
    private TextView phoneText;
    private LinearLayout listLayout, logoutLayout;
    private ImageView levelImage;
    private TextView levelText;
    private TextView myOrderText, myBalanceText, myCouponsText;
    private SingleButtonConfirmDialog confirmDialog;
    /**
     * Request code matched in onRequestPermissionsResult; a grant reported under this code retries
     * startChat.
     */
    private final int permissionRequestCode = 100;
    /**
     * Entries 0–4 are chosen by user_level for verified users; the last entry is the badge shown
     * for unverified accounts.
     */
    private int[] levelIcons = new int[]{R.drawable.user_level_0, R.drawable.user_level_1, R.drawable.user_level_2, R.drawable.user_level_3, R.drawable.user_level_4, R.drawable.user_level_uncertification};
    /**
     * Titles double as lookup keys: updateServiceItem, hideServiceItem and setRedDotVisible find
     * rows by these exact strings, so renaming one here needs the same change there. Order also
     * matters, because each row's id is its index and onClick dispatches on ids 0 to 4.
     */
    private String[] menuTitles = new String[]{"地址管理", "修改密码", "联系我们", "关于我们", "退出账户"};
    /**
     * Parallel to menuTitles; both arrays must keep the same length and order, since addMenuItems
     * indexes both with the same k.
     */
    private int[] menuIcons = new int[]{R.drawable.icon_addr, R.drawable.icon_password, R.drawable.icon_tel, R.drawable.icon_about, R.drawable.icon_logout};

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_mine;
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected void initViews() {
        levelImage = (ImageView) findViewById(R.id.img_level);
        levelText = (TextView) findViewById(R.id.txt_level);
        phoneText = (TextView) findViewById(R.id.txt_phone);
        myOrderText = (TextView) findViewById(R.id.txt_my_order);
        myOrderText.setOnClickListener(this);
        myCouponsText = (TextView) findViewById(R.id.txt_my_coupons);
        myCouponsText.setOnClickListener(this);
        myBalanceText = (TextView) findViewById(R.id.txt_my_balance);
        myBalanceText.setOnClickListener(this);
        listLayout = (LinearLayout) findViewById(R.id.ly_lst);
        logoutLayout = (LinearLayout) findViewById(R.id.ly_logout);
        // Replies to both requests come back through onRequestSuccess or onRequestFailure by
        // request code. The getParent() cast at the end of this method requires the screen to be
        // hosted by TabMainActivity, otherwise it throws ClassCastException.
        requestUserInfo();
        addMenuItems();
        requestServiceNumber();
        ((TabMainActivity) getParent()).checkUpdate(false);
    }

    private void requestUserInfo() {
        sendRequest(1017, null);
    }

    private void requestServiceNumber() {
        sendRequest(1056, null);
    }

    /**
     * Creates one SettingItemView per title and uses the index as its view id, which is what
     * onClick's cases 0–4 rely on.
     */
    private void addMenuItems() {
        int type;
        for (int k = 0; k < menuTitles.length; k++) {
            // item style by position: first, middle, second to last, last
            type = k == 0 ? 0 : k > 0 && k < menuTitles.length - 2 ? 1 : k == menuTitles.length - 2 ? 2 : k == menuTitles.length - 1 ? 3 : 0;
            // With five titles the style works out as k=0 → 0, k=1 and k=2 → 1, k=3 → 2, k=4 → 3.
            SettingItemView item = new SettingItemView(this, menuIcons[k], type);
            item.setId(k);
            item.setLeftText(menuTitles[k]);
            item.setOnClickListener(this);
            // Only the last row (logout) goes into logoutLayout; the row scanners below search
            // listLayout alone, so they never reach it.
            if (k < menuTitles.length - 1) {
                listLayout.addView(item);
            } else {
                logoutLayout.addView(item);
            }
        }
    }

    @Override
    protected void onRequestSuccess(Object result, int requestCode) {
        super.onRequestSuccess(result, requestCode);
        switch (requestCode) {
            case 1017:
                // A status other than "ok" shows the server message and leaves the header
                // unchanged.
                MineResult mineResult = (MineResult) result;
                if (mineResult.status.equals("ok")) {
                    showUserInfo(mineResult.data);
                } else {
                    showShortToast(mineResult.message);
                }
                break;
            case 1056:
                ServiceNumberResult numberResult = (ServiceNumberResult) result;
                if (numberResult.status.equals("ok")) {
                    // An empty phone is handled like a failed lookup: the contact row is hidden.
                    if (!TextUtils.isEmpty(numberResult.data.phone)) {
                        AppConfig.servicePhone = numberResult.data.phone;
                        if (!TextUtils.isEmpty(numberResult.data.sub)) {
                            // Example: phone "4001234567" with sub "8" gives the row text
                            // "4001234567转8", while servicePhone keeps only "4001234567" for
                            // dialing. Without a sub, both hold the bare number.
                            AppConfig.servicePhoneText = numberResult.data.phone + "转" + numberResult.data.sub;
                        } else {
                            AppConfig.servicePhoneText = numberResult.data.phone;
                        }
                        updateServiceItem();
                    } else {
                        hideServiceItem();
                    }
                } else {
                    hideServiceItem();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRequestFailure(int requestCode) {
        super.onRequestFailure(requestCode);
        switch (requestCode) {
            case 1056:
                hideServiceItem();
                break;
            default:
                break;
        }
    }

    /**
     * Writes AppConfig.servicePhoneText into the right side of the "联系我们" row and stops at the
     * first match.
     */
    private void updateServiceItem() {
        for (int k = 0; k < listLayout.getChildCount(); k++) {
            if (listLayout.getChildAt(k) instanceof SettingItemView) {
                SettingItemView itemView = (SettingItemView) listLayout.getChildAt(k);
                if (itemView.getLeftText().equals("联系我们")) {
                    itemView.setRightText(AppConfig.servicePhoneText);
                    break;
                }
            }
        }
    }

    /**
     * Hides the contact row rather than removing it, so the index-based ids of all rows stay the
     * same.
     */
    private void hideServiceItem() {
        for (int k = 0; k < listLayout.getChildCount(); k++) {
            if (listLayout.getChildAt(k) instanceof SettingItemView && ((SettingItemView) listLayout.getChildAt(k)).getLeftText().equals("联系我们")) {
                listLayout.getChildAt(k).setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * Unverified accounts get the last badge and the "未认证" label, and tapping either view opens
     * certification. Verified accounts get the badge at user_level and the server's level name,
     * and the listeners are cleared. Clearing matters because an earlier unverified reply, for
     * example before a ChangeUser broadcast, may have made these views clickable.
     */
    private void showUserInfo(MineResult.UserInfo userInfo) {
        if (!userInfo.is_verified) {
            levelImage.setImageResource(levelIcons[levelIcons.length - 1]);
            levelText.setText("未认证");
            levelImage.setOnClickListener(this);
            levelText.setOnClickListener(this);
        } else {
            // user_level indexes levelIcons directly, so only the values 0–4 map to level badges.
            levelImage.setImageResource(levelIcons[userInfo.user_level]);
            levelText.setText(userInfo.level_name);
            levelImage.setOnClickListener(null);
            levelText.setOnClickListener(null);
        }
        phoneText.setText(userInfo.phone);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.txt_my_order:
                ((cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router.getRoute("JHBActivity://myorders")).open();
                break;
            case R.id.txt_my_coupons:
                ((cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router.getRoute("JHBActivity://mycoupons")).open();
                break;
            case R.id.txt_my_balance:
                ((cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router.getRoute("JHBActivity://mycash")).open();
                break;
            case R.id.img_level:
            case R.id.txt_level:
                startActivity(new Intent(MineActivity.this, ShopCertificationActivity.class));
                break;
            case 0:
                ((cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router.getRoute("JHBActivity://myaddress")).open();
                break;
            case 1:
                ((cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router.getRoute("JHBActivity://modifypwd")).open();
                break;
            case 2:
                // online chat or the hotline
                new ContactDialog(MineActivity.this, new Refreshable2() {
                    @Override
                    public void refresh() {
                        // The dialog's refresh callback is the chat choice, and its clear callback
                        // leads to the hotline confirmation.
                        startChat();
                    }

                    @Override
                    public void clear() {
                        confirmHotline();
                    }
                }).show();
                break;
            case 3:
                startActivity(new Intent(MineActivity.this, AboutUsActivity.class));
                break;
            case 4:
                confirmDialog = new SingleButtonConfirmDialog(MineActivity.this, new Refreshable() {
                    @Override
                    public void reset() {

                    }

                    @Override
                    public void refresh() {
                        // Logout clears the in-memory session fields and the matching stored
                        // preferences, including token and tel. Only then does it mark the app as
                        // logged out and open the login route.
                        AppConfig.authToken = "";
                        AppConfig.companyId = "";
                        AppConfig.cityId = "";
                        AppConfig.countyId = "";
                        AppConfig.countyName = "";
                        AppPrefs.setCompanyId(MineActivity.this, "");
                        AppPrefs.setCityId(MineActivity.this, "");
                        AppPrefs.setCountyId(MineActivity.this, "");
                        AppPrefs.setCountyName(MineActivity.this, "");
                        AppPrefs.setToken(MineActivity.this, "");
                        AppPrefs.setTel(MineActivity.this, "");
                        app.isLogin = false;
                        ((cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router.getRoute("JHBActivity://login")).open();
                    }
                });
                confirmDialog.show();
                // The tip text is set after show(), the same order that confirmHotline uses.
                confirmDialog.setTips("确定退出当前登录？");
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation before dialing. The dialog shows the display text (number plus
     * extension), while the DIAL intent uses servicePhone alone. ACTION_DIAL only opens the dialer
     * with the number filled in, so no call permission is involved.
     */
    private void confirmHotline() {
        // Without a service number, choosing the hotline does nothing.
        if (!TextUtils.isEmpty(AppConfig.servicePhone)) {
            confirmDialog = new SingleButtonConfirmDialog(MineActivity.this, new Refreshable() {
                @Override
                public void reset() {

                }

                @Override
                public void refresh() {
                    Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + AppConfig.servicePhone));
                    startActivity(intent);
                }
            });
            confirmDialog.show();
            confirmDialog.setTips(AppConfig.servicePhoneText);
        }
    }

    /**
     * Toggles the red dot on the "关于我们" row. Unlike the contact lookups it does not stop at the
     * first match, so every row with that title is updated.
     */
    public void setRedDotVisible(boolean visible) {
        for (int k = 0; k < listLayout.getChildCount(); k++) {
            if (listLayout.getChildAt(k) instanceof SettingItemView) {
                SettingItemView itemView = (SettingItemView) listLayout.getChildAt(k);
                if (itemView.getLeftText().equals("关于我们")) {
                    itemView.setRedDot(visible);
                }
            }
        }
    }

    /**
     * Handles only permissionRequestCode. A grant in the first result retries startChat; a denial,
     * or an empty result as when the request is cancelled, shows a message asking the user to
     * grant storage permission in settings.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startChat();
                } else {
                    MQUtils.show(this, "请到设置中对进货宝授予存储权限");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs for each chat request, whether it comes from the contact dialog or from a granted
     * permission; the chat screen is opened only from the init callback, never directly here.
     */
    private void startChat() {
        // onFailure only shows a toast pointing the user to phone support. onSuccess starts the
        // chat screen from the intent built by MQIntentBuilder.
        MQConfig.init(this, "YOUR_MEIQIA_APP_KEY", new OnInitCallback() {
            @Override
            public void onSuccess(String result) {
                Intent intent = new MQIntentBuilder(MineActivity.this).build();
                startActivity(intent);
            }

            @Override
            public void onFailure(int code, String message) {
                showShortToast("启动在线客服失败，请电话联系客服");
            }
        });
    }

    /**
     * Refetches the profile when a ChangeUser broadcast arrives, so the header follows an account
     * switch made on another screen.
     */
    private BroadcastReceiver changeUserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.ChangeUser")) {
                requestUserInfo();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy ties the receiver to the activity's
        // lifetime. Moving one call without the other leaks the receiver or makes
        // unregisterReceiver throw.
        IntentFilter filter = new IntentFilter("android.intent.action.ChangeUser");
        registerReceiver(changeUserReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(changeUserReceiver);
    }
}
