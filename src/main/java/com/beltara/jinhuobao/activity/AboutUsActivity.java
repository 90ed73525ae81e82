/*
 * Shows the app's version and icon, and lets the user check for and install a newer build. Tapping
 * the check-version text either hands off to the market SDK's update agent or sends request 1001.
 * A newer server version opens NewVersionDialog, whose refresh callback asks for storage
 * permission or starts downloadApk directly. The download streams the APK on a worker thread into
 * AppUtils.getApkDir(). That thread posts progress and completion codes to handler, which updates
 * the notification and finally launches the installer. Fields such as apkFile, downloadProgress
 * and the notification are shared between the worker thread and handler.
 */
package com.beltara.jinhuobao.activity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.data.ApiService;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.data.RoundedCornerTransform;
import com.beltara.jinhuobao.model.VersionResult;
import com.beltara.jinhuobao.view.NewVersionDialog;
import com.beltara.jinhuobao.view.Refreshable;
import com.xiaomi.market.sdk.XiaomiUpdateAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AboutUsActivity extends BaseActivity {
    private TextView versionText;
    private TextView checkVersionView;
    private ImageView iconView;
    private NewVersionDialog updateDialog;

    /**
     * Created only in initNotification, on the first successful download response, so handler
     * assumes a download has already started before it touches this or downloadNotification.
     */
    private NotificationManager notificationManager = null;
    private Notification downloadNotification;
    /**
     * Last percentage pushed to the notification, always a multiple of 5; written by the download
     * thread and read by handler when it redraws the progress bar.
     */
    private int downloadProgress = 0;
    /**
     * Message codes that the download thread sends through sendHandlerMessage and that
     * handleMessage switches on.
     */
    private final int downloadDoneWhat = 101;
    private final int progressWhat = 102;
    private String apkPath;
    /**
     * Set from the response's content length and used as the divisor for the percentage;
     * downloadedSize counts the bytes read so far.
     */
    private long totalSize;
    private long downloadedSize;
    private File apkFile;
    private String downloadUrl;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_about_us;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.img_title_back).setVisibility(View.VISIBLE);
        versionText = (TextView) findViewById(R.id.txt_version);
        checkVersionView = (TextView) findViewById(R.id.txt_check_version);
        String versionName = AppUtils.getAppVersionName();
        versionText.setText("进货宝V" + versionName);
        checkVersionView.setOnClickListener(this);

        iconView = (ImageView) findViewById(R.id.img_icon);
        // The icon is sized to a square a quarter of the screen width, e.g. a 1080 px wide display
        // gives a 270 x 270 px icon.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iconView.getLayoutParams();
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        lp.width = outSize.x * 25 / 100;
        lp.height = lp.width;

        Glide.with(this)
                .load(R.drawable.icon)
                .asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new RoundedCornerTransform(this))
                .dontAnimate()
                .into(iconView);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.txt_check_version:
                checkVersion();
                break;
        }
    }

    public void checkVersion() {
        // The channel equal to AppConfig.xiaomiChannel relies on the market SDK's update agent
        // instead of this app's own version request, so no loading view is shown for it.
        if (AppUtils.getUmengChannel(this).equals(AppConfig.xiaomiChannel)) { //小米应用市场
            XiaomiUpdateAgent.update(this, false);
        } else {
            showLoading(this);
            // The result arrives in onRequestSuccess or onRequestFailure under the same code 1001,
            // and both of those hide the loading view.
            sendRequest(1001, "android");
        }
    }

    @Override
    protected void onRequestSuccess(Object result, int requestCode) {
        super.onRequestSuccess(result, requestCode);
        switch (requestCode) {
            case 1001:
                hideLoading();
                final VersionResult versionResult = (VersionResult) result;
                // A non-"ok" status shows the server message; an "ok" status with a null version
                // shows nothing at all.
                if (versionResult.status.equals("ok")) {
                    if (versionResult.version != null) {
                        String currentVersion = AppUtils.getAppVersionName();
                        // A positive result means the server version is newer than the installed
                        // one; equal or older versions fall through to the up-to-date toast.
                        int versionCompareResult = AppUtils.compareVersions(versionResult.version.Version, currentVersion);
                        if (versionCompareResult > 0) {
                            updateDialog = new NewVersionDialog(AboutUsActivity.this, new Refreshable() {
                                @Override
                                public void reset() {
                                }

                                @Override
                                public void refresh() {
                                    // Stored in a field because the download may start later, from
                                    // onStoragePermissionGranted, after this callback has
                                    // returned.
                                    downloadUrl = versionResult.version.Url.trim();
                                    // the shared storage needs the permission from Android 6
                                    // until Android 10 keeps apps to their own folders
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                                        requestStoragePermission(2003);
                                    } else {
                                        downloadApk();
                                    }
                                }
                            });
                            updateDialog.show();
                            updateDialog.setVersionInfo(versionResult.version.Version, versionResult.version.Content);
                        } else {
                            showShortToast("当前已是最新版本");
                        }
                    }
                } else {
                    showShortToast(versionResult.message);
                }
                break;
        }
    }

    @Override
    protected void onRequestFailure(int requestCode) {
        super.onRequestFailure(requestCode);
        switch (requestCode) {
            case 1001:
                hideLoading();
                break;
        }
    }

    /**
     * Does nothing unless downloadUrl passes AppUtils.hasHttpScheme and splits into a non-empty
     * base and file name. It then fetches the file through a one-off Retrofit client and streams
     * it to disk on its own thread.
     */
    private void downloadApk() {
        if (AppUtils.hasHttpScheme(downloadUrl)) {
            final String baseUrl;
            final String fileName;
            baseUrl = downloadUrl.substring(0, downloadUrl.lastIndexOf("/") + 1);
            fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
            if (!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(fileName)) {
                OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
                httpClient.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        return chain.proceed(chain.request().newBuilder()
                                .addHeader("Accept", "application/json")
                                .addHeader("User-Agent", "jinhuobao-api")
                                .build());
                    }
                });
                // All three timeouts are 20 seconds, and they apply only to this download client.
                OkHttpClient client = httpClient.readTimeout(20, TimeUnit.SECONDS).connectTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS).build();
                Retrofit retrofit = new Retrofit.Builder()
                        .client(client).baseUrl(baseUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
                ApiService apiService = retrofit.create(ApiService.class);
                Call<ResponseBody> call = apiService.getRawBody(fileName);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        // An unsuccessful HTTP status is dropped silently: no notification, no
                        // toast. Only transport failures reach onFailure.
                        if (response.isSuccessful()) {
                            initNotification();
                            InputStream inputStream = response.body().byteStream();
                            // The notification percentage is computed against this value.
                            totalSize = (int) response.body().contentLength();
                            // Earlier downloads are cleared before the new file is created, so the
                            // APK directory holds at most this one file.
                            AppUtils.deleteRecursive(AppUtils.getApkDir());
                            apkPath = AppUtils.getApkDir() + fileName;
                            apkFile = new File(apkPath);
                            // Reading the body is moved to a worker thread because Retrofit
                            // delivers this callback on the main thread, where network reads are
                            // not allowed.
                            new Thread() {
                                @Override
                                public void run() {
                                    FileOutputStream fileOutputStream = null;
                                    try {
                                        fileOutputStream = new FileOutputStream(apkFile);
                                        byte[] buf = new byte[2048];
                                        int ch;
                                        downloadedSize = 0;
                                        ch = inputStream.read(buf, 0, buf.length);
                                        while (ch > -1) {
                                            fileOutputStream.write(buf, 0, ch);
                                            ch = inputStream.read(buf, 0, buf.length);
                                            downloadedSize += ch;
                                            // Integer percentage of bytes received, e.g. 600 000
                                            // of 2 000 000 bytes gives 30.
                                            int currentProgress= (int) (downloadedSize * 100 / totalSize);
                                            // The first pass always posts, since downloadProgress
                                            // starts at 0. After that, an update is posted only
                                            // once currentProgress exceeds downloadProgress by
                                            // more than 5. For example, with downloadProgress at
                                            // 5, a value of 10 is skipped and 11 posts, which
                                            // moves downloadProgress to 10.
                                            if (downloadProgress != 0) { //进度每前进5%才刷新一次通知
                                                if (currentProgress - 5 <= downloadProgress) {
                                                    continue;
                                                }
                                            }
                                            downloadProgress = downloadProgress + 5;
                                            sendHandlerMessage(progressWhat);
                                        }
                                        fileOutputStream.close();
                                        inputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        // a broken download is not installed
                                        AppUtils.discardDownload(apkFile, fileOutputStream, inputStream);
                                        return;
                                    }
                                    // Reached only when the loop ends without an IOException, so
                                    // handler installs the APK only after the file is fully
                                    // written and both streams are closed.
                                    sendHandlerMessage(downloadDoneWhat);
                                }
                            }.start();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Shown when the request itself fails, for example on no connection or a
                        // timeout.
                        showShortToast("网络连接失败");
                    }
                });
            }
        }
    }
    /**
     * Called after the permission asked for with code 2003 in the dialog callback is granted, and
     * continues with the same stored downloadUrl.
     */
    @Override
    protected void onStoragePermissionGranted(int requestCode) {
        super.onStoragePermissionGranted(requestCode);
        downloadApk();
    }


    /**
     * Builds the notification once per download; handler later reuses the same object and the ID 0
     * for every progress update.
     */
    private void initNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        downloadNotification = AppUtils.newDownloadNotification(this);
        downloadNotification.icon = R.mipmap.ic_launcher;
        downloadNotification.tickerText = "开始下载";

        // The custom layout supplies the text and progress bar that handler fills in by ID.
        downloadNotification.contentView = new RemoteViews(getPackageName(),
                R.layout.dowanload);
    }
    /***
     * 启动安装，打开下载好的APK
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler was created on the activity's main thread, so these notification and
            // intent steps run there rather than on the download thread.
            switch (msg.what) {
                case downloadDoneWhat: // 下载完毕
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri apkUri = AppUtils.getFileUri(AboutUsActivity.this, apkFile);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The pending intent opens the same installer view of apkFile, so tapping the
                    // notification can start the install as well.
                    PendingIntent contentIntent = PendingIntent.getActivity(
                            AboutUsActivity.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                    downloadNotification.contentIntent = contentIntent;
                    installApk();
                    notificationManager.cancel(0);
                    break;
                case progressWhat: // 更新进度
                    // Both the text and the bar show downloadProgress, so they move together in 5
                    // % steps.
                    downloadNotification.contentView.setTextViewText(R.id.content_view_text1,
                            downloadProgress + "%");
                    downloadNotification.contentView.setProgressBar(
                            R.id.content_view_progress, 100, downloadProgress, false);
                    notificationManager.notify(0, downloadNotification);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The only channel from the download thread back to handler; it carries just the code, and
     * handler reads the shared fields for everything else.
     */
    private void sendHandlerMessage(int what) {
        Message message = new Message();
        message.what = what;
        handler.sendMessage(message);
    }

    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start as its own task, and the read grant lets it open the
        // file URI built by AppUtils.getFileUri.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(AppUtils.getFileUri(this, apkFile),
                "application/vnd.android.package-archive");
        startActivity(intent);
        // The app's process ends right after the installer is launched, so the installer takes
        // over without this screen behind it.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
