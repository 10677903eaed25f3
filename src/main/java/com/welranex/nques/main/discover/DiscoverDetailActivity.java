/*
 * Shows an article's web page, chosen by the "id" intent extra, and lets the user share it. The
 * title bar's share icon asks the model for a share link and then opens the system share chooser
 * with a fixed request code. When that chooser returns, onActivityResult matches the request code
 * and posts a share action for the article to the server. mId, set once in init, is shared by the
 * page URL, the share link request and the reported action.
 */
package com.welranex.nques.main.discover;

import android.content.Intent;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.hjq.toast.ToastUtils;
import com.welranex.core.Constants;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.ShareUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.common.web.WelranexH5WebActivity;
import com.welranex.nques.common.widget.MenuPopupWindow;
import com.welranex.nques.main.R;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.titlebar.TitleBar;

import java.util.HashMap;
import java.util.Map;

/**
 * desc   :  发现 --- 文章详情
 */
@Route(path = Router.ARTICLE_DISCOVER)
public class DiscoverDetailActivity extends WelranexH5WebActivity {

    /**
     * Article id read from the launching intent; it is null when the extra is absent.
     */
    private String mId;

    @Override
    public void init() {
        TitleBar.init(this, R.id.title_bar, "", R.drawable.main_discover_share_icon, new TitleBar.OnAssistClickListener() {
            @Override
            public void onAssist() {
                share();
            }
        });

        // getUrl reads mId, and concatenating a null mId puts the literal text "null" into the
        // URL.
        mId = getIntent().getStringExtra("id");
    }

    @Override
    public String getUrl() {
        // For id "42" this yields the root URL followed by "/articledetails?id=42".
        return getRootUrl() + "/articledetails?id=" + mId;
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

    /**
     * Reports the share as an action tied to this article; the null callback means success and
     * failure of the post are both ignored.
     */
    private void callShareApi() {
        mModel.post_action(new HashMap<String, Object>() {{
            put("associateId", mId);
            put("type", Constants.ACTION_SHARE_TYPE);  // 分享
            put("associateType", Constants.ASSOCIATE_ARTICLE_TYPE);
        }}, null);
    }

    private void share() {
        // 获取分享链接
        mModel.get_share_link(Utils.getShareUrl(Constants.SHARE_ARTICLE_TYPE, mId), new ModelProxy.Response<Map<String, String>>() {
            @Override
            public void onSuccessful(Map<String, String> result) {
                // If the response has no "url" entry, the text shared is null.
                String url = result.get("url");
                // The request code used here is the one onActivityResult matches, which ties the
                // chooser's return to the share report.
                ShareUtils.shareText(DiscoverDetailActivity.this, url, "Share", MenuPopupWindow.Share_Req_Code);
            }

            @Override
            public void onError(Throwable e) {
                // Failure is shown only as a toast of the exception message, and nothing is
                // retried.
                ToastUtils.show(e.getMessage());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is checked; resultCode and data are ignored, so the share is
        // reported however the chooser was closed.
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the share sheet reports the share action through callShareApi.
        if (requestCode == MenuPopupWindow.Share_Req_Code) {
            callShareApi();
        }
    }
}
