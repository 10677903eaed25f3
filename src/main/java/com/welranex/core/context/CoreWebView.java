/*
 * A WebView that applies the same settings in each of its three constructors, whether it is built
 * in code or inflated from a layout.
 */
package com.welranex.core.context;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 应用内网页的基础 WebView：打开 JavaScript 与 DOM storage，页面按屏宽排版，https 页面里的 http 资源按兼容模式加载。
 */
public class CoreWebView extends WebView {

    public CoreWebView(Context context) {
        super(context);
        initSettings();
    }

    public CoreWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public CoreWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    private void initSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport together with overview mode lays the page out at its viewport width and
        // zooms out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Compatibility mode loads some insecure resources inside a secure page, as browsers do,
        // rather than blocking all of them.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }
}
