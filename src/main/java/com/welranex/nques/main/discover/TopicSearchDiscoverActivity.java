/*
 * A routed web activity that loads the URL passed in the launching intent's "url" extra, using the
 * base web activity with this layout's container and view controller. init sets up a title bar
 * with an empty title, applies the immersive status bar and pushes the title bar below the status
 * bar. The load-state hooks do nothing, so loading feedback comes only from the view controller
 * the base class receives.
 */
package com.welranex.nques.main.discover;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.gyf.immersionbar.ImmersionBar;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.common.web.WelranexH5WebActivity;
import com.welranex.nques.main.R;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.titlebar.TitleBar;

@Route(path = Router.TOPIC_SEARCH_DISCOVER)
public class TopicSearchDiscoverActivity extends WelranexH5WebActivity {

    @Override
    public int getLayoutId() {
        return R.layout.main_activity_search_topic;
    }

    @Override
    public void init() {
        TitleBar.init(this, R.id.title_bar, "");
        Utils.setImmersionBar(this);
        View toolbar = findView(R.id.title_bar);
        // The cast requires the title bar's parent in this layout to be a FrameLayout.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
        // A top margin equal to the status bar height keeps the title bar from sitting under the
        // status bar in immersive mode.
        layoutParams.setMargins(0, ImmersionBar.getStatusBarHeight(this), 0, 0);
        toolbar.setLayoutParams(layoutParams);
    }

    @Override
    public void bindView() {

    }

    @Override
    public String getUrl() {
        // Returns null when the launching intent has no "url" extra.
        return getIntent().getStringExtra("url");
    }

    @Override
    public ViewGroup getWebContainer() {
        return findView(R.id.container);
    }

    @Override
    public void setListener() {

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

    @Override
    public ViewController getViewController() {
        return findView(R.id.view_controller);
    }
}
