/*
 * Hosts four child activities in a TabHost backed by a LocalActivityManager, keeps the selected
 * tab's icon and title red, and shows a cart count badge that a broadcast receiver updates. At
 * startup it checks for a newer release. When the 1001 response reports one, a dialog offers it.
 * Retrofit then downloads the APK, and a background thread writes it to disk. A main-thread
 * Handler updates a progress notification and finally launches the installer. The 1000 response
 * only toggles a red dot on the mine tab. Tab names also serve as tab tags, so initTabs,
 * highlightTab and openProductsTab must use the same strings.
 */
package com.beltara.jinhuobao;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.beltara.jinhuobao.activity.AddressFlags;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TabHost;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.beltara.jinhuobao.activity.CartActivity;
import com.beltara.jinhuobao.activity.HomeActivity;
import com.beltara.jinhuobao.activity.MineActivity;
import com.beltara.jinhuobao.activity.ProductsActivity;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.data.ApiService;
import com.beltara.jinhuobao.data.AppPrefs;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.model.VersionResult;
import com.beltara.jinhuobao.nav.NavItem;
import com.beltara.jinhuobao.view.LoadingDialog;
import com.beltara.jinhuobao.view.NewVersionDialog;
import com.beltara.jinhuobao.view.Refreshable;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public class TabMainActivity extends BaseActivity {

    private final static String TAG = "JinHuoBao--Native--DC" + TabMainActivity.class.getSimpleName();

    private TabHost tabHost;
    private LayoutInflater inflater;
    /**
     * initTabs fills both arrays in tab order, and updateTabIcons touches all four slots, so
     * exactly four tab items are expected.
     */
    private ImageView[] tabIcons = new ImageView[4];
    private TextView[] tabTitles = new TextView[4];
    /**
     * Badge on the third tab; setCartCount parses its text back to an int, so it must only ever
     * hold digits.
     */
    private TextView cartCountView;
    private LocalActivityManager activityManager;
    private NewVersionDialog updateDialog;
    private File apkFile;
    private String apkPath, apkUrl;
    private NotificationManager notificationManager = null;
    private Notification notification;
    /**
     * Percentage last shown in the notification; the writer thread raises it in steps of 5 and the
     * handler reads it on the main thread.
     */
    private int downloadProgress = 0;
    /**
     * Message codes handled by the handler below; postMessage is the only sender.
     */
    private final int installMessage = 101;
    private final int progressMessage = 102;
    /**
     * totalSize is set from the response's content length and is the divisor for the percentage;
     * downloadedSize is counted by the writer thread.
     */
    private long totalSize, downloadedSize;
    List<NavItem> tabItems;
    /**
     * Set while handling the 1001 response; if it is true, cancelling the dialog closes this
     * activity.
     */
    private boolean forceUpdate;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_tab_main;
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared flag saying the main screen exists; onDestroy clears it.
        AddressFlags.mainOpened = true;
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // One receiver handles both cart count changes and requests to close; onDestroy
        // unregisters it, so the two calls must stay paired.
        IntentFilter filter = new IntentFilter("android.intent.action.ChangeCartCount");
        filter.addAction("android.intent.action.finish");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void initViews() {
        inflater = getLayoutInflater();
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // The manager must be resumed and passed to setup before any addTab, because tabs whose
        // content is an Intent run as child activities inside it.
        activityManager = new LocalActivityManager(this, true);
        activityManager.dispatchResume();
        tabHost.setup(activityManager);
        initTabItems();
        initTabs();
        // Passing true picks the full version check at startup instead of the red-dot check.
        checkUpdate(true);
    }

    private void initTabItems() {
        NavItem tab1 = new NavItem("首页", R.drawable.tab_item_icon_main, 0, new Intent(this, HomeActivity.class));
        NavItem tab2 = new NavItem("商品列表", R.drawable.tab_item_icon_prod, 0, new Intent(this, ProductsActivity.class));
        NavItem tab3 = new NavItem("购物车", R.drawable.tab_item_icon_cart, 0, new Intent(this, CartActivity.class));
        NavItem tab4 = new NavItem("我的", R.drawable.tab_item_icon_mine, 0, new Intent(this, MineActivity.class));
        tabItems = new ArrayList<>();
        tabItems.add(tab1);
        tabItems.add(tab2);
        tabItems.add(tab3);
        tabItems.add(tab4);
    }

    private void initTabs() {
        for (int i = 0; i < tabItems.size(); i++) {
            Log.d(TAG, "initTabSpec i = " + i);
            View tabIndicator = inflater.inflate(R.layout.tab_item, null);
            ImageView imageView = (ImageView) tabIndicator.findViewById(R.id.tab_item_icon);
            imageView.setImageResource(tabItems.get(i).getIconResId());
            tabIcons[i] = imageView;
            TextView tabName = (TextView) tabIndicator.findViewById(R.id.tab_item_name);
            tabName.setText(tabItems.get(i).getName());
            tabTitles[i] = tabName;
            // Index 2 is the cart tab in the order initTabItems adds them.
            if (i == 2) {
                cartCountView = (TextView) tabIndicator.findViewById(R.id.tab_item_count);
                // the badge starts from the count the app already holds
                cartCountView.setText("" + AddressFlags.cartCount);
                cartCountView.setVisibility(View.VISIBLE);
            }
            // The tab name becomes the tab tag that highlightTab and openProductsTab look up.
            String tabTag = tabItems.get(i).getName();
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabTag);
            tabSpec.setIndicator(tabIndicator);
            tabSpec.setContent(tabItems.get(i).getIntent());
            tabHost.addTab(tabSpec);
        }
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                AppUtils.log(TAG, "onTabChanged tabId = " + tabId);
                highlightTab(tabId);
            }
        });
        // The first tab added is current by default, so it starts highlighted.
        updateTabIcons(0);
    }

    /**
     * Maps a tag back to its tab index; an unknown tag leaves the colors unchanged.
     */
    public void highlightTab(String tabId) {
        if (tabId.equals("首页")) {
            updateTabIcons(0);
        } else if (tabId.equals("商品列表")) {
            updateTabIcons(1);
        } else if (tabId.equals("购物车")) {
            updateTabIcons(2);
        } else if (tabId.equals("我的")) {
            updateTabIcons(3);
        }
    }

    /**
     * Colors the chosen index red and the other three gray, so any index outside 0..3 leaves all
     * four gray. On API 23 and up the getColor overload that takes a theme is used.
     */
    private void updateTabIcons(int index) {
        tabIcons[0].setImageResource(index == 0 ? R.drawable.main_tab_home_red : R.drawable.main_tab_home_gray);
        tabIcons[1].setImageResource(index == 1 ? R.drawable.main_tab_prod_red : R.drawable.main_tab_prod_gray);
        tabIcons[2].setImageResource(index == 2 ? R.drawable.main_tab_cart_red : R.drawable.main_tab_cart_gray);
        tabIcons[3].setImageResource(index == 3 ? R.drawable.main_tab_mine_red : R.drawable.main_tab_mine_gray);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tabTitles[0].setTextColor(getResources().getColor(index == 0 ? R.color.mainRed : R.color.mainTabGray, null));
            tabTitles[1].setTextColor(getResources().getColor(index == 1 ? R.color.mainRed : R.color.mainTabGray, null));
            tabTitles[2].setTextColor(getResources().getColor(index == 2 ? R.color.mainRed : R.color.mainTabGray, null));
            tabTitles[3].setTextColor(getResources().getColor(index == 3 ? R.color.mainRed : R.color.mainTabGray, null));
        } else {
            tabTitles[0].setTextColor(getResources().getColor(index == 0 ? R.color.mainRed : R.color.mainTabGray));
            tabTitles[1].setTextColor(getResources().getColor(index == 1 ? R.color.mainRed : R.color.mainTabGray));
            tabTitles[2].setTextColor(getResources().getColor(index == 2 ? R.color.mainRed : R.color.mainTabGray));
            tabTitles[3].setTextColor(getResources().getColor(index == 3 ? R.color.mainRed : R.color.mainTabGray));
        }
    }

    /**
     * 检查更新
     */
    public void checkUpdate(boolean isInit) {
        // Request 1001 asks for the newest version and can lead to the update dialog; 1000 only
        // feeds the mine tab's red dot. Both results come back through onRequestSuccess, keyed by
        // that number.
        if (isInit) {
            String channel = AppUtils.getUmengChannel(this);
            // On this channel the check is left to XiaomiUpdateAgent, so request 1001 is not sent
            // at startup.
            if (channel.equals(AppConfig.xiaomiChannel)) {
                XiaomiUpdateAgent.update(this, false);
            } else {
                sendRequest(1001, "android");
            }
        } else {
            sendRequest(1000, "android");
        }
    }

    @Override
    protected void onRequestSuccess(Object t, int type) {
        super.onRequestSuccess(t, type);
        switch (type) {
            case 1000:
                VersionResult minResult = (VersionResult) t;
                if (minResult.status.equals("ok") && minResult.version != null) {
                    String currentName = AppUtils.getAppVersionName();
                    // compareVersions is positive when the server's version name is newer than the
                    // installed one.
                    if (AppUtils.compareVersions(minResult.version.Version, currentName) > 0) {
                        showMineTab(true);
                    } else {
                        showMineTab(false);
                    }
                }
                break;
            case 1001:
                final VersionResult maxResult = (VersionResult) t;
                if (maxResult.status.equals("ok") && maxResult.version != null) {
                    String currentName = AppUtils.getAppVersionName();
                    int currentCode = AppUtils.getAppVersionCode();
                    if (AppUtils.compareVersions(maxResult.version.Version, currentName) > 0) {
                        // An empty MinOldVersion counts as 1. The value is parsed as a float and
                        // truncated, so "3.0" gives 3. It is compared with the integer version
                        // code, not the version name.
                        int minOldVersion = (int) Float.parseFloat(TextUtils.isEmpty(maxResult.version.MinOldVersion) ? "1" : maxResult.version.MinOldVersion);
                        // For example, with version code 2 and MinOldVersion "3", the update is
                        // forced even when Force is false.
                        forceUpdate = maxResult.version.Force || minOldVersion > currentCode;
                        // An optional update is offered at most once per calendar day. The stored
                        // date is compared with today's yyyy-MM-dd string, and today's date is
                        // saved before the dialog opens.
                        if (!forceUpdate) {
                            String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
                            if (AppPrefs.getNewVersionDate(TabMainActivity.this).equals(date)) {
                                return;
                            } else {
                                AppPrefs.setNewVersionDate(TabMainActivity.this, date);
                            }
                        } else {
                            // A forced update is offered every time, but it still records today's
                            // date.
                            String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
                            AppPrefs.setNewVersionDate(TabMainActivity.this, date);
                        }
                        // refresh runs when the user accepts the update and reset runs when they
                        // cancel.
                        updateDialog = new NewVersionDialog(TabMainActivity.this, new Refreshable() {
                            @Override
                            public void refresh() {
                                // Kept in a field because the download may only start later, from
                                // onStoragePermissionGranted.
                                apkUrl = maxResult.version.Url.trim();
                                // the shared storage needs the permission from Android 6 until
                                // Android 10 keeps apps to their own folders
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                    requestStoragePermission(2003);
                                } else {
                                    downloadApk();
                                }
                            }

                            @Override
                            public void reset() {
                                //强制更新时，取消则关闭页面
                                if (forceUpdate) {
                                    finish();
                                }
                            }
                        });
                        updateDialog.show();
                        updateDialog.setVersionInfo(maxResult.version.Version, maxResult.version.Content);
                    }
                }
                break;
        }
    }

    private void downloadApk() {
        // A URL without an http scheme starts no download.
        if(AppUtils.hasHttpScheme(apkUrl)){
            // Splits at the last slash. For example, ".../apk/app.apk" gives the base ".../apk/"
            // and the file name "app.apk". The base keeps its trailing slash, which Retrofit's
            // baseUrl needs.
            final String host = apkUrl.substring(0, apkUrl.lastIndexOf("/") + 1);
            final String suffix = apkUrl.substring(apkUrl.lastIndexOf("/") + 1);
            // A URL ending in a slash leaves the file name empty, and the download stops here.
            if (TextUtils.isEmpty(host) || TextUtils.isEmpty(suffix)) {
                return;
            }

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Adds both headers to every request this client sends.
            Interceptor interceptor = new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    request = request.newBuilder()
                            .addHeader("Accept", "application/json")
                            .addHeader("User-Agent", "jinhuobao-api")
                            .build();
                    return chain.proceed(request);
                }
            };
            builder.addInterceptor(interceptor);
            OkHttpClient client = builder
                    .readTimeout(20L, TimeUnit.SECONDS)
                    .connectTimeout(20L, TimeUnit.SECONDS)
                    .writeTimeout(20L, TimeUnit.SECONDS)
                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(host)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            ApiService service = retrofit.create(ApiService.class);
            // getRawBody receives the file name relative to the base URL split off above.
            Call<ResponseBody> call = service.getRawBody(suffix);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A response that is not successful ends the download without any message.
                    if (response.isSuccessful()) {
                        initNotification();
                        final InputStream inputStream = response.body().byteStream();
                        // The length is cast to int and used below as the divisor of every
                        // percentage.
                        totalSize = (int) response.body().contentLength();
                        //先删除原有的下载包
                        AppUtils.deleteRecursive(AppUtils.getApkDir());
                        //构造一个新的apk文件
                        apkPath = AppUtils.getApkDir() + suffix;
                        apkFile = new File(apkPath);
                        // The body stream is read with blocking calls, so the copy runs on its own
                        // thread. It reaches the UI only through postMessage.
                        new Thread() {
                            @Override
                            public void run() {
                                FileOutputStream outputStream = null;
                                try {
                                    outputStream = new FileOutputStream(apkFile);
                                    // The file is copied in 2 KB chunks.
                                    byte[] buffer = new byte[2048];
                                    downloadedSize = 0L;
                                    int len = inputStream.read(buffer, 0, buffer.length);
                                    while (len > -1) {
                                        outputStream.write(buffer, 0, len);
                                        len = inputStream.read(buffer, 0, buffer.length);
                                        downloadedSize += len;
                                        // For example, 51,200 bytes of 1,024,000 gives 5.
                                        int curr = (int) (downloadedSize * 100L / totalSize);
                                        // The first pass always posts. After that, a post happens
                                        // only when the real percentage is more than 5 points
                                        // above the shown one, and each post raises the shown
                                        // value by exactly 5. At 11% it shows 10, at 16% it shows
                                        // 15.
                                        if (downloadProgress == 0 || curr - 5 > downloadProgress) {
                                            downloadProgress += 5;
                                            postMessage(progressMessage);
                                        }
                                    }
                                    // The streams are closed here only when the copy succeeds; on
                                    // failure, discardDownload receives them instead.
                                    outputStream.close();
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // a broken download is not installed
                                    AppUtils.discardDownload(apkFile, outputStream, inputStream);
                                    return;
                                }
                                //最后一次单独post
                                postMessage(installMessage);
                            }
                        }.start();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // This runs for network failures; unsuccessful responses go to onResponse and
                    // show no toast.
                    showShortToast("安装包下载失败");
                }
            });
        }
    }

    @Override
    protected void onStoragePermissionGranted(int type) {
        super.onStoragePermissionGranted(type);
        // Reached once the storage permission is granted; refresh has already set apkUrl.
        downloadApk();
    }

    /**
     * 添加通知
     */
    private void initNotification() {
        notificationManager = (NotificationManager) this
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // 设置通知的基本信息
        notification = AppUtils.newDownloadNotification(this);
        notification.icon = R.mipmap.ic_launcher;
        notification.tickerText = "开始下载";
        // 设置下载过程中，点击通知栏，不会跳转
        RemoteViews contentView = new RemoteViews(getPackageName(),
                R.layout.dowanload);
        // The handler later writes the percentage text and the progress bar into these remote
        // views.
        notification.contentView = contentView;
    }

    private void postMessage(int message) {
        // The handler was created on the main thread when the activity was built, so messages from
        // the writer thread are handled there.
        Message msg = new Message();
        msg.what = message;
        handler.sendMessage(msg);
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Attaches an install PendingIntent to the notification, then starts the installer
                // directly.
                case installMessage:
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(
                            AppUtils.getFileUri(TabMainActivity.this, apkFile),
                            "application/vnd.android.package-archive");
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // 跳转页面到安装页面
                    PendingIntent pendingIntent = PendingIntent.getActivity(
                            TabMainActivity.this, 0, installIntent, PendingIntent.FLAG_IMMUTABLE);
                    notification.contentIntent = pendingIntent;

                    installApk();
                    notificationManager.cancel(0);
                    break;
                case progressMessage:
                    // 更新通知栏的文字进度和进度条
                    notification.contentView.setTextViewText(R.id.content_view_text1,
                            downloadProgress + "%");
                    // The bar's maximum is 100, matching the percentage scale.
                    notification.contentView.setProgressBar(R.id.content_view_progress,
                            100, downloadProgress, false);
                    // Id 0 is used on every update, so the same notification is replaced instead
                    // of new ones stacking up.
                    notificationManager.notify(0, notification);
                    break;
            }
        }
    };

    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK and the read grant let the package installer open the file URI from
        // AppUtils.getFileUri.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(
                AppUtils.getFileUri(this, apkFile),
                "application/vnd.android.package-archive");
        startActivity(intent);
        // Ends the app's process right after the installer starts, so onDestroy and other
        // lifecycle callbacks do not follow.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 接收购物车数量变化和关闭页面的广播
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.ChangeCartCount")) {
                // -1 is the default when the broadcast carries no count, and such a broadcast is
                // ignored.
                int count = intent.getIntExtra("count", -1);
                if (count != -1) {
                    setCartCount(count);
                }
            } else if (intent.getAction().equals("android.intent.action.finish")) {
                finish();
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Only the home child has coupon tips, and they are hidden whenever the host pauses.
        String currentId = activityManager.getCurrentId();
        Activity activity = activityManager.getActivity(currentId);
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).hideCouponTips();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Bugtags sees every touch before normal dispatch continues.
        Bugtags.onDispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void showLoading(Context mContext) {
        LoadingDialog.show(mContext);
    }

    @Override
    public void hideLoading() {
        LoadingDialog.dismissLoading();
    }

    public void setCartCount(int count) {
        // The count is stored globally even when the badge doesn't change, so a new instance's
        // initTabs starts from the latest value.
        AddressFlags.cartCount = count;
        // Skips redrawing when the badge already shows this number.
        if (count == Integer.parseInt(cartCountView.getText().toString())) {
            return;
        }
        cartCountView.setText("" + count);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Every new intent first returns to the first tab, before any jump to products.
        tabHost.setCurrentTab(0);
        // A products link opened outside the tabs comes back with the child category to show.
        if (intent.getStringExtra("childId") != null) {
            openProductsTab(intent.getStringExtra("childId"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(receiver);
        AddressFlags.mainOpened = false;
    }

    public void openProductsTab(String childId) {
        // The child activity exists only after its tab has been shown once, so a null result means
        // it has to be created first.
        Activity activity = activityManager.getActivity("商品列表");
        if (activity instanceof ProductsActivity) {
            ProductsActivity productsActivity = (ProductsActivity) activity;
            // skipReload is set before the tab is selected, so the flag is already in place when
            // the child comes to the front.
            productsActivity.skipReload = true;
            tabHost.setCurrentTab(1);
            productsActivity.selectChild(childId);
        } else {
            // Selecting the tab creates the products child, so the second lookup can find it.
            tabHost.setCurrentTab(1);
            activity = activityManager.getActivity("商品列表");
            if (activity instanceof ProductsActivity) {
                ProductsActivity productsActivity = (ProductsActivity) activity;
                productsActivity.skipReload = true;
                tabHost.setCurrentTab(1);
                productsActivity.selectChild(childId);
            }
        }
    }

    /**
     * 显示我的页面的红点文字
     */
    public void showMineTab(boolean isVisible) {
        // Selects the mine tab so its child activity exists, then sets the dot; that tab stays
        // selected afterwards.
        tabHost.setCurrentTab(3);
        String currentId = activityManager.getCurrentId();
        Activity activity = activityManager.getActivity(currentId);
        if (activity instanceof MineActivity) {
            ((MineActivity) activity).setRedDotVisible(isVisible);
        }
    }

}
