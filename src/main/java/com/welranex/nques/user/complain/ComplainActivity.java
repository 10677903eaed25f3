/*
 * Opens the report page in the H5 web container. The URL is built from the intent's "type" int,
 * which defaults to 0, and its "id" string. The layout supplies the container and view controller
 * that the base activity loads into. Title bar setup is the only extra work, and the load hooks do
 * nothing.
 */
package com.welranex.nques.user.complain;

import android.net.Uri;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.common.web.WelranexH5WebActivity;
import com.welranex.nques.user.R;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.titlebar.TitleBar;

/**
 * 举报：H5 页面（根地址 + "/complain"），带上被举报内容的类型（Router.UserRouter.REPORT_TARGET_*）和 id
 */
@Route(path = Router.COMPLAIN_PATH)
public class ComplainActivity extends WelranexH5WebActivity {

    @Override
    public String getUrl() {
        // Uri.encode escapes the id so that characters such as & or = cannot break the query
        // string. Example: the id a&b is sent as a%26b.
        return getRootUrl() + "/complain?type=" + getIntent().getIntExtra("type", 0)
                + "&id=" + Uri.encode(getIntent().getStringExtra("id"));
    }

    @Override
    public ViewGroup getWebContainer() {
        return findView(R.id.container);
    }

    @Override
    public void init() {
        TitleBar.init(ComplainActivity.this, R.id.title_bar, getString(R.string.complain_title));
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
        return R.layout.common_activity_empty_frame;
    }

    @Override
    public ViewController getViewController() {
        return findView(R.id.view_controller);
    }
}
