/*
 * Hosts a WebView that loads the page named by the "url" intent extra, completing relative paths
 * against AppConfig.baseUrl and setting session cookies before the first load. Pages call back
 * through the JsBridge object exposed to scripts as "Android", which can close the screen, open an
 * evaluation route, share to WeChat or start a version check. A version check ends in
 * onRequestSuccess, which may show NewVersionDialog. Accepting the dialog stores apkUrl, asks for
 * storage permission on some API levels, and then downloadApk streams the file on a background
 * thread. That thread posts progress and install messages to the main-thread handler, which
 * updates a notification and finally launches the package installer.
 */
package com.beltara.jinhuobao.activity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import cmb.pb.util.CMBKeyboardFunc;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.data.ApiService;
import com.beltara.jinhuobao.data.AppPrefs;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.model.VersionResult;
import com.beltara.jinhuobao.view.NewVersionDialog;
import com.beltara.jinhuobao.view.Refreshable;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 内部网站加载页面
 */
public class WebActivity extends BaseActivity {

    private WebView webView;

    private View headerView;

    private TextView titleView;

    /**
     * Raw value of the "url" extra, possibly relative; toFullUrl turns it into the address
     * actually loaded.
     */
    private String url;

    /**
     * Stays null until initNotification runs, which happens only after a successful download
     * response; the handler's messages all come after that point.
     */
    private NotificationManager notificationManager = null;

    private Notification notification;

    /**
     * Set from the response's contentLength and used as the divisor when the download thread
     * computes a percentage.
     */
    private long totalBytes;
    private long downloadedBytes;
    /**
     * Last percentage reported to the notification, always a multiple of 5. The download thread
     * writes it and the handler reads it.
     */
    private int progress = 0;
    /**
     * Message codes the download thread sends through postMessage to the main-thread handler.
     */
    private final int MSG_INSTALL = 101;
    private final int MSG_PROGRESS = 102;
    /**
     * Set in onResponse before the writer thread starts, so the thread and the install path both
     * see the final file.
     */
    private String apkPath;
    private File apkFile;

    /**
     * Filled only when the user accepts the update dialog. downloadApk reads it later, either
     * directly or after the storage permission callback.
     */
    private String apkUrl;
    /**
     * Decided in onRequestSuccess. If the dialog is dismissed while this is true, the activity
     * closes instead of staying on the old version.
     */
    private boolean forceUpdate;

    private NewVersionDialog updateDialog;




    @Override
    protected int getLayoutResId() {
        return R.layout.activity_web;
    }

    @Override
    protected int getTitleResId() {
        // No fixed title resource; the title bar text comes from the page through chromeClient.
        return 0;
    }

    @Override
    protected void initViews() {
        headerView = findViewById(R.id.ly_header);
        initTitleBar();
        webView = (WebView)findViewById(R.id.web);
        initWebSettings();
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(chromeClient);
        // The clients are attached before any load, so the first navigation already goes through
        // webClient's URL rules.
        url = getIntent().getStringExtra("url");
        String currentUrl = toFullUrl(url);
        // Pages on internal hosts bring their own header, so the native bar is hidden. Other pages
        // keep the bar, blank until onReceivedTitle fills it.
        if(AppUtils.isInternalHost(Uri.parse(currentUrl).getHost())) {
            headerView.setVisibility(View.GONE);
        }else{
            titleView.setText("");
        }
        // Cookies are written before loadUrl so that the first request already carries the session
        // values.
        syncCookies();
        webView.loadUrl(currentUrl);
        webView.addJavascriptInterface(new JsBridge(), "Android");
    }

