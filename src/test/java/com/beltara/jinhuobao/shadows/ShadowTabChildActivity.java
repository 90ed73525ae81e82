/*
 * Robolectric activity shadow whose getParent also finds the parent the framework itself set.
 */
package com.beltara.jinhuobao.shadows;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's activity shadow answers getParent() only from its own setParent(); this one falls
 * back to the parent that LocalActivityManager really gave the tab's activity (TabMainActivity).
 */
@Implements(Activity.class)
public class ShadowTabChildActivity extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = super.getParent();
        // A parent from Robolectric's own setParent wins; otherwise the private mParent field is
        // read by reflection, null for activities that have none.
        return parent != null ? parent : (Activity) ReflectionHelpers.getField(activity, "mParent");
    }
}
