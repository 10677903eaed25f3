package com.welranex.nques.common.web;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Method;

/**
 * The page's side of the bridge, played as the host's browser engine would: the page has loaded, the
 * page posts a message to the app, and the last message the app sent to the page.
 */
final class PageSide {
    private PageSide() {
    }

    static void loaded(WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the page's bridge script posts for callHandler(name, data, callback). */
    static void call(WebView web, String handlerName, String data, String callbackId) throws Exception {
        JSONObject message = new JSONObject().put("handlerName", handlerName).put("callbackId", callbackId);
        if (data != null) {
            message.put("data", data);
        }
        Object bridge = shadowOf(web).getJavascriptInterface("WelranexBridgeNative");
        Method post = bridge.getClass().getMethod("postMessage", String.class);
        post.setAccessible(true);
        post.invoke(bridge, message.toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the app's last script call into the page. */
    static JSONObject lastToPage(WebView web) throws Exception {
        String js = shadowOf(web).getLastEvaluatedJavascript();
        String quoted = js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'));
        return new JSONObject((String) new JSONTokener(quoted).nextValue());
    }
}