    /**
     * The back arrow's clicks go to this activity's onClick, which hands them on to BaseActivity.
     */
    private void initTitleBar(){
        ImageView bimg = (ImageView)findViewById(R.id.img_title_back);
        bimg.setVisibility(View.VISIBLE);
        bimg.setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.txt_title);
    }

    /**
     * Each method is exposed to page scripts under its own name. Scripts pick between the two
     * backToHome overloads by passing an argument or none.
     */
    public class JsBridge {

        @JavascriptInterface
        public void backToHome(String id){
            if(!TextUtils.isEmpty(id)) {
                ((cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router.getRoute("JHBActivity://evaluation/"+id)).open();
            }
            finish();
        }

        @JavascriptInterface
        public void backToHome(){
            finish();
        }

        /**
         * The result arrives later, through the Xiaomi agent or through onRequestSuccess with
         * request code 1001.
         */
        @JavascriptInterface
        public void checkVersion(){
            checkUpdate();
        }

        /**
         * shareToWeChat takes its arguments in a different order from this method: url and imgUrl
         * first, then title and desc.
         */
        @JavascriptInterface
        public void toTakeWeixinShare(final String title, final String desc, final String url, final String imgUrl, final String shareFrom){
            // the page calls in on the WebView's bridge thread; the share shows its toast or menu on the main one
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
            shareToWeChat(url, imgUrl, title, desc, shareFrom);
                }
            });
        }
    }

    /**
     * The user agent keeps the WebView default and appends the configured suffix and the version
     * name, so a server can recognise this app. For example, a version name of "2.3.1" gives
     * "<default UA> <suffix>/2.3.1".
     */
    private void initWebSettings() {
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUserAgentString(webView.getSettings().getUserAgentString()+" "+getString(R.string.user_agent_suffix)+"/"+AppUtils.getAppVersionName());
    }

    /**
     * Copies each page's title into the native title bar. The bar is hidden for internal hosts, so
     * the text shows only on other pages.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            titleView.setText(title);
        }
    };

    private WebViewClient webClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean flag = true;
            Log.w("--------------",url);
            if(url.contains("cmb://")){
                titleView.setText(R.string.app_name);
                webView.stopLoading();
                String murl = url.replace("cmb://", "http://");
                webView.loadUrl(murl);
            }else{
                CMBKeyboardFunc cmbFunc = new CMBKeyboardFunc(WebActivity.this);
                // A true result means CMBKeyboardFunc dealt with the URL, and flag stays true.
                boolean flag1 = cmbFunc.HandleUrlCall(view, url);
                if(flag1 == false){
                    if(AppUtils.hasHttpScheme(url)){
                        flag = super.shouldOverrideUrlLoading(view, url);
                    }else{
                        // 非网页链接交给外部应用打开
                        try {
                            // The URL is parsed as an intent URI. The component and selector are
                            // cleared and the category is set to BROWSABLE, so only activities
                            // that accept links can receive it, not a class named inside the URI.
                            // Parse errors and a missing handler are swallowed, and the current
                            // page stays.
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                }
            }
            return flag;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    };

    /**
     * 将相对路径补全为完整网址
     *
     * @param str
     */
    private String toFullUrl(String str) {
        if(!AppUtils.hasHttpScheme(str)){
            if(str.indexOf("/") == 0){
                str = AppConfig.baseUrl + str.substring(1);
            }else{
                str = AppConfig.baseUrl + str;
            }
        }
        return str;
    }

    /**
     * On the Xiaomi channel, XiaomiUpdateAgent runs the whole update flow itself. Every other
     * channel asks the server through BaseActivity.sendRequest with request code 1001, and the
     * answer reaches onRequestSuccess.
     */
    private void checkUpdate() {
        if (AppUtils.getUmengChannel(this).equals(AppConfig.xiaomiChannel)) {
            XiaomiUpdateAgent.update(this, false);
        } else {
            sendRequest(1001, "android");
        }
    }

    /**
     * 同步cookies
     */
    private void syncCookies(){
        if(android.os.Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(this);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(AppConfig.baseUrl, "remember_token=" + AppConfig.authToken + ";");
        cookieManager.setCookie(AppConfig.baseUrl, "county_id=" + AppConfig.countyId + ";");
        cookieManager.setCookie(AppConfig.baseUrl, "city_id=" + AppConfig.cityId + ";");
        cookieManager.setCookie(AppConfig.baseUrl, "company_id=" + AppConfig.companyId + ";");
        if(android.os.Build.VERSION.SDK_INT >= 21) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }


    /**
     * Trace: server Version "2.1.0" against local "2.0.5" compares greater than zero, so the
     * update path continues. MinOldVersion "12.0" parses to 12; with a local version code of 10,
     * 12 > 10 makes the update forced. An empty MinOldVersion becomes "1", so the Force flag alone
     * then decides.
     */
    @Override
    protected void onRequestSuccess(Object result, int requestCode) {
        super.onRequestSuccess(result, requestCode);
        switch (requestCode) {
            case 1001:
                final VersionResult versionResult = (VersionResult)result;
                if (versionResult.status.equals("ok")) {
                    if (versionResult.version != null) {
                        String localVersion = AppUtils.getAppVersionName();
                        int lVersion = AppUtils.getAppVersionCode();
                        if (AppUtils.compareVersions(versionResult.version.Version, localVersion) > 0) {
                            String oldVer = TextUtils.isEmpty(versionResult.version.MinOldVersion) ? "1" : versionResult.version.MinOldVersion;
                            int oldVerInt = (int)Float.parseFloat(oldVer);
                            forceUpdate = versionResult.version.Force || oldVerInt > lVersion;
                            // An optional update prompts at most once per calendar day. The stored
                            // yyyy-MM-dd date is compared with today's, and an equal date returns
                            // without a dialog. A forced update always shows the dialog and also
                            // records today's date.
                            if (!forceUpdate) {
                                String lastDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
                                String currentDate = AppPrefs.getNewVersionDate(WebActivity.this);
                                if (currentDate.equals(lastDate)) {
                                    return;
                                } else {
                                    AppPrefs.setNewVersionDate(WebActivity.this, lastDate);
                                }
                            } else {
                                AppPrefs.setNewVersionDate(WebActivity.this, new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis())));
                            }
                            // refresh is the accept action and reset is the dismiss action.
                            // Dismissing a forced update closes this activity.
                            updateDialog = new NewVersionDialog(WebActivity.this, new Refreshable() {
                                @Override
                                public void refresh() {
                                    apkUrl = versionResult.version.Url.trim();
                                    // the shared storage needs the permission from Android 6 until
                                    // Android 10 keeps apps to their own folders
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                        requestStoragePermission(2003);
                                    }else{
                                        downloadApk();
                                    }
                                }

                                @Override
                                public void reset() {
                                    if (forceUpdate) {
                                        WebActivity.this.finish();
                                    }
                                }
                            });
                            updateDialog.show();
                            updateDialog.setVersionInfo(versionResult.version.Version, versionResult.version.Content);
                        }
                    }
                } else {
                    // Any status other than "ok" shows the server's message instead of checking
                    // versions.
                    showShortToast(versionResult.message);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Continues the accept path after requestStoragePermission(2003). The action code is not
     * checked, so any grant starts the download.
     */
    @Override
    protected void onStoragePermissionGranted(int actionCode) {
        super.onStoragePermissionGranted(actionCode);
        downloadApk();
    }

    /**
     * 下载Apk文件
     */
    private void downloadApk() {
        if (AppUtils.hasHttpScheme(apkUrl)) {
            int index = apkUrl.lastIndexOf("/") + 1;
            final String url = apkUrl.substring(0, index);
            index = apkUrl.lastIndexOf("/") + 1;
            final String file = apkUrl.substring(index);
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(file)) {
                return;
            }

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Every download request carries fixed Accept and User-Agent headers, with 20-second
            // connect, read and write timeouts.
            builder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request original = chain.request();
                    Request request = original.newBuilder()
                            .addHeader("Accept", "application/json")
                            .addHeader("User-Agent", "jinhuobao-api")
                            .build();
                    return chain.proceed(request);
                }
            });
            OkHttpClient okHttpClient = builder.readTimeout(20, TimeUnit.SECONDS).connectTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS).build();
            Retrofit retrofit = new Retrofit.Builder().client(okHttpClient).baseUrl(url).addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create()).build();
            retrofit.create(ApiService.class).getRawBody(file).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    // A non-success HTTP status ends quietly, and no notification is created.
                    if (!response.isSuccessful()) {
                        return;
                    }
                    WebActivity.this.initNotification();
                    final InputStream stream = response.body().byteStream();
                    totalBytes = (int)response.body().contentLength();

                    // The APK folder is emptied first so that only the new file, named after the
                    // URL's last path segment, remains.
                    AppUtils.deleteRecursive(AppUtils.getApkDir());
                    apkPath = AppUtils.getApkDir() + file;
                    apkFile = new File(apkPath);
                    // Retrofit delivers enqueue callbacks on the Android main thread, so the body
                    // is streamed on its own thread to keep the UI responsive.
                    new Thread() {
                        @Override
                        public void run() {
                            FileOutputStream fileOutputStream = null;
                            try {
                                fileOutputStream = new FileOutputStream(apkFile);

                                // The body is copied in 2048-byte chunks. A progress message goes
                                // out on the first chunk, and after that only when the percentage
                                // passes progress + 5; each message raises progress by exactly 5.
                                // Example: with 1000 total bytes, the first chunk sets progress to
                                // 5, and the next message waits until more than 100 bytes are
                                // counted.
                                byte[] buffer = new byte[2048];
                                downloadedBytes = 0;
                                int currentCount = stream.read(buffer, 0, 2048);
                                while (currentCount > -1) {
                                    fileOutputStream.write(buffer, 0, currentCount);
                                    currentCount = stream.read(buffer, 0, 2048);
                                    downloadedBytes = downloadedBytes + currentCount;
                                    int percent = (int)(downloadedBytes * 100 / totalBytes);
                                    if (progress != 0 && percent - 5 <= progress) {
                                        continue;
                                    }
                                    progress = progress + 5;
                                    postMessage(MSG_PROGRESS);
                                }
                                fileOutputStream.close();
                                stream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                // a broken download is not installed
                                AppUtils.discardDownload(apkFile, fileOutputStream, stream);
                                return;
                            }

                            // Installation is requested only after both streams closed without an
                            // IOException.
                            postMessage(MSG_INSTALL);
                        }
                    }.start();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    WebActivity.this.showShortToast("网络连接失败");
                }
            });
        }
    }

    /**
     * Worker-thread events are routed through the handler because the notification updates and
     * startActivity run on the main thread.
     */
    private void postMessage(int what) {
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    /**
     * Built once for each successful download response. The custom layout holds the text and
     * progress bar that MSG_PROGRESS updates.
     */
    private void initNotification() {
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = AppUtils.newDownloadNotification(this);
        // 设置任务栏中下载进程图标
        notification.icon = R.mipmap.ic_launcher;
        // 设置上面图标一起显示的文字
        notification.tickerText = "开始下载";
        notification.contentView = new RemoteViews(this.getPackageName(), R.layout.dowanload);
    }

    /**
     * Both notify and cancel use id 0, so the progress notification is a single entry that is
     * replaced each time.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INSTALL:
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    it.setDataAndType(AppUtils.getFileUri(WebActivity.this, apkFile), "application/vnd.android.package-archive");
                    it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    PendingIntent pintent = PendingIntent.getActivity(WebActivity.this, 0, it, PendingIntent.FLAG_IMMUTABLE);
                    notification.contentIntent = pintent;
                    installApk();
                    notificationManager.cancel(0);
                    break;
                case MSG_PROGRESS:
                    // The bar's maximum is 100 and progress moves in steps of 5, so each message
                    // advances both the label and the bar by one step.
                    notification.contentView.setTextViewText(R.id.content_view_text1, progress + "%");
                    notification.contentView.setProgressBar(R.id.content_view_progress, 100, progress, false);
                    notificationManager.notify(0, notification);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens the system installer on the file's content URI with read permission granted, then ends
     * this app's process so the running copy exits.
     */
    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(AppUtils.getFileUri(this, apkFile), "application/vnd.android.package-archive");
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Only passes the click to BaseActivity, which receives the back arrow's clicks registered in
     * initTitleBar.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
