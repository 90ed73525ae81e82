package com.beltara.jinhuobao.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Lets the real TabSpec run, so each tab's intent starts its activity. */
@Implements(TabHost.TabSpec.class)
public class ShadowTabSpec {
}
