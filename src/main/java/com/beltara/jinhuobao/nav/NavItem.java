package com.beltara.jinhuobao.nav;

import android.content.Intent;

/**
 * The order value is stored but has no getter, so only name, index and intent can be read.
 */
public class NavItem {
    private String name;
    private int index;
    private int order;
    private Intent intent;

    public NavItem(String name, int index, int order, Intent intent) {
        this.name = name;
        this.index = index;
        this.order = order;
        this.intent = intent;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public Intent getIntent() {
        return intent;
    }
}
