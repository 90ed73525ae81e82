package com.beltara.jinhuobao;

import android.app.Application;

/**
 * The manifest's application: the one instance that the screens and utilities reach statically.
 */
public class JHBApplication extends Application {
    private static JHBApplication instance;
    /** True while a user is signed in: set at sign-in, cleared at sign-out. */
    public boolean isLogin;

    public static JHBApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
