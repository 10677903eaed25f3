/*
 * Tracks one page load at a time through a single error flag. onPageStarted clears it and puts the
 * bridge into queueing, the two error callbacks set it, and onPageFinished injects the bridge and
 * sends its queue before telling the listener the outcome. The flag is cleared only at the start
 * of a load, so an error from any point of that load still counts when the page finishes.
 */
package com.welranex.core.jsbridge;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * BridgeWebView 的 WebViewClient：页面开始加载时让 bridge 排队消息，加载完成后注入 bridge 并报告加载结果。
 * A page counts as failed when its main frame had a network error or an HTTP error status.
 */
public class BridgeWebViewClient extends WebViewClient {

    public interface OnLoadResultListener {
        void onLoadSuccess();

        void onLoadError();
    }

    private final BridgeWebView mBridgeWebView;
    private OnLoadResultListener mOnLoadResultListener;
    private boolean mLoadError;

    public BridgeWebViewClient(BridgeWebView bridgeWebView) {
        mBridgeWebView = bridgeWebView;
    }

    public void setOnLoadResultListener(OnLoadResultListener onLoadResultListener) {
        mOnLoadResultListener = onLoadResultListener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Clearing here keeps a failure of the previous page from being reported for this one.
        mLoadError = false;
        mBridgeWebView.onPageStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs before the listener, so calls the listener makes are sent straight to the page
        // rather than queued.
        mBridgeWebView.onPageFinished();
        if (mOnLoadResultListener != null) {
            if (mLoadError) {
                mOnLoadResultListener.onLoadError();
            } else {
                mOnLoadResultListener.onLoadSuccess();
            }
        }
    }

    /**
     * Main-frame load errors; on newer systems WebViewClient forwards them here as well.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        mLoadError = true;
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        // Failed subresources such as images or scripts leave the page counted as loaded.
        if (request.isForMainFrame()) {
            mLoadError = true;
        }
    }
}
