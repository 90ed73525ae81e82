package com.beltara.jinhuobao.nav;

import android.content.Intent;

/**
 * The order value is stored but has no getter, so only name, icon and intent can be read.
 */
public class NavItem {
    private String name;
    private int iconResId;
    private int order;
    private Intent intent;

    public NavItem(String name, int iconResId, int order, Intent intent) {
        this.name = name;
        this.iconResId = iconResId;
        this.order = order;
        this.intent = intent;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public Intent getIntent() {
        return intent;
    }
}
