/*
 * Static helpers used across the app. A single SharedPreferences instance is opened lazily and
 * reused for all string settings. Package information supplies the version name, version code and
 * user agent. Directory helpers create the APK, ad and picture folders on demand. Other helpers
 * match host names, compare dotted versions, delete partial downloads and file trees, and hash to
 * SHA-1 hex. Images load through Glide with a webp query suffix. Further helpers read the server's
 * Date header on a worker thread and read the channel from manifest metadata. Notifications and
 * file URIs are built in the form each Android version requires.
 */
package com.beltara.jinhuobao.data;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.beltara.jinhuobao.JHBApplication;
import com.beltara.jinhuobao.base.AppConfig;

import io.bugtags.agent.instrumentation.HttpInstrumentation;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppUtils {
    private static final String tag = AppUtils.class.getSimpleName();
    /**
     * Created on first use and reused afterwards; only the first caller's context is used to open
     * it.
     */
    private static SharedPreferences prefs = null;
    private static com.google.gson.Gson gson = new com.google.gson.Gson();
    public static float scale = 1.0f;
    /**
     * isInternalHost accepts exactly these names or any subdomain of them.
     */
    private static String[] hosts = {"shop.example", "shop-net.example", "shop-beta.example"};

    public static synchronized void log(final String tag, String str) {
        Log.w(tag, str);
    }

    /**
     * Not synchronized itself, but both callers are synchronized on AppUtils, so the lazy creation
     * runs one thread at a time.
     */
    private static SharedPreferences getPrefs(Context context) {
        log(tag, "getSharedPref");
        if (prefs == null) {
            prefs = context.getSharedPreferences("beltara_jinhuobao", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static synchronized void putPrefString(Context context, String key, String value) {
        log(tag, "putPrefString key = " + key);
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putString(key, value);
        // commit writes to disk before returning, so a read right after sees the value.
        editor.commit();
    }

    public static synchronized String getPrefString(Context context, String key, String defValue) {
        log(tag, "getPrefString key = " + key + " defValue = " + defValue);
        return getPrefs(context).getString(key, defValue);
    }

    public static String getUserAgent() {
        String versionName = getAppVersionName();
        String device_info = Build.MODEL + "/" + Build.VERSION.RELEASE;
        // Yields "jinhuobao-api/<model>/<release>/<versionName>", e.g. model M and release 9 with
        // version 2.1 give "jinhuobao-api/M/9/2.1".
        return "jinhuobao-api/" + device_info + "/" + versionName;
    }

    public static String getAppVersionName() {
        PackageManager manager = JHBApplication.getInstance().getPackageManager();
        String packname = JHBApplication.getInstance().getPackageName();
        PackageInfo info = null;
        try {
            // Reads the app's own package info through the application instance, with no extra
            // flags.
            info = manager.getPackageInfo(packname, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionName;
    }

    public static int getAppVersionCode() {
        PackageManager manager = JHBApplication.getInstance().getPackageManager();
        String packname = JHBApplication.getInstance().getPackageName();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(packname, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionCode;
    }

    /**
     * Creates JHB and then JHB/apk under the external storage root, one level at a time, because
     * mkdir needs an existing parent. The trailing slash lets callers append a file name.
     */
    public static String getApkDir() {
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), "JHB");
        if (!dir.exists()) {
            dir.mkdir();
        }
        File cache = new File(dir, "apk");
        if (!cache.exists()) {
            cache.mkdir();
        }
        return cache.getAbsolutePath() + "/";
    }

    /**
     * Same layout as getApkDir, but under the app's internal cache directory, which the system may
     * clear.
     */
    public static String getAdDir(Context context) {
        File dir = new File(context.getCacheDir(), "JHB");
        if (!dir.exists()) {
            dir.mkdir();
        }
        File cache = new File(dir, "ad");
        if (!cache.exists()) {
            cache.mkdir();
        }
        return cache.getAbsolutePath() + "/";
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static File createImageFile(Context context) {
        File img = null;
        try {
            File storageDir = getPictureDir(context);
            // The timestamp goes down to milliseconds, so two photos taken in the same second
            // still get distinct names; only the File object is made, not the file on disk.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new Date());
            img = new File(storageDir, "IMG_" + timeStamp + ".jpg");
        } catch (Exception e) {
            log(tag, e.getMessage());
        }
        return img;
    }

    public static File getPictureDir(Context context) {
        File result = null;
        if (isExternalStorageMounted()) {
            result = new File(context.getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES), "jinhuobao");
            if (result != null) {
                // mkdirs also returns false when the folder already exists, so the exists check
                // tells that case apart from a real failure.
                if (!result.mkdirs()) {
                    if (!result.exists()) {
                        log(tag, "failed to create directory");
                        return null;
                    }
                }
            }
        } else {
            log(tag, "External storage is not mounted READ/WRITE.");
        }
        // Null when external storage is not mounted or the folder could not be made.
        return result;
    }

    public static boolean isWeixinInstalled(Context context) {
        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        // 逐一检查包名是否为微信
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isInternalHost(String host) {
        boolean result = false;
        // Lowercases with Locale.US so the match doesn't depend on the device language. For
        // example "API.Shop.Example" becomes "api.shop.example", which ends with ".shop.example"
        // and matches, while "myshop.example" does not, because a dot must come before the listed
        // name.
        String name = host.toLowerCase(Locale.US);
        for (int i = 0; i < hosts.length; i++) {
            if (name.equals(hosts[i]) || name.endsWith("." + hosts[i])) {
                result = true;
                break;
            }
        }
        return result;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // plus 0.5 gives 5.
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static <T> T jsonToObj(String jsonString, Class<T> cls)
            throws IOException {
        log(tag, "jsonToObj jsonString = " + jsonString);
        // Null input gives null; malformed JSON makes Gson throw its own unchecked exception.
        return jsonString == null ? null : gson.fromJson(jsonString, cls);
    }

    /**
     * Returns 1 if version is newer than currentVersion, -1 if older, 0 if equal, comparing segments
     * as numbers. "1.10" vs "1.9" gives 1; "1.0" vs "1.0.0" gives 0 because trailing zero segments
     * are ignored. A non-numeric segment throws NumberFormatException.
     */
    public static int compareVersions(String version, String currentVersion) {
        // Identical strings return 0 at once, without parsing any segment.
        if (!version.equals(currentVersion)) {
            final String vals1[] = version.split("\\.");
            final String vals2[] = currentVersion.split("\\.");
            int idx = Math.min(vals1.length, vals2.length);
            int diff = 0;
            for (int i = 0; i < idx; i++) {
                // Stops at the first segment that differs, and its sign decides the result: "1.10"
                // vs "1.9" gives 10 - 9 = 1.
                diff = Integer.parseInt(vals1[i]) - Integer.parseInt(vals2[i]);
                if (diff != 0) {
                    break;
                }
            }
            // With a shared prefix equal, the longer version wins only if one of its extra
            // segments is above zero.
            if (diff == 0) {
                for (int i = idx; i < vals1.length; i++) {
                    if (Integer.parseInt(vals1[i]) > 0)
                        return 1;
                }
                for (int i = idx; i < vals2.length; i++) {
                    if (Integer.parseInt(vals2[i]) > 0)
                        return -1;
                }
                return 0;
            } else {
                return diff > 0 ? 1 : -1;
            }
        } else {
            return 0;
        }
    }

    /**
     * Drops a download that broke off: closes its streams, skipping a null one, and deletes the
     * partial file.
     */
    public static void discardDownload(File file, Closeable... streams) {
        for (Closeable stream : streams) {
            // A failed close is printed and the loop moves on, so the remaining streams are still
            // closed.
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        file.delete();
    }

    /**
     * Deletes depth first: children are removed before their folder, and a folder is deleted only
     * if it ends up empty. Any exception, including a null listFiles result, is printed and the
     * rest of that branch is skipped.
     */
    public static void deleteRecursive(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File fileOrDirectory = new File(filePath);
                if (fileOrDirectory.isDirectory()) {
                    File[] files = fileOrDirectory.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        deleteRecursive(files[i].getAbsolutePath());
                    }
                }
                if (!fileOrDirectory.isDirectory()) {
                    fileOrDirectory.delete();
                } else {
                    if (fileOrDirectory.listFiles().length == 0) {
                        fileOrDirectory.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static String sha1(String str) {
        String result = null;
        MessageDigest instance;
        try {
            instance = MessageDigest.getInstance("SHA-1");
            // getBytes uses the platform default charset. The result is 40 hex characters, or null
            // if SHA-1 is unavailable.
            instance.update(str.getBytes());
            result = bytesToHex(instance.digest());
        } catch (NoSuchAlgorithmException e) {
        }
        return result;
    }

    public static String bytesToHex(byte[] md5Bytes) {
        String digestHexString = "";
        for (int i = 0; i < md5Bytes.length; i++) {
            // Masking with 0xFF turns a signed byte into 0 to 255: -1 gives "ff", and 10 gives
            // "a", which is padded to "0a" so each byte yields two characters.
            String hexDigit = Integer.toHexString(0xFF & md5Bytes[i]);
            if (hexDigit.length() == 1) {
                digestHexString += "0";
            }
            digestHexString += hexDigit;
        }
        return digestHexString;
    }

    public static void loadBitmapWebp(Context context, ImageView view, String url) {
        // The query suffix asks the image server for a webp version; asBitmap makes Glide decode a
        // still bitmap.
        Glide.with(context).load(url + "?imageView2/0/format/webp").asBitmap().into(view);
    }

    public static void loadImageWebp(Context context, ImageView view, String url) {
        Glide.with(context).load(url + "?imageView2/0/format/webp").into(view);
    }

    public static void loadDrawableWebp(Context context, ImageView view, String url) {
        // Same request as the other two loaders, shown with a cross-fade when it appears.
        Glide.with(context).load(url + "?imageView2/0/format/webp").crossFade().into(view);
    }

    /**
     * Uses the Date header from the app's server as the time reference, on a background thread.
     * getDate() returns 0 when the header is absent, so a broadcast is sent only for a real time,
     * with "time" in milliseconds. Failures are only printed.
     */
    public static void syncServerTime(final Context context, final String action) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL urlTime = new URL(AppConfig.baseUrl);
                    // The connection is passed through the Bugtags HTTP instrumentation wrapper
                    // before connecting.
                    URLConnection urlConn = HttpInstrumentation.openConnection(urlTime.openConnection());
                    urlConn.connect();
                    long serverTime = urlConn.getDate();
                    if (serverTime > 0L) {
                        Intent intent = new Intent(action);
                        intent.putExtra("time", serverTime);
                        context.sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns "" when the context is null or the package lookup fails. Bundle.getString returns
     * null when the UMENG_CHANNEL key is absent.
     */
    public static String getUmengChannel(Context context) {
        String channel = "";
        if (context == null) {
            return channel;
        }
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    channel = appInfo.metaData.getString("UMENG_CHANNEL");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }

    public static boolean hasHttpScheme(String url){
        return url.contains("http://") || url.contains("https://") || url.contains("HTTP://") || url.contains("HTTPS://");
    }

    /**
     * A blank notification for the APK download; from Android 8 on it posts to the "download"
     * channel, without which the system drops it.
     */
    public static Notification newDownloadNotification(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new Notification();
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does nothing harmful, so calling this on
        // every download is fine.
        manager.createNotificationChannel(new NotificationChannel("download", "下载", NotificationManager.IMPORTANCE_LOW));
        return new Notification.Builder(context, "download").build();
    }

    /**
     * A file of the app's as another app (installer, camera) may open it: from Android 7 on a
     * file:// address may not leave the app, so it goes through the app's FileProvider.
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        // The authority must match the FileProvider declared for this package, or getUriForFile
        // throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
