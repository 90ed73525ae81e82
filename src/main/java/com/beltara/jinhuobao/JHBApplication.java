/*
 * Holds the process-wide application object and registers, at start, the link patterns that
 * screens open through Router. onCreate stores the instance before anything else, so getInstance
 * returns it for every later call from any screen or utility; before onCreate has run it returns
 * null. initRouter must run before any route is looked up, because a link whose pattern was never
 * added has no target activity. isLogin is public mutable state that other code writes and reads;
 * nothing in this class reads it.
 */
package com.beltara.jinhuobao;

import android.app.Application;

import com.beltara.jinhuobao.activity.CaptureActivity;
import com.beltara.jinhuobao.activity.ChooseCountyOnlyActivity;
import com.beltara.jinhuobao.activity.EvaluationActivity;
import com.beltara.jinhuobao.activity.InputActivity;
import com.beltara.jinhuobao.activity.LoginActivity;
import com.beltara.jinhuobao.activity.LogisticsActivity;
import com.beltara.jinhuobao.activity.ModifyPasswordActivity;
import com.beltara.jinhuobao.activity.MyAddressActivity;
import com.beltara.jinhuobao.activity.MyCashActivity;
import com.beltara.jinhuobao.activity.MyCouponsActivity;
import com.beltara.jinhuobao.activity.MyOrdersActivity;
import com.beltara.jinhuobao.activity.NoticeActivity;
import com.beltara.jinhuobao.activity.OrderCoupnsActivity;
import com.beltara.jinhuobao.activity.OrderDetailActivity;
import com.beltara.jinhuobao.activity.OrderSettlementActivity;
import com.beltara.jinhuobao.activity.OrderSuccessActivity;
import com.beltara.jinhuobao.activity.SearchActivity;
import com.beltara.jinhuobao.activity.SeckillActivity;
import com.beltara.jinhuobao.activity.SetSendTimeActivity;

import cn.campusapp.router.Router;

/**
 * The manifest's application: the one instance that the screens and utilities reach statically.
 */
public class JHBApplication extends Application {
    /**
     * Set once in onCreate; static so code without a Context can reach the application.
     */
    private static JHBApplication instance;
    /** True while a user is signed in: set at sign-in, cleared at sign-out. */
    public boolean isLogin;

    /**
     * Returns null when called before onCreate has run.
     */
    public static JHBApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so getInstance already works for any call made during initRouter and after
        // it.
        instance = this;
        initRouter();
    }

    /**
     * The screens the code opens by "JHBActivity://host/value" links; each path segment becomes
     * the extra that the target activity reads.
     */
    private void initRouter() {
        // Binds Router to this application before any addRoute call; every route below depends on
        // it.
        Router.initActivityRouter(this);
        // These first routes have no placeholder, so they open their screen with no path extras.
        Router.addRoute("JHBActivity://login", LoginActivity.class);
        Router.addRoute("JHBActivity://choosecountyonly", ChooseCountyOnlyActivity.class);
        Router.addRoute("JHBActivity://search", SearchActivity.class);
        Router.addRoute("JHBActivity://capture", CaptureActivity.class);
        Router.addRoute("JHBActivity://modifypwd", ModifyPasswordActivity.class);
        Router.addRoute("JHBActivity://mycash", MyCashActivity.class);
        Router.addRoute("JHBActivity://myaddress", MyAddressActivity.class);
        Router.addRoute("JHBActivity://myorders", MyOrdersActivity.class);
        Router.addRoute("JHBActivity://mycoupons", MyCouponsActivity.class);
        Router.addRoute("JHBActivity://input", InputActivity.class);
        Router.addRoute("JHBActivity://order_detail/:orderId", OrderDetailActivity.class);
        Router.addRoute("JHBActivity://notice/:sid", NoticeActivity.class);
        Router.addRoute("JHBActivity://seckill/:id", SeckillActivity.class);
        Router.addRoute("JHBActivity://logistics/:code", LogisticsActivity.class);
        Router.addRoute("JHBActivity://evaluation/:orderCode", EvaluationActivity.class);
        Router.addRoute("JHBActivity://ordersettlement/:orderId", OrderSettlementActivity.class);
        Router.addRoute("JHBActivity://ordersuccess/:orderId", OrderSuccessActivity.class);
        Router.addRoute("JHBActivity://ordercoupns/:orderId", OrderCoupnsActivity.class);
        Router.addRoute("JHBActivity://setsendtime/:orderId", SetSendTimeActivity.class);
    }
}
