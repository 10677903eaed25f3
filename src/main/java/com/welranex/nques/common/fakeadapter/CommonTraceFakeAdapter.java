/*
 * Shows a preview web page for one item as a single RecyclerView row, using one BridgeWebView
 * created in the constructor and moved into whichever holder is bound. The page URL is built from
 * the id and title; setTitle reloads it, and touching the page opens the full trace screen. The
 * host must forward resume, pause and destroy so the web view's lifecycle stays in step.
 */
package com.welranex.nques.common.fakeadapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welranex.core.Constants;
import com.welranex.core.jsbridge.BridgeWebView;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.R;
import com.welranex.nques.common.route.Router;
import com.welranex.widget.recyclerview.RecyclerViewHelper;
import com.welranex.widget.recyclerview.adapter.fakeadapter.AbsFakeAdapter;

public class CommonTraceFakeAdapter extends AbsFakeAdapter<RecyclerViewHelper.WelranexViewHolder> {

    private static final int COMMON_TRACE_ITEM_COUNT = 1;
    private Context mContext;
    private String mId;
    private int mType;
    /**
     * One instance lives as long as the adapter, so its page survives recycling of the row.
     */
    private BridgeWebView mWebView;
    private String mTitle;

    public CommonTraceFakeAdapter(Context context, String id, int type) {
        mContext = context;
        mId = id;
        mType = type;
        mWebView = new BridgeWebView(mContext);
        ViewUtils.setDynamicWebView(mWebView);
    }

    @Override
    public RecyclerViewHelper.WelranexViewHolder getViewHolder(ViewGroup parent) {
        // Each new holder triggers a fresh load of the current URL.
        mWebView.loadUrl(getUrl());
        return new RecyclerViewHelper.WelranexViewHolder(
                LayoutInflater.from(mContext).inflate(R.layout.ui_component_inc_trace_view, parent, false));
    }

    @Override
    public int getCount() {
        return COMMON_TRACE_ITEM_COUNT;
    }

    @Override
    public void bindView(final RecyclerViewHelper.WelranexViewHolder holder, int position) {
        FrameLayout flContainer = holder.findView(R.id.container);

        // A view that already has a parent cannot be added again, so it is first detached from
        // any other container. It is 120dp high.
        if (mWebView.getParent() != flContainer) {
            if (mWebView.getParent() != null) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            flContainer.addView(mWebView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewUtils.dp2px(mContext, 120.0F));
        }

        // ACTION_UP opens the trace screen with the current title. Returning false lets the web
        // view still receive the touch.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Router.QuestionRouter.goTrace(mContext, mId, mType, mTitle);
                }
                return false;
            }
        });
    }

    /**
     * Loads any URL given; a later reload or setTitle goes back to the built preview URL.
     */
    public void load(String url) {
        mWebView.loadUrl(url);
    }

    public void reload() {
        mWebView.loadUrl(getUrl());
    }

    private String getUrl() {
        // the title is user text, so it is encoded to keep the query intact
        return Constants.M_WEB_SERVER_URL + "/knowledgepreview?id=" + mId + "&title=" + Uri.encode(mTitle);
    }

    /**
     * Every title change triggers a reload, since the title is part of the URL.
     */
    public void setTitle(String title) {
        mTitle = title;
        reload();
    }

    /**
     * Resumes both the page and the web view timers; pause undoes both.
     */
    public void resume() {
        mWebView.onResume();
        mWebView.resumeTimers();
    }

    public void pause() {
        mWebView.onPause();
        mWebView.pauseTimers();
    }

    /**
     * Clears the shared web view through ViewUtils; call it when the host is torn down.
     */
    public void destroy() {
        ViewUtils.clearWebView(mWebView);
    }
}
