// Stand-in for China Merchants Bank's secure keyboard hook (not served by any registry): the
// bank's keyboard isn't here, so no page call is taken over and the WebView handles each one.
package cmb.pb.util;

import android.app.Activity;
import android.webkit.WebView;

public class CMBKeyboardFunc {
    public CMBKeyboardFunc(Activity activity) {
    }

    public boolean HandleUrlCall(WebView view, String url) {
        return false;
    }
}
