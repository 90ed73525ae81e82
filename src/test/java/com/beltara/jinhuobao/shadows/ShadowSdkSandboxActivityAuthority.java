/*
 * Robolectric shadow that always answers no to the sandbox check.
 */
package com.beltara.jinhuobao.shadows;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** LocalActivityManager asks this before starting a tab's activity; no tab is a sandbox one. */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        // Returning false means no tab's intent is ever treated as a sandbox one.
        return false;
    }
}
