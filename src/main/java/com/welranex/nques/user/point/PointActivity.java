/*
 * Shows the H5 points page inside the shared H5 web activity, loading the root URL with "/points"
 * appended under a "my point" title bar. init offsets the title bar below the status bar and
 * registers a "goWebPage" bridge handler so the page can open another URL in a separate
 * WebActivity. The load lifecycle hooks, bindView and setListener add no behaviour here.
 */
package com.welranex.nques.user.point;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welranex.nques.common.route.Router;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gyf.immersionbar.ImmersionBar;
import com.welranex.core.jsbridge.BridgeHandler;
import com.welranex.core.jsbridge.CallBackFunction;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.ui.WebActivity;
import com.welranex.nques.common.web.WelranexH5WebActivity;
import com.welranex.nques.user.R;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.titlebar.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = Router.USER_POINT_PATH)
public class PointActivity extends WelranexH5WebActivity {

    @Override
    public void init() {
        TitleBar.init(PointActivity.this, R.id.title_bar, getString(R.string.my_point_title));
        Utils.setImmersionBar(this);

        View titleBar = findView(R.id.title_bar);
        // The cast assumes the title bar's parent is a FrameLayout; any other parent type would
        // throw ClassCastException here.
        FrameLayout.LayoutParams titleBarParams = (FrameLayout.LayoutParams) titleBar.getLayoutParams();
        // The top margin equals the status bar height, so the title bar is drawn just below the
        // status bar instead of under it.
        titleBarParams.setMargins(0, ImmersionBar.getStatusBarHeight(this), 0, 0);
        titleBar.setLayoutParams(titleBarParams);

        // The page sends JSON such as {"url": "..."}; if the data is malformed or has no "url"
        // key, JSONException is only logged, no page opens and the callback function is never
        // invoked.
        mWelranexH5Web.registerHandler("goWebPage", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String url = jsonObject.getString("url");
                    WebActivity.go(PointActivity.this, url, "Score Rule");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void bindView() {

    }

    @Override
    public String getUrl() {
        // The page path is appended to whatever getRootUrl returns, so the host part comes
        // entirely from the base class.
        return getRootUrl() + "/points";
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
        return R.layout.user_activity_point;
    }

    @Override
    public void setListener() {

    }

    @Override
    protected void onStartLoadH5() {

    }

    @Override
    protected void onLoadH5Failure() {

    }

    @Override
    protected void onLoadH5Success() {

    }
}
