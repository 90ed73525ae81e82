package com.beltara.jinhuobao.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the real TabHost run in place of Robolectric's own tab shadow, which fakes the tabs. */
@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {
}
