// Stand-in for the JiGuang JMLink SDK's JMLinkUtils (not served by any registry): the parameters of the last deep link.
package cn.jiguang.sdk;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class JMLinkUtils {
    private static final JMLinkUtils INSTANCE = new JMLinkUtils();
    private Map<String, String> mParams;

    public static JMLinkUtils getInstance() {
        return INSTANCE;
    }

    public void setUri(Uri uri) {
        if (uri == null || uri.isOpaque() || uri.getQueryParameterNames().isEmpty()) {
            mParams = null;
            return;
        }
        Map<String, String> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        mParams = params;
    }

    /** The query parameters of the link the app was opened with, or null when there was none. */
    public Map<String, String> getParams() {
        return mParams;
    }
}
