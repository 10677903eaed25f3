package com.welranex.nques.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebViewClient;
import com.welranex.core.context.CoreActivity;
import com.welranex.core.context.CoreWebView;
import com.welranex.core.http.token.TokenL3Cache;
import com.welranex.core.log.SLog;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.R;
import com.welranex.widget.titlebar.TitleBar;

/**
 * Shows a web page in an AgentWeb container, with the URL and optional title taken from Intent
 * extras set by the two go helpers. After each page finishes loading it calls the page's getToken
 * JavaScript function with the cached token. Back presses move through web history before closing,
 * and pause, resume and destroy are forwarded to AgentWeb.
 */
public class WebActivity extends CoreActivity {

    protected AgentWeb mAgentWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        String goUrl = getIntent().getStringExtra("url");
        String title = StringUtils.standardPrint(getIntent().getStringExtra("title"));
        TitleBar.init(this, R.id.title_bar, title, new TitleBar.OnBackClickListener() {
            @Override
            public void onBack() {
                // The title bar back button goes back in web history first and only finishes when
                // there is no page to return to.
                if (!mAgentWeb.back()) {
                    finish();
                }
            }
        });

        FrameLayout container = findViewById(R.id.container);
        SLog.d("go url =>" + goUrl);
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setMainFrameErrorView(new View(this))
                .setWebView(new CoreWebView(this))
                .setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // mAgentWeb is assigned only after the builder chain returns, so the null
                        // check covers a finish callback that arrives before that.
                        if (mAgentWeb != null) {
                            // Runs after every page load, so each page navigated to receives the
                            // token again.
                            mAgentWeb.getJsAccessEntrace().quickCallJs("getToken", TokenL3Cache.getToken());
                        }
                    }
                })
                .createAgentWeb()
                .ready()
                .go(goUrl);

    }

    public static void go(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void go(Context context, String url, String title) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key only when web history could go back; otherwise the default
        // handling closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mAgentWeb.back()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAgentWeb.getWebLifeCycle().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAgentWeb.getWebLifeCycle().onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web cache is cleared on every destroy, so the next open loads pages fresh.
        mAgentWeb.clearWebCache();
        mAgentWeb.destroy();
    }
}
