/*
 * Runs the launch screen: after a two-second splash it sends the user to login, area selection or
 * the main tabs, and in between it may show a cached or freshly downloaded opening ad. startSplash
 * arms the splash timer and requests the ad list, and onRequestSuccess either shows the cached
 * image or starts loadAd. loadAd's download thread posts message 101 so that showDownloadedAd runs
 * on the main thread. An ad is shown only while splashTask.cancel() still succeeds, so the splash
 * timer and the ad paths race for a single exit. A shown ad leaves after three seconds through
 * skipTask, or at once through the skip button, and every exit ends in jumpToNext.
 */
package com.beltara.jinhuobao;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltara.jinhuobao.activity.ChooseCountyOnlyActivity;
import com.beltara.jinhuobao.activity.LoginActivity;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.model.NewAdResult;
import com.beltara.jinhuobao.data.ApiService;
import com.beltara.jinhuobao.data.AppPrefs;
import com.beltara.jinhuobao.data.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

public class WelcomeActivity extends BaseActivity {

    private View skipLayout; // 跳过广告布局
    private TextView skipText; // 跳过文字
    private ImageView floatingImage; // 广告图片
    /**
     * Static, so the last download path is shared by every instance of this screen;
     * showDownloadedAd saves it in prefs as the cached ad image.
     */
    private static String imagePath; // 图片地址
    private File adFile; // 广告图片文件

    /**
     * Created during field initialisation on the main thread, so it is bound to the main looper
     * and receives the download thread's message 101 there.
     */
    private WelcomeHandler handler = new WelcomeHandler(this);

