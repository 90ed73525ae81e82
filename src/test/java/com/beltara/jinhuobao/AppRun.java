/*
 * Walks through the app end to end in one test and prints what each screen shows instead of
 * asserting. Control passes from the splash to the login screen to the tab host: open takes each
 * screen's next started intent and builds that activity. Between steps, await and settle drive the
 * main looper so that network answers arrive before show reads the screen. texts and collect
 * gather the visible, non-empty TextView texts in view-tree order, and both show and settle use
 * them, settle to decide that a screen has stopped changing.
 */
package com.beltara.jinhuobao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Starts the app as its users would here (README "Start the app"): the backend stand-in, then the
 * launcher WelcomeActivity under Robolectric, the demo user signing in on the login screen, and
 * the four tabs, printing each screen reached with the texts it shows. Its name matches none of
 * surefire's test patterns, so `mvn test` leaves it out; `mvn test -Dtest=AppRun` runs it.
 */
public class AppRun extends ScreenTest {

    @Test
    public void run() throws Exception {
        // The address is that of the server ScreenTest started, which AppConfig.baseUrl already
        // points at.
        System.out.println("\n== backend stand-in at " + server.baseUrl());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        show(welcome, welcome.getWindow().getDecorView());
        View skip = welcome.findViewById(R.id.ly_skip);
        // Either the skip control appears or the splash finishes by itself; in the second case
        // nothing is tapped, and the next started intent is read all the same.
        await(() -> skip.getVisibility() == View.VISIBLE || welcome.isFinishing());
        if (!welcome.isFinishing()) {
            show(welcome, welcome.getWindow().getDecorView());
            System.out.println("   tap " + ((TextView) welcome.findViewById(R.id.txt_skip)).getText());
            skip.performClick();
        }

        // getNextStartedActivity consumes the intent the splash started, and open builds that
        // screen from it.
        Activity login = open(shadowOf(welcome).getNextStartedActivity());
        show(login, login.getWindow().getDecorView());
        type(login, R.id.edt_pwd_phone, "13800000000");
        type(login, R.id.edt_pwd, "123456");
        System.out.println("   type 13800000000 / 123456 and tap 登录");
        login.findViewById(R.id.txt_pwd_login).performClick();
        // peek leaves the intent in place so the next line can still take it; the wait ends only
        // once the login answer has been handled.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);

        // The cast holds only when the demo user's login leads straight to the tab host.
        TabMainActivity main = (TabMainActivity) open(shadowOf(login).getNextStartedActivity());
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        show(main, tabs.getTabWidget());
        // activityManager is private, so it is read by reflection to reach the activity behind the
        // current tab, since the TabHost hands out only its content view.
        Field manager = TabMainActivity.class.getDeclaredField("activityManager");
        manager.setAccessible(true);
        for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
            View indicator = tabs.getTabWidget().getChildTabViewAt(i);
            System.out.println("   tap tab " + ((TextView) indicator.findViewById(R.id.tab_item_name)).getText());
            indicator.performClick();
            // Lets the tab's own requests fill its content before it is printed.
            settle(tabs.getCurrentView());
            show(((LocalActivityManager) manager.get(main)).getCurrentActivity(), tabs.getCurrentView());
        }
        // Index 2 is the third tab, whose indicator carries the cart count.
        View badge = tabs.getTabWidget().getChildTabViewAt(2).findViewById(R.id.tab_item_count);
        System.out.println("== cart badge: " + ((TextView) badge).getText() + "\n");
    }

    /** Starts the screen an intent names and lets its first answers arrive. */
    private static Activity open(Intent intent) throws Exception {
        // The class is resolved from the intent's component name, so only explicit intents work
        // here; an intent without a component fails on getComponent().getClassName().
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle(activity.getWindow().getDecorView());
        return activity;
    }

    /** Prints the screen's class and the texts it shows, the first thirty at most. */
    private static void show(Activity activity, View root) {
        StringBuilder line = new StringBuilder("== " + activity.getClass().getName() + ":");
        int n = 0;
        for (String text : texts(root)) {
            // n is tested before it is raised, so texts 1 to 30 are printed and the ellipsis
            // appears only when a 31st exists: after 30 texts n is 30, and the next iteration
            // matches 30 == 30.
            if (n++ == 30) {
                line.append(" …");
                break;
            }
            line.append(n == 1 ? " " : " | ").append(text);
        }
        System.out.println(line);
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Runs the main looper until the screen's texts stop changing for half a second (at most 8 s). */
    private static void settle(View root) {
        // Both limits are wall-clock time. Each round idles the looper for 20 ms of simulated
        // time, then sleeps 20 ms of real time so network threads can post their answers.
        long end = System.currentTimeMillis() + 8000;
        Set<String> last = texts(root);
        long stable = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - stable < 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Set<String> now = texts(root);
            // Set equality ignores order, so texts that only move do not restart the 500 ms
            // window.
            if (!now.equals(last)) {
                last = now;
                stable = System.currentTimeMillis();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends settling at once.
                return;
            }
        }
    }

    private static Set<String> texts(View root) {
        // The LinkedHashSet keeps first-seen order and drops repeats, so a label shown twice is
        // printed once.
        Set<String> texts = new LinkedHashSet<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, Set<String> texts) {
        // An invisible or gone view hides its whole subtree, since its children are never visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Trimming and collapsing whitespace keeps each text on one line and drops texts that
            // are only whitespace.
            String text = ((TextView) view).getText().toString().trim().replaceAll("\\s+", " ");
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
