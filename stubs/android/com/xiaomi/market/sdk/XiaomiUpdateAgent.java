// Stand-in for the Xiaomi market update SDK (not served by any registry): the market app that
// would offer the update isn't here, so the check is only logged.
package com.xiaomi.market.sdk;

import android.content.Context;
import android.util.Log;

public class XiaomiUpdateAgent {
    public static void update(Context context, boolean silent) {
        Log.i("XiaomiUpdateAgent", "update check left to the Xiaomi market app");
    }
}
