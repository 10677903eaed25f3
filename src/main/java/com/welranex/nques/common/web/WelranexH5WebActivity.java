package com.welranex.nques.common.web;

import android.os.Bundle;
import android.view.ViewGroup;

import com.welranex.core.jsbridge.BridgeWebViewClient;
import com.welranex.nques.common.architecture.base.BaseSSActivity;
import com.welranex.widget.layout.ViewController;

/**
 * Base of the H5 screens: puts a WelranexH5Web into the screen's web container and loads getUrl()
 * in it. The view controller (if any) shows the loading, loaded and network-error states.
 * init() runs once the web view exists and before the page is loaded, so subclasses register
 * their bridge handlers and read the extras that getUrl() needs there.
 */
public abstract class WelranexH5WebActivity extends BaseSSActivity {

    protected WelranexH5Web mWelranexH5Web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWelranexH5Web = generateWelranexH5Web();
        final ViewController controller = getViewController();
        mWelranexH5Web.setViewController(controller);
        getWebContainer().addView(mWelranexH5Web, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        init();

        mWelranexH5Web.setOnLoadResultListener(new BridgeWebViewClient.OnLoadResultListener() {
            @Override
            public void onLoadSuccess() {
                if (controller != null) {
                    controller.show();
                }
                onLoadH5Success();
            }

            @Override
            public void onLoadError() {
                if (controller != null) {
                    controller.networkError(new ViewController.OnRefreshListener() {
                        @Override
                        public void refresh() {
                            controller.load();
                            mWelranexH5Web.reload();
                        }
                    });
                }
                onLoadH5Failure();
            }
        });
        onStartLoadH5();
        if (controller != null) {
            controller.load();
        }
        // A screen started without its address stays on the loading state.
        String url = getUrl();
        if (url != null) {
            mWelranexH5Web.loadUrl(WelranexH5Web.addVersion(url));
        }
    }

    /**
     * The web view of this screen; by default a new one that lives as long as the screen.
     */
    public WelranexH5Web generateWelranexH5Web() {
        WelranexH5Web web = new WelranexH5Web(this);
        web.setLifecycle(getLifecycle());
        return web;
    }

    /**
     * Base of the H5 pages' addresses.
     */
    public String getRootUrl() {
        return WelranexH5Web.getRootUrl();
    }

    /**
     * For full-screen pages with text input: keeps the web view above the soft keyboard.
     */
    public void resolveWebViewFullScreenAndNeedKeyboardBugs() {
        AndroidBug5497Workaround.assistActivity(this, mWelranexH5Web);
    }

    public abstract void init();

    public abstract String getUrl();

    public abstract ViewGroup getWebContainer();

    public abstract ViewController getViewController();

    protected abstract void onStartLoadH5();

    protected abstract void onLoadH5Success();

    protected abstract void onLoadH5Failure();
}
