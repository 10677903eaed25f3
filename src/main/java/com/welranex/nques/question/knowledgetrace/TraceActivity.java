/*
 * Hosts the knowledge-map web page inside the shared H5 web activity, using a plain frame layout
 * for the web view and view controller. The title bar's assist button flips a local flag and sends
 * it to the page through the JS bridge as "changeNavBar". The page address is built from the root
 * URL plus the id and title taken from the launching intent.
 */
package com.welranex.nques.question.knowledgetrace;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welranex.nques.common.route.Router;
import android.net.Uri;
import android.view.ViewGroup;

import com.welranex.core.jsbridge.CallBackFunction;
import com.welranex.nques.common.web.WelranexH5WebActivity;
import com.welranex.nques.question.R;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.titlebar.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = Router.TRACE_PATH)
public class TraceActivity extends WelranexH5WebActivity {

    private String mId;
    private String mTitle;

    /**
     * Whether the page should show its nav bar; starting at false means the first assist tap sends
     * true.
     */
    private boolean state = false;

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
    public void init() {
        TitleBar.init(
                this,
                R.id.title_bar,
                getString(R.string.knowledge_mapping_title),
                R.drawable.nq_switch_trace_map_mode_icon,
                new TitleBar.OnAssistClickListener() {
                    @Override
                    public void onAssist() {
                        try {
                            // Flipped before the payload is built, so taps alternate
                            // {"show":true}, {"show":false}, and so on; the page's reply is
                            // ignored.
                            state = !state;
                            JSONObject object = new JSONObject();
                            object.put("show", state);
                            mWelranexH5Web.callHandler("changeNavBar", object.toString(), new CallBackFunction() {
                                @Override
                                public void onCallBack(String data) {

                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

        // getUrl reads these two fields, so they stay null until this runs; a missing extra also
        // leaves them null.
        mId = getIntent().getStringExtra("id");
        mTitle = getIntent().getStringExtra("title");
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
    public void bindView() {

    }

    @Override
    public String getUrl() {
        // Both values are URL-encoded before they are appended. A missing extra appears as the text "null".
        return getRootUrl() + "/knowledgemap?id=" + Uri.encode(mId) + "&title=" + Uri.encode(mTitle);
    }
}