    /**
     * adTimer and splashTimer are created in startSplash, and onClick and onDestroy call
     * adTimer.cancel(), so initViews must have run before either of them.
     */
    private Timer adTimer; // 广告展示定时器
    private Timer splashTimer; // 开屏页停留时间定时器
    private SkipCountDownTimer skipTimer;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_welcom;
    }

    @Override
    protected void initViews() {

        floatingImage = (ImageView) findViewById(R.id.img_floating);

        skipLayout = findViewById(R.id.ly_skip);
        skipLayout.setOnClickListener(this);
        skipText = (TextView) findViewById(R.id.txt_skip);
        // The four-second countdown with one-second ticks drives the skip label, but skipTask ends
        // the ad after three seconds and cancels this countdown first.
        skipTimer = new SkipCountDownTimer(4 * 1000, 1000); // 倒计时4秒

        // The splash timer starts before initAppInfo, but initAppInfo runs in this same call, long
        // before the two-second task reads AppConfig in jumpToNext.
        startSplash();

        MobclickAgent.setCatchUncaughtExceptions(true);

        initAppInfo();
    }

    /**
     * 初始化app信息
     */
    private void initAppInfo() {
        // Copies the saved area, company and token into AppConfig, where jumpToNext reads them to
        // choose the next screen.
        AppConfig.countyName = AppPrefs.getCountyName(this);
        AppConfig.countyId = AppPrefs.getCountyId(this);
        AppConfig.cityId = AppPrefs.getCityId(this);
        AppConfig.companyId = AppPrefs.getCompanyId(this);
        AppConfig.authToken = AppPrefs.getToken(this);
        // a saved token is a signed-in session
        app.isLogin = !TextUtils.isEmpty(AppConfig.authToken);
    }


    /**
     * 计时器，记录开屏页停留时间
     */
    private TimerTask splashTask = new TimerTask() {
        @Override
        public void run() {
            // The splash has ended: from now on splashTask.cancel() fails, so the ad paths show no
            // late ad.
            splashTimer = null;
            jumpToNext();
        }
    };

    /**
     * 计时器，广告展示结束后跳转
     */
    private TimerTask skipTask = new TimerTask() {
        @Override
        public void run() {
            // Stops the countdown before leaving so that its ticks no longer update the label of a
            // finishing activity.
            skipTimer.cancel();
            jumpToNext();
        }
    };

    /*
     * 开屏页计时
     */
    private void startSplash() {
        // Both timers run on daemon threads, so a pending task does not keep the process alive;
        // adTimer stays idle until an ad is shown.
        splashTimer = new Timer(true);
        adTimer = new Timer(true);
        // 开屏页面停留2秒
        splashTimer.schedule(splashTask, 2000);
        // Request 1002 asks for the ad list, and its answer comes back in onRequestSuccess under
        // the same code.
        sendRequest(1002, null);
    }

    @Override
    protected void onRequestSuccess(Object result, int code) {
        String adName;
        switch (code) {
            case 1002:
                NewAdResult newAdResult = (NewAdResult) result;
                String openTitle;
                String adImage;
                // Nothing is shown unless the status is "ok" and at least one opening screen
                // exists, and only the first entry is used.
                if (newAdResult.status.equals("ok")) {
                    if (newAdResult.data.open_screens.size() > 0) {
                        adName = AppPrefs.getAdName(this);
                        openTitle = newAdResult.data.open_screens.get(0).title;
                        // A title equal to the cached name means the image may already be on disk
                        // under the path that showDownloadedAd saved.
                        if (openTitle.equals(adName)) {
                            // 与缓存的广告相同
                            adImage = AppPrefs.getAdImage(this);
                            File file = new File(adImage);
                            if (file.exists()) {
                                // 从缓存文件中获取图片
                                // Once the splash task has started it leaves, so the ad is shown
                                // only while cancelling the task still stops it.
                                if (splashTask.cancel()) {
                                    // With its only task cancelled, the splash timer's thread is
                                    // no longer needed.
                                    splashTimer.cancel();
                                    // The ad stays three seconds before skipTask leaves, unless
                                    // the skip button leaves earlier.
                                    adTimer.schedule(skipTask, 3000);
                                    skipLayout.setVisibility(View.VISIBLE);
                                    skipTimer.start();
                                    Bitmap bm = BitmapFactory.decodeFile(adImage);
                                    floatingImage.setImageBitmap(bm);
                                }
                            } else {
                                // 开屏广告的地址
                                adPicture = newAdResult.data.open_screens.get(0).picture;
                                // The cached file is gone, so the same ad is fetched again; its
                                // name is already stored and is not rewritten.
                                loadAd();
                            }
                        } else {
                            // 与缓存不同，有新广告
                            AppPrefs.setAdName(this, newAdResult.data.open_screens.get(0).title);
                            adPicture = newAdResult.data.open_screens.get(0).picture;
                            loadAd();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Set just before each loadAd call, which reads it here instead of taking a parameter.
     */
    private String adPicture; // 开屏广告的地址

    /**
     * 加载广告
     */
    private void loadAd() {
        // Only addresses accepted by AppUtils.hasHttpScheme are fetched; for anything else the
        // splash simply ends on its timer.
        if (!TextUtils.isEmpty(adPicture) && AppUtils.hasHttpScheme(adPicture)) {
            // Splitting at the last slash keeps the trailing slash on the base, which Retrofit
            // needs in a base URL: for a/b/ad1.png the base is a/b/ and the path is ad1.png.
            String HOST = adPicture.substring(0, adPicture.lastIndexOf("/") + 1);
            String path = adPicture.substring(adPicture.lastIndexOf("/") + 1);

            // 修改头信息
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new Interceptor() {

                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    // Every request through this client carries the two extra headers.
                    return chain.proceed(chain.request().newBuilder()
                            .addHeader("Accept", "application/json")
                            .addHeader("User-Agent", "JinHuoBao-api")
                            .build());
                }
            });
            // With twenty-second limits, a download that completes after the two-second splash is
            // still saved for the next launch, even though it is not shown.
            builder.readTimeout(20, TimeUnit.SECONDS);
            builder.connectTimeout(20, TimeUnit.SECONDS);
            builder.writeTimeout(20, TimeUnit.SECONDS);
            OkHttpClient client = builder.build();

            Retrofit retrofit = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(HOST)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            ApiService request = retrofit.create(ApiService.class);
            Call<ResponseBody> call = request.getRawBody(path);
            // The call runs asynchronously; with Retrofit on Android the callbacks are delivered
            // on the main thread.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call,
                                    Response<ResponseBody> response) {
                    // An unsuccessful status drops the ad without notice, and the splash timer
                    // still leaves on time.
                    if (!response.isSuccessful()) {
                        return;
                    }
                    final InputStream inputStream = response.body()
                            .byteStream();
                    // The file name is fixed, so each download replaces the previously cached ad.
                    imagePath = AppUtils.getAdDir(WelcomeActivity.this) + "ad.png";
                    adFile = new File(imagePath);
                    if (adFile.exists()) {
                        adFile.delete();
                    }
                    // The body is streamed to disk on its own thread, so the copy does not block
                    // the callback thread.
                    new Thread() {
                        @Override
                        public void run() {
                            OutputStream outputStream = null;
                            try {
                                outputStream = new FileOutputStream(adFile);
                                byte buffer[] = new byte[2 * 1024];
                                int temp = inputStream.read(buffer, 0, buffer.length);
                                // read returns -1 at the end of the stream, and each chunk of up
                                // to 2048 bytes is written as soon as it is read.
                                while (temp > -1) {
                                    outputStream.write(buffer, 0, temp);
                                    temp = inputStream.read(buffer, 0,
                                            buffer.length);
                                }
                                outputStream.close();
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                // a broken download is not shown
                                AppUtils.discardDownload(adFile, outputStream, inputStream);
                                return;
                            }
                            // Posted only after both streams have closed without error, so
                            // showDownloadedAd decodes only a finished file.
                            sendMessage(101);
                        }
                    }.start();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure only shows a toast; the splash timer still opens the next
                    // screen.
                    showShortToast("网络连接失败");
                }
            });
        }
    }

    /*
     * 发送消息
     */
    private void sendMessage(int what) {
        // 101 marks a finished download and is the only code WelcomeHandler acts on.
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    /**
     * 加载广告
     */
    public void showDownloadedAd() {
        // The path is saved before the display check, so a later launch with the same title can
        // use the cached file even when this ad was not shown.
        AppPrefs.setAdImage(this, imagePath);
        // The ad is shown only while the splash task has not started yet: cancelling it fails
        // after that, so a download that finishes after 2 seconds is saved but not displayed.
        if (splashTask.cancel()) {
            splashTimer.cancel();
            Bitmap bm = BitmapFactory.decodeFile(imagePath);
            floatingImage.setImageBitmap(bm);
            adTimer.schedule(skipTask, 3000);
            skipLayout.setVisibility(View.VISIBLE);
            skipTimer.start();
        }
    }

    /**
     * 跳转页面
     */
    private void jumpToNext() {
        // The checks run in order: no token goes to login, then any missing company, city or
        // county value goes to county selection, and otherwise the main tabs open.
        if (TextUtils.isEmpty(AppConfig.authToken)) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (TextUtils.isEmpty(AppConfig.companyId)
                || TextUtils.isEmpty(AppConfig.cityId)
                || TextUtils.isEmpty(AppConfig.countyId)
                || TextUtils.isEmpty(AppConfig.countyName)) {
            startActivity(new Intent(this, ChooseCountyOnlyActivity.class));
        } else {
            startActivity(new Intent(this, TabMainActivity.class));
        }
        // Finishing removes the splash from the back stack, so pressing back on the next screen
        // does not return here.
        finish();
    }

    /**
     * Static and holding the activity only weakly, so a queued message does not keep a closed
     * activity alive; if the activity has been collected, the message is dropped.
     */
    static class WelcomeHandler extends Handler {

        private WeakReference<WelcomeActivity> activityRef;

        public WelcomeHandler(WelcomeActivity activity) {
            activityRef = new WeakReference<WelcomeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            WelcomeActivity activity;
            switch (msg.what) {
                case 101:
                    activity = activityRef.get();
                    if (activity != null) activity.showDownloadedAd();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 跳过广告计时器
     */
    class SkipCountDownTimer extends CountDownTimer {

        public SkipCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Hides the skip control when the countdown runs to its end.
            skipLayout.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates the seconds: 2600 ms left shows "2S 跳过".
            skipText.setText(millisUntilFinished / 1000 + "S 跳过");
        }
    }

    @Override
    public void onClick(View v) {
        // The base class's click handling runs first.
        super.onClick(v);
        if (v.getId() == R.id.ly_skip) {
            // 跳过广告: the timers that would leave later are stopped first
            adTimer.cancel();
            skipTimer.cancel();
            jumpToNext();
        }
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    protected void onDestroy() {
        // Drops any pending 101 message so that showDownloadedAd cannot run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        // the timers that would open the next screen stop with the splash
        splashTask.cancel();
        adTimer.cancel();
        skipTimer.cancel();
        super.onDestroy();
    }
}
