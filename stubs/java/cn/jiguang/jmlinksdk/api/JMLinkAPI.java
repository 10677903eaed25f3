// Stand-in for the JiGuang JMLink SDK's JMLinkAPI (not served by any registry): takes the deep link the app was opened with.
package cn.jiguang.jmlinksdk.api;

import android.net.Uri;

import cn.jiguang.sdk.JMLinkUtils;

public class JMLinkAPI {
    private static final JMLinkAPI INSTANCE = new JMLinkAPI();

    public static JMLinkAPI getInstance() {
        return INSTANCE;
    }

    /** Hands the link's query parameters to JMLinkUtils; a null link clears them. */
    public void routerV2(Uri uri) {
        JMLinkUtils.getInstance().setUri(uri);
    }
}
