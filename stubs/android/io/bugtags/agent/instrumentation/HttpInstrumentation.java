// Stand-in for the Bugtags agent's network instrumentation (not served by any registry):
// it hands the connection back unwatched.
package io.bugtags.agent.instrumentation;

import java.net.URLConnection;

public class HttpInstrumentation {
    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
