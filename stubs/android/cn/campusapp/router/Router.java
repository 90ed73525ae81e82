// Stand-in for the campusapp activity router (not served by any registry): it parses
// "scheme://host/seg?k=v", finds the host in the table the app registers, and builds a route
// whose intent carries the path values under the registered keys and the query values.
package cn.campusapp.router;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import cn.campusapp.router.route.ActivityRoute;
import cn.campusapp.router.route.IRoute;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Router {
    private static Context context;
    private static final Map<String, Class<? extends Activity>> activities = new LinkedHashMap<>();
    private static final Map<String, String[]> pathKeys = new LinkedHashMap<>();

    public static void initActivityRouter(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /** Registers a pattern such as "JHBActivity://order_detail/:orderId" for an activity. */
    public static void addRoute(String pattern, Class<? extends Activity> activity) {
        Uri uri = Uri.parse(pattern);
        List<String> segments = uri.getPathSegments();
        String[] keys = new String[segments.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = segments.get(i).replaceFirst("^:", "");
        }
        activities.put(uri.getHost(), activity);
        pathKeys.put(uri.getHost(), keys);
    }

    /** The route for a url; one whose host has no activity opens nothing. */
    public static IRoute getRoute(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        Class<? extends Activity> target = activities.get(host);
        ActivityRoute route = new ActivityRoute(context, target, url);
        if (target == null) {
            Log.w("Router", "no activity for " + url);
            return route;
        }
        String[] keys = pathKeys.get(host);
        List<String> values = uri.getPathSegments();
        for (int i = 0; i < keys.length && i < values.size(); i++) {
            route.withParams(keys[i], values.get(i));
        }
        for (String name : uri.getQueryParameterNames()) {
            route.withParams(name, uri.getQueryParameter(name));
        }
        return route;
    }
}
