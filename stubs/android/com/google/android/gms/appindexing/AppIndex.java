// Stand-in for Google app indexing (not served by Maven Central; there is no index here): it
// keeps the actions that are under way while a connected client reports them.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

public class AppIndex {
    public static final Api API = new Api("AppIndex.API");
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static class AppIndexApi {
        public final List<Action> running = new ArrayList<>();

        /**
         * start and end return nothing here, whereas Google's AppIndexApi returns a PendingResult
         * holding the call's Status.
         */
        public void start(GoogleApiClient client, Action action) {
            if (client.isConnected()) {
                running.add(action);
            }
        }

        public void end(GoogleApiClient client, Action action) {
            for (int i = 0; i < running.size(); i++) {
                Action a = running.get(i);
                if (a.type.equals(action.type) && a.object.name.equals(action.object.name)) {
                    running.remove(i);
                    return;
                }
            }
        }
    }
}
