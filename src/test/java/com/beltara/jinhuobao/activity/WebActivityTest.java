/*
 * Checks the web screen: the page it loads, the login cookie it sets, the title it copies from the
 * page, the script bridge's calls, how its WebViewClient routes links by scheme, and that a
 * cut-off package download is not installed. fromPage runs each bridge call on a separate thread
 * and joins it, so any work the bridge hands to the main thread is then awaited just as for a
 * page's own call.
 */
package com.beltara.jinhuobao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import backend.Store;
import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.data.AppUtils;
import com.beltara.jinhuobao.view.MainTabView;
import com.beltara.jinhuobao.view.NewVersionDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class WebActivityTest extends HomeScreenTest {

    /** Calls the page bridge as a page's script does: on a thread of its own, not the main one. */
    private static void fromPage(Runnable call) throws InterruptedException {
        Thread script = new Thread(call);
        script.start();
        // join returns once the call itself has run; effects it posts to the main thread still
        // need the waits that follow.
        script.join();
    }

    @Test
    public void pageLoadsWithTheUsersCookieAndItsBridgeWorks() throws Exception {
        Store.User user = signIn();
        openHome();
        MainTabView tabFloor = floor(MainTabView.class);
        // The last tab of the floor links to the web page.
        tabFloor.getChildAt(tabFloor.getChildCount() - 1).performClick();
        // The screen is built from the intent the tap started, so it gets the same url extra.
        WebActivity web = Robolectric.buildActivity(WebActivity.class, opened(WebActivity.class)).setup().get();
        WebView view = (WebView) web.findViewById(R.id.web);
        String url = server.baseUrl() + "mall/lottery";
        assertEquals(url, shadowOf(view).getLastLoadedUrl());

        // The cookie the page is asked for with names the user to the stand-in.
        String cookie = CookieManager.getInstance().getCookie(server.baseUrl());
        assertTrue(cookie.contains("remember_token=" + user.token));
        // The page is fetched over plain HTTP with that cookie; a greeting naming the phone shows
        // the token was accepted.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        page.setRequestProperty("Cookie", cookie);
        try (InputStream in = page.getInputStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("您好，" + user.phone));
        }
        // The chrome client is called by hand as a loaded page would call it, and the title bar
        // must follow.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "幸运抽奖");
        assertEquals("幸运抽奖", ((TextView) web.findViewById(R.id.txt_title)).getText().toString());

        WebActivity.JsBridge bridge = (WebActivity.JsBridge) shadowOf(view).getJavascriptInterface("Android");
        fromPage(() -> bridge.toTakeWeixinShare("幸运抽奖", "进货宝", url, "", ""));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未安装微信应用无法分享，请安装微信后重试", ShadowToast.getTextOfLatestToast());
        // Raising the server's latest version makes the check find an update, so the new version
        // dialog opens.
        server.store.latestVersion = "9.9.9";
        fromPage(bridge::checkVersion);
        await(() -> ShadowDialog.getLatestDialog() instanceof NewVersionDialog);
        fromPage(() -> bridge.backToHome("JHB0001"));
        assertEquals("JHB0001", opened(EvaluationActivity.class).getStringExtra("orderCode"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void linksGoToTheWebViewTheBankOrOtherApps() throws Exception {
        signIn();
        android.content.Intent intent = new android.content.Intent().putExtra("url", "mall/share");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView view = (WebView) web.findViewById(R.id.web);
        // The client is called directly with each url; its return value says whether the screen
        // handled the link itself.
        WebViewClient client = shadowOf(view).getWebViewClient();

        // Ordinary links: the bank's keyboard hook leaves them to the WebView.
        assertFalse(client.shouldOverrideUrlLoading(view, server.baseUrl() + "mall/lottery"));
        // The bank's own scheme is loaded over http.
        assertTrue(client.shouldOverrideUrlLoading(view, "cmb://pay.example/keyboard"));
        assertEquals("http://pay.example/keyboard", shadowOf(view).getLastLoadedUrl());
        // Other schemes go to the app that takes them.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:4008001234"));
        assertEquals(Uri.parse("tel:4008001234"), shadowOf(web).getNextStartedActivity().getData());
        // An app link opens as from a browser: to whichever app takes it, never a set screen.
        assertTrue(client.shouldOverrideUrlLoading(view, "intent://pay.example/order#Intent;scheme=weixin;package=com.tencent.mm;end"));
        Intent app = shadowOf(web).getNextStartedActivity();
        assertEquals(Uri.parse("weixin://pay.example/order"), app.getData());
        assertEquals("com.tencent.mm", app.getPackage());
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));
        // With no component and no selector, the intent can only resolve like a browser link,
        // never to a named screen.
        assertNull(app.getComponent());
        assertNull(app.getSelector());
    }

    @Test
    public void aCutOffPackageIsNotInstalled() throws Exception {
        signIn();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", "mall/share")).setup().get();
        AboutUsActivityTest.dropDownload(web, "apkUrl");
        // The cut-off download must start no install screen and leave no package file.
        assertNull(shadowOf(web).getNextStartedActivity());
        assertFalse(new File(AppUtils.getApkDir(), "jinhuobao.apk").exists());
    }
}
