/*
 * Supplies the base web activity with a web view made by the helper, the URL stored by preload,
 * and a transparent layout. It answers two page calls: getAdModalInfo returns the data string
 * passed to go, and closeAdModal finishes the activity.
 */
package com.welranex.nques.common.web;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.gyf.immersionbar.ImmersionBar;
import com.welranex.core.jsbridge.BridgeHandler;
import com.welranex.core.jsbridge.CallBackFunction;
import com.welranex.nques.common.R;
import com.welranex.nques.common.web.h5protocol.Down;
import com.welranex.widget.layout.ViewController;

/**
 * Shows the ad modal on a transparent page, using the shared web view from WelranexAdHelper and the
 * URL it stored in preload.
 */
public class WelranexH5TransparentWebActivity extends WelranexH5WebActivity {
    private String data;

    @Override
    public WelranexH5Web generateWelranexH5Web () {
        // Each launch creates a new web view through the helper, which keeps it as its current
        // one.
        return WelranexAdHelper.getInstance().getWelranexH5Web(this);
    }

    @Override
    public String getUrl () {
        return WelranexAdHelper.getInstance().getUrl();
    }

    @Override
    public ViewGroup getWebContainer () {
        return findView(R.id.container);
    }

    @Override
    public ViewController getViewController () {
        // This page has no view controller, so the base activity gets null.
        return null;
    }

    @Override
    public int getLayoutId () {
        return R.layout.common_activity_h5_transprant_web;
    }

    @Override
    public void init () {
        ImmersionBar.with(this).transparentBar().init();
        // attachActivity needs the web view created in generateWelranexH5Web, so that method must
        // run before init.
        WelranexAdHelper.getInstance().attachActivity(getLifecycle());

        data = getIntent().getStringExtra("data");

        mWelranexH5Web.registerHandler(Down.getAdModalInfo.name(), new BridgeHandler() {
            @Override
            public void handler (String data, CallBackFunction function) {
                // The handler's own data parameter shadows the field, hence the qualified
                // reference. The page gets the string passed to go.
                function.onCallBack(WelranexH5TransparentWebActivity.this.data);
            }
        });

        mWelranexH5Web.registerHandler(Down.closeAdModal.name(), new BridgeHandler() {
            @Override
            public void handler (String data, CallBackFunction function) {
                finish();
            }
        });
    }

    @Override
    public void bindView () {

    }

    @Override
    public void setListener () {

    }

    @Override
    protected void onLoadH5Success () {

    }

    @Override
    protected void onLoadH5Failure () {

    }

    @Override
    protected void onStartLoadH5 () {

    }

    @Override
    public void finish () {
        super.finish();
        findView(R.id.container).setVisibility(View.GONE);
    }

    public static void go (Context context, String data) {
        // With null data, nothing is started.
        if (data == null) return;

        Intent intent = new Intent(context, WelranexH5TransparentWebActivity.class);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }
}
