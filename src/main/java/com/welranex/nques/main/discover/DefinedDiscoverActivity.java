/*
 * Shows the web page at the "/topics" path under the root URL, where the user picks custom
 * interest topics, inside an empty frame layout. The base web activity supplies the web view,
 * container and view controller through the overridden getters. The title bar's confirm button
 * sends a "confirmNavBar" message to the page; the page then finishes the selection. The lifecycle
 * hooks for load start, success and failure are left empty, so loading state is handled only by
 * the base class.
 */
package com.welranex.nques.main.discover;

import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welranex.core.jsbridge.CallBackFunction;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.common.web.WelranexH5WebActivity;
import com.welranex.nques.main.R;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.titlebar.TitleBar;

/**
 * desc   :  自定义发现页 --- 选择自定义，兴趣爱好话题
 */
@Route(path = Router.DEFINED_TOPIC_DISCOVER)
public class DefinedDiscoverActivity extends WelranexH5WebActivity {

    @Override
    public void init() {
        // The assist (right-hand) title action is labelled with the confirm string, and pressing
        // it is the only native trigger for finishing the selection.
        TitleBar.init(this, R.id.title_bar, getString(R.string.user_defined_title), getString(R.string.confirm), new TitleBar.OnAssistClickListener() {
            @Override
            public void onAssist() {
                // 调用H5 选完了
                mWelranexH5Web.callHandler("confirmNavBar", null, new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                    }
                });
            }
        });
    }

    @Override
    public String getUrl() {
        return getRootUrl() + "/topics";
    }

    @Override
    public ViewGroup getWebContainer() {
        return findView(R.id.container);
    }

    @Override
    public ViewController getViewController() {
        return findView(R.id.view_controller);
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_activity_empty_frame;
    }

    @Override
    public void setListener() {

    }

    @Override
    public void bindView() {

    }

    @Override
    protected void onStartLoadH5() {

    }

    @Override
    protected void onLoadH5Success() {

    }

    @Override
    protected void onLoadH5Failure() {

    }
}
