/*
 * Shows the feedback page as an H5 web view below a titled bar, leaving loading to the shared web
 * activity.
 */
package com.welranex.nques.user.feedback;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welranex.nques.common.route.Router;
import android.view.ViewGroup;

import com.welranex.nques.common.web.WelranexH5WebActivity;
import com.welranex.nques.user.R;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.titlebar.TitleBar;

@Route(path = Router.FEEDBACK_PATH)
public class FeedbackActivity extends WelranexH5WebActivity {

    @Override
    public String getUrl() {
        // The result is the root URL followed directly by /feedback.
        return getRootUrl() + "/feedback";
    }

    @Override
    public ViewGroup getWebContainer() {
        return findView(R.id.container);
    }

    @Override
    public void init() {

        TitleBar.init(FeedbackActivity.this, R.id.title_bar, getString(R.string.feedback_title));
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

    @Override
    public void setListener() {

    }

    @Override
    public void bindView() {

    }

    @Override
    public int getLayoutId() {
        // This layout provides the container and view_controller views that getWebContainer and
        // getViewController look up.
        return R.layout.common_activity_empty_frame;
    }

    @Override
    public ViewController getViewController() {
        return findView(R.id.view_controller);
    }
}
