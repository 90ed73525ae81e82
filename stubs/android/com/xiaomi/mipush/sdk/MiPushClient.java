// Stand-in for the Xiaomi push SDK (not served by any registry): there is no push service
// here, so the alias is only kept and logged.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {
    private static String alias;

    public static void setAlias(Context context, String newAlias, String category) {
        alias = newAlias;
        Log.i("MiPushClient", "alias " + newAlias);
    }
}
