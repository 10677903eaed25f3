/*
 * Shows the popular-content web page inside a fragment. onActivityCreated builds a nested H5 web
 * view tied to the host activity's lifecycle, registers a "vibrateShort" bridge handler, starts
 * loading the "/popular" page and adds the view to the container that initView looked up, so the
 * container must already be set by then. A ViewController overlay starts in its loading state and
 * then switches to the content when loading succeeds, or to a network-error state whose refresh
 * action reloads the page.
 */
package com.welranex.nques.main.discover;

import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.ViewGroup;

import com.welranex.core.Constants;
import com.welranex.core.jsbridge.BridgeHandler;
import com.welranex.core.jsbridge.BridgeWebViewClient;
import com.welranex.core.jsbridge.CallBackFunction;
import com.welranex.nques.common.architecture.base.BaseSSFragment;
import com.welranex.nques.common.web.WelranexH5Web;
import com.welranex.nques.common.web.WelranexNestedH5Web;
import com.welranex.nques.main.R;
import com.welranex.widget.layout.ViewController;

/**
 * 热门
 */

public class PopularDiscoverFragment extends BaseSSFragment {

    /**
     * Created in onActivityCreated; the bridge handler and the retry action both use this same
     * instance.
     */
    private WelranexH5Web mWelranexH5Web;
    private ViewController viewController;
    private ViewGroup container;

    public PopularDiscoverFragment() {
        // Required empty public constructor
    }

    public static PopularDiscoverFragment newInstance() {
        PopularDiscoverFragment fragment = new PopularDiscoverFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.main_fragment_popular_discover;
    }

    @Override
    public void initView() {
        container = getView().findViewById(R.id.container);
    }

    @Override
    public void initListener() {

    }

    /**
     * Reads the container field, so it depends on initView having already run.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        mWelranexH5Web = new WelranexNestedH5Web(getContext());
        mWelranexH5Web.setLifecycle(requireActivity().getLifecycle());
        // Pages call "vibrateShort" through the JS bridge; the data and callback are ignored, and
        // FLAG_IGNORE_GLOBAL_SETTING requests the tap feedback even when haptics are turned off
        // system-wide.
        mWelranexH5Web.registerHandler("vibrateShort", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                //振动
                mWelranexH5Web.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
                        HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
            }
        });
        // The page address is the shared web server base URL with "/popular" appended.
        mWelranexH5Web.loadUrl(Constants.M_WEB_SERVER_URL + "/popular");
        mWelranexH5Web.setOnLoadResultListener(new BridgeWebViewClient.OnLoadResultListener() {

            // These callbacks read the viewController field when they run, not when they are
            // registered.
            @Override
            public void onLoadSuccess() {
                viewController.show();
            }

            @Override
            public void onLoadError() {
                // The error state's refresh action reloads the same web view rather than building
                // a new one.
                viewController.networkError(new ViewController.OnRefreshListener() {
                    @Override
                    public void refresh() {
                        mWelranexH5Web.reload();
                    }
                });
            }
        });
        // MATCH_PARENT in both directions makes the web view fill the container.
        container.addView(mWelranexH5Web, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        viewController = getView().findViewById(R.id.view_controller);
        // Puts the overlay into its loading state until one of the load-result callbacks changes
        // it.
        viewController.load();

    }

}
