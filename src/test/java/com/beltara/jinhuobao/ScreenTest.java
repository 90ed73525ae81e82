/*
 * Shared setup for the Robolectric screen tests. Before each test it starts a BackendServer on a
 * free port, points AppConfig.baseUrl at it, and resets the static fields of AppConfig and
 * AddressFlags and the prefs field of AppUtils, so no state carries from one test to the next.
 * After each test it waits for in-flight requests before stopping the server. Tests drive the app
 * with await, which idles the main looper until a condition holds, and with settle, which waits
 * until no OkHttp call to this server is running; signIn sets up the signed-in state without going
 * through the login screen.
 */
package com.beltara.jinhuobao;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;

import backend.BackendServer;
import backend.Store;
import com.beltara.jinhuobao.activity.AddressFlags;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.data.AppPrefs;
import com.beltara.jinhuobao.data.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Base of the screen tests: a fresh backend stand-in per test, the app's shared settings and
 * flags cleared, and a way to wait for the backend's answers on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    /**
     * A new server for each test, created in startBackend and stopped in stopBackend.
     */
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the system pick a free port, so each test has its own address.
        server = BackendServer.start(0);
        // This is set before the reset loop, which skips baseUrl so that it keeps this value.
        AppConfig.baseUrl = server.baseUrl();
        for (Class<?> holder : new Class<?>[] {AppConfig.class, AddressFlags.class}) {
            for (Field field : holder.getDeclaredFields()) {
                // Static final fields cannot be set through reflection, so they are skipped.
                if (field.getName().equals("baseUrl") || java.lang.reflect.Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                if (field.getType() == String.class) {
                    // signToken, wxAppId and xiaomiChannel are set back to their own values; every
                    // other String becomes empty, not null.
                    field.set(null, field.getName().equals("signToken") || field.getName().equals("wxAppId")
                            || field.getName().equals("xiaomiChannel") ? field.get(null) : "");
                } else if (field.getType() == int.class) {
                    field.setInt(null, 0);
                } else if (field.getType() == boolean.class) {
                    field.setBoolean(null, false);
                }
            }
        }
        Field prefs = AppUtils.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        // prefs is private, hence setAccessible before it is set to null.
        prefs.set(null, null);
    }

    /** Stops the backend once the app has no request to it in flight, so no late answer or
     *  failure reaches the next test's main looper. */
    @After
    public void stopBackend() {
        try {
            // In a try so that the server is stopped even when settle fails on its ten-second
            // limit.
            settle();
        } finally {
            server.stop();
        }
    }

    /** Signs the demo user in as the login screen leaves things: token and region saved. */
    protected Store.User signIn() {
        // The user's first address must exist, because get(0) throws on an empty list; its service
        // county supplies the region ids and name.
        Store.User user = server.store.signIn(server.store.userByPhone("13800000000"));
        Store.County county = user.addresses.get(0).serviceCounty;
        AppConfig.authToken = user.token;
        AppConfig.cityId = county.city.id;
        AppConfig.companyId = county.city.companyId;
        AppConfig.countyId = county.id;
        AppConfig.countyName = county.name;
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The same values go into both AppConfig and AppPrefs, so code reading either one sees a
        // signed-in user.
        AppPrefs.setToken(context, user.token);
        AppPrefs.setCityId(context, AppConfig.cityId);
        AppPrefs.setCompanyId(context, AppConfig.companyId);
        AppPrefs.setCountyId(context, AppConfig.countyId);
        AppPrefs.setCountyName(context, AppConfig.countyName);
        JHBApplication.getInstance().isLogin = true;
        return user;
    }

    /**
     * Runs the main looper until the app has no request to this backend in flight: each call it
     * has sent has been answered and the answer handled. A screen that reads an answer by its
     * current state (a refresh or a next page, a page number) then gets no late answer after the
     * test's next step. OkHttp runs each call on a dispatcher thread that carries the call's
     * address as its name until the answer is posted to the main looper. Before it takes that name
     * the thread is already running; an idle one waits with a time limit for its next call.
     */
    protected void settle() {
        await(() -> {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // && binds tighter than ||: a thread named for a call to this server counts as
                // busy, and so does the dispatcher thread unless it is in the timed wait of an
                // idle thread.
                if (thread.getName().startsWith("OkHttp " + server.baseUrl())
                        || thread.getName().equals("OkHttp Dispatcher") && thread.getState() != Thread.State.TIMED_WAITING) {
                    return false;
                }
            }
            // Even with no thread busy, answers already posted must still be handled, so a
            // non-idle looper makes await idle once more.
            return shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /**
     * Scrolls the list to position while the backend can't be reached, waits for the failure's
     * toast, then scrolls there again with the backend back and settles.
     */
    protected void scrollOnceOffline(AdapterView<?> list, int position) {
        // With the base URL changed, the request fails, and the 网络连接失败 toast awaited below is the
        // sign that the failure was handled.
        AppConfig.baseUrl = "http://localhost:1/";
        list.setSelection(position);
        await(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
        AppConfig.baseUrl = server.baseUrl();
        // The same position is set again, now with the server reachable.
        list.setSelection(position);
        settle();
    }

    /** How many registered receivers hear the action. */
    protected static int receivers(String action) {
        // Counts receivers on the application shadow that match an intent carrying only this
        // action.
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action)).size();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void await(BooleanSupplier condition) {
        // Ten seconds of wall-clock time. The looper is idled before every check, including the
        // first, so work already queued runs before the condition is read.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop; the message names the
                // backend, but any condition that never holds ends up here.
                fail("timed out waiting for the backend's answer");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt also fails the test.
                throw new AssertionError(e);
            }
        }
    }
}
