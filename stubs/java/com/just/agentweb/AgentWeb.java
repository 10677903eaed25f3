// Stand-in for com.just.agentweb.AgentWeb (AgentWeb, served only by JitPack): hosts the given WebView in a parent, with a progress bar and an error view.
package com.just.agentweb;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.json.JSONObject;

/**
 * A page in a WebView added to its parent: a thin progress bar on top while it loads, and the error
 * view over it when the main frame fails to load.
 */
public class AgentWeb {

    private final WebView mWebView;
    private final JsAccessEntrace mJsAccessEntrace = new JsAccessEntrace();
    private final WebLifeCycle mWebLifeCycle = new WebLifeCycle();

    private AgentWeb(WebView webView) {
        mWebView = webView;
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    /**
     * Goes one page back in the history; false when there is none.
     */
    public boolean back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return mJsAccessEntrace;
    }

    public WebLifeCycle getWebLifeCycle() {
        return mWebLifeCycle;
    }

    public void clearWebCache() {
        mWebView.clearCache(true);
    }

    public void destroy() {
        ViewGroup parent = (ViewGroup) mWebView.getParent();
        if (parent != null) {
            parent.removeView(mWebView);
        }
        mWebView.stopLoading();
        mWebView.destroy();
    }

    public class JsAccessEntrace {
        /**
         * Calls the page's global function with the given strings as arguments.
         */
        public void quickCallJs(String method, String... params) {
            StringBuilder js = new StringBuilder(method).append('(');
            for (int i = 0; params != null && i < params.length; i++) {
                js.append(i > 0 ? "," : "").append(params[i] == null ? "null" : JSONObject.quote(params[i]));
            }
            mWebView.evaluateJavascript(js.append(')').toString(), null);
        }
    }

    public class WebLifeCycle {
        public void onPause() {
            mWebView.onPause();
        }

        public void onResume() {
            mWebView.onResume();
        }
    }

    public static class Builder {
        private final Activity mActivity;
        private ViewGroup mParent;
        private ViewGroup.LayoutParams mLayoutParams;
        private boolean mIndicator;
        private View mErrorView;
        private WebView mWebView;
        private WebViewClient mWebViewClient = new WebViewClient();

        private Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams layoutParams) {
            mParent = parent;
            mLayoutParams = layoutParams;
            return this;
        }

        public Builder useDefaultIndicator() {
            mIndicator = true;
            return this;
        }

        public Builder setMainFrameErrorView(View errorView) {
            mErrorView = errorView;
            return this;
        }

        public Builder setWebView(WebView webView) {
            mWebView = webView;
            return this;
        }

        public Builder setWebViewClient(WebViewClient webViewClient) {
            mWebViewClient = webViewClient;
            return this;
        }

        /**
         * Puts the web view, the error view (hidden) and the progress bar into the parent.
         */
        public Builder createAgentWeb() {
            if (mWebView == null) {
                mWebView = new WebView(mActivity);
            }
            FrameLayout frame = new FrameLayout(mActivity);
            frame.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            if (mErrorView != null) {
                mErrorView.setVisibility(View.GONE);
                frame.addView(mErrorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
            final ProgressBar progressBar = mIndicator
                    ? new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal) : null;
            if (progressBar != null) {
                progressBar.setMax(100);
                progressBar.setVisibility(View.GONE);
                frame.addView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (3 * mActivity.getResources().getDisplayMetrics().density)));
            }
            mParent.addView(frame, mLayoutParams);

            final View errorView = mErrorView;
            final WebViewClient client = mWebViewClient;
            mWebView.setWebViewClient(new android.webkit.WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    client.onPageStarted(view, url, favicon);
                    if (errorView != null) {
                        errorView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    client.onReceivedError(view, request, error);
                    if (errorView != null && request.isForMainFrame()) {
                        errorView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    client.onPageFinished(view, url);
                }
            });
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (progressBar != null) {
                        progressBar.setProgress(newProgress);
                        progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                    }
                }
            });
            return this;
        }

        /**
         * ready() returns the same builder and does nothing here, because createAgentWeb already
         * wired everything. In AgentWeb, createAgentWeb() and ready() return a PreAgentWeb, and
         * ready() is where the instance is set up; go() calls it when it was skipped.
         */
        public Builder ready() {
            return this;
        }

        public AgentWeb go(String url) {
            if (!TextUtils.isEmpty(url)) {
                mWebView.loadUrl(url);
            }
            return new AgentWeb(mWebView);
        }
    }
}
