// Stand-in for the campusapp router's activity route (not served by any registry): an intent
// for the routed activity, opened from the application or, for a result, from an activity.
package cn.campusapp.router.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

public class ActivityRoute implements IRoute {
    private final Context context;
    private final Intent intent;
    private final String url;
    private Activity resultActivity;
    private int requestCode;

    public ActivityRoute(Context context, Class<? extends Activity> target, String url) {
        this.context = context;
        this.url = url;
        this.intent = target == null ? null : new Intent(context, target);
    }

    public ActivityRoute withParams(String key, String value) {
        if (intent != null) {
            intent.putExtra(key, value);
        }
        return this;
    }

    public ActivityRoute withParams(String key, Parcelable value) {
        if (intent != null) {
            intent.putExtra(key, value);
        }
        return this;
    }

    /** open() then starts the activity from the given one, for a result with this code. */
    public ActivityRoute withOpenMethodStartForResult(Activity activity, int requestCode) {
        this.resultActivity = activity;
        this.requestCode = requestCode;
        return this;
    }

    @Override
    public void open() {
        if (intent == null) {
            Log.w("Router", "nothing to open for " + url);
        } else if (resultActivity != null) {
            resultActivity.startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
