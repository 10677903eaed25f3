/*
 * A FrameLayout that holds one content child from XML and, on request, lays a full-width loading,
 * error, empty or hide panel over it. The four panels are inflated once in the constructor and
 * reused. Every state call first runs removeOtherViews, which strips every child except the
 * content child, then adds the chosen panel on top. show() only does the removal, leaving the
 * content child in view. The error and empty variants also set the panel's text, icon and refresh
 * button, and those settings persist on the reused panel across later calls.
 */
package com.welranex.widget.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranex.widget.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 演示 <br/>
 * 一个关于加载抽象页面的简单实现
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class ViewController extends FrameLayout implements Controller {

    // Color resource used as the loading panel's default background. load(false) restores it after
    // load(true) has cleared it.
    final private static int DEFAULT_LOAD_VIEW_BACKGROUND_COLOR = R.color.common_default_window_bg_color;
    // mRootView is the content child found after inflation, or null. The other four are the
    // reusable state panels.
    private View mRootView, mCommonLoadView, mCommonErrorView, mCommonHideView, mCommonEmptyView;
    // Loading panel height in pixels. Zero or negative, which is the initial value, means match
    // the container's height.
    private int mLoadViewHeight;

    public ViewController(Context context) {
        this(context, null);
    }

    public ViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflated with a null parent, so the layout params of each panel's XML root are not kept;
        // addView supplies the width and height each time.
        mCommonLoadView = LayoutInflater.from(context).inflate(R.layout.ui_component_layout_view_controller_load, null, false);
        mCommonErrorView = LayoutInflater.from(context).inflate(R.layout.ui_component_layout_view_controller_error, null, false);
        mCommonHideView = LayoutInflater.from(context).inflate(R.layout.ui_component_layout_view_controller_hide, null, false);
        mCommonEmptyView = LayoutInflater.from(context).inflate(R.layout.ui_component_layout_view_controller_empty, null, false);

        // 默认使用白色背景，遮住下面的根视图
        ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
        mCommonLoadView.setBackground(colorDrawable);
        mCommonErrorView.setBackground(colorDrawable);
        mCommonHideView.setBackground(colorDrawable);
        mCommonEmptyView.setBackground(colorDrawable);

        // For the loading panel only, this replaces the white drawable set just above with the
        // default color resource.
        mCommonLoadView.setBackgroundResource(DEFAULT_LOAD_VIEW_BACKGROUND_COLOR);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only one XML child is allowed; it becomes the content child that removeOtherViews keeps.
        // With no child, mRootView is null and every child counts as removable.
        if (getChildCount() > 1) {
            throw new RuntimeException("Controller only can support one child view!");
        } else if (getChildCount() == 1) {
            mRootView = getChildAt(0);
        } else {
            mRootView = null;
        }
    }

    /**
     * cover root view with the hide view, also remove other view
     */
    @Override
    public void hide() {
        removeOtherViews();
        // Each state call detaches its panel before adding it, because addView throws
        // IllegalStateException for a view that already has a parent.
        if (mCommonHideView.getParent() != null) {
            removeView(mCommonHideView);
        }

        // Added last, so it draws above the content child.
        addView(mCommonHideView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * visible root view, also remove other view
     */
    @Override
    public void show() {
        // Removing every panel is all that is needed; the content child stays and shows again.
        removeOtherViews();
    }

    @Override
    public void load() {
        removeOtherViews();
        if (mCommonLoadView.getParent() != null) {
            removeView(mCommonLoadView);
        }

        // Height falls back to MATCH_PARENT until setLoadViewHeight gives a positive value. For
        // example, 0 fills the container and 300 gives a panel 300 px tall.
        addView(mCommonLoadView, LayoutParams.MATCH_PARENT, mLoadViewHeight <= 0 ? LayoutParams.MATCH_PARENT : mLoadViewHeight);
    }

    @Override
    public void load(boolean transparent) {
        removeOtherViews();
        if (mCommonLoadView.getParent() != null) {
            removeView(mCommonLoadView);
        }
        if (transparent) {
            // Resource 0 clears the background so the content child shows through. The cleared
            // state also lasts for later load() calls until load(false) or
            // setLoadViewBackgroundColor sets a background again.
            mCommonLoadView.setBackgroundResource(0);
        } else {
            mCommonLoadView.setBackgroundResource(DEFAULT_LOAD_VIEW_BACKGROUND_COLOR);
        }
        addView(mCommonLoadView, LayoutParams.MATCH_PARENT, mLoadViewHeight <= 0 ? LayoutParams.MATCH_PARENT : mLoadViewHeight);
    }

    @Override
    public void error() {
        removeOtherViews();
        if (mCommonErrorView.getParent() != null) {
            removeView(mCommonErrorView);
        }

        addView(mCommonErrorView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * offset the content of the views other than root view
     */
    public void setInnerViewOffsetY(int offsetY) {
        // Shifts the children inside each attached panel, not the panels themselves. The
        // translation stays on the reused panel's children when the panel is added again later.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            // The content child is skipped; children that are not ViewGroups are left alone too.
            if (view != mRootView) {
                // 将内部视图 全部向下偏移 一定的距离
                if (view instanceof ViewGroup) {
                    ViewGroup viewGroup = ((ViewGroup) view);
                    int count = viewGroup.getChildCount();
                    for (int j = 0; j < count; j++) {
                        viewGroup.getChildAt(j).setTranslationY(offsetY);
                    }
                }
            }
        }
    }

    /**
     * 对错误进行细分 - 服务器错误 <br/>
     * 直接设置信息 并显示
     */
    public void serverError() {
        // Same attach step as error(), then the panel is customized. The refresh button hidden
        // here stays hidden for a later plain error() call, since error() does not touch it.
        removeOtherViews();
        if (mCommonErrorView.getParent() != null) {
            removeView(mCommonErrorView);
        }
        addView(mCommonErrorView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // 隐藏刷新按钮
        TextView refreshButton = mCommonErrorView.findViewById(R.id.btn_error_refresh);
        refreshButton.setVisibility(GONE);

        TextView errorText = mCommonErrorView.findViewById(R.id.tv_error_text);
        errorText.setText(getContext().getString(R.string.server_error));
        errorText.setVisibility(VISIBLE);
    }

    /**
     * 对错误进行细分 - 服务器错误
     */
    public void serverError(final OnRefreshListener listener) {
        removeOtherViews();
        if (mCommonErrorView.getParent() != null) {
            removeView(mCommonErrorView);
        }
        addView(mCommonErrorView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // 显示
        TextView refreshButton = mCommonErrorView.findViewById(R.id.btn_error_refresh);
        refreshButton.setVisibility(VISIBLE);
        // Each call replaces the previous click listener on the reused button.
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.refresh();
            }
        });
        refreshButton.setText(getContext().getString(R.string.refresh));

        TextView errorText = mCommonErrorView.findViewById(R.id.tv_error_text);
        errorText.setText(getContext().getString(R.string.server_error));
        errorText.setVisibility(VISIBLE);
    }

    /**
     * 对错误进行细分 - 网络中断
     */
    public void networkError(final OnRefreshListener listener) {
        removeOtherViews();
        if (mCommonErrorView.getParent() != null) {
            removeView(mCommonErrorView);
        }
        addView(mCommonErrorView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // 显示
        TextView refreshButton = mCommonErrorView.findViewById(R.id.btn_error_refresh);
        refreshButton.setVisibility(VISIBLE);
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is accepted here: the button still shows, but a tap does
                // nothing.
                if (listener != null) {
                    listener.refresh();
                }
            }
        });
        refreshButton.setText(getContext().getString(R.string.refresh));

        TextView errorText = mCommonErrorView.findViewById(R.id.tv_error_text);
        errorText.setText(getContext().getString(R.string.no_net));
        errorText.setVisibility(VISIBLE);
    }

    // Changes the icon on the reused error panel whether or not it is attached, so the icon also
    // shows on later error calls.
    public void setErrorIcon(int res) {
        if (mCommonErrorView == null) {
            return;
        }
        ImageView icon = mCommonErrorView.findViewById(R.id.iv_error_icon);
        icon.setImageResource(res);
    }

    public void setErrorText(String text) {
        // Null or empty text is ignored, and the previous message stays.
        if (mCommonErrorView == null || TextUtils.isEmpty(text)) {
            return;
        }
        TextView errorText = mCommonErrorView.findViewById(R.id.tv_error_text);
        errorText.setText(text);
    }

    public void showEmpty() {
        removeOtherViews();
        if (mCommonEmptyView.getParent() != null) {
            removeView(mCommonEmptyView);
        }

        addView(mCommonEmptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    // The showEmpty overloads share the same attach step and then apply only the parts they are
    // given; anything not given keeps its last value.
    public void showEmpty(String text) {
        removeOtherViews();
        if (mCommonEmptyView.getParent() != null) {
            removeView(mCommonEmptyView);
        }

        addView(mCommonEmptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setEmptyText(text);
    }

    public void showEmpty(int res) {
        removeOtherViews();
        if (mCommonEmptyView.getParent() != null) {
            removeView(mCommonEmptyView);
        }

        addView(mCommonEmptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setEmptyIcon(res);
    }

    public void showEmpty(int res, String text) {
        removeOtherViews();
        if (mCommonEmptyView.getParent() != null) {
            removeView(mCommonEmptyView);
        }

        addView(mCommonEmptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setEmptyIcon(res);
        setEmptyText(text);
    }

    // Null or empty text is ignored, and the earlier message stays.
    public void setEmptyText(String text) {
        if (mCommonEmptyView == null || TextUtils.isEmpty(text)) {
            return;
        }
        TextView tv = mCommonEmptyView.findViewById(R.id.message);
        tv.setText(text);
    }

    public void setEmptyIcon(int res) {
        if (mCommonEmptyView == null) {
            return;
        }
        ImageView icon = mCommonEmptyView.findViewById(R.id.iv_empty_icon);
        icon.setImageResource(res);
    }

    // Removes every child except mRootView, so exactly one panel can be shown at a time.
    private void removeOtherViews() {
        int count = getChildCount();
        if (count == 0) {
            return;
        }

        // Children are copied first because removeView shifts indices, and removing inside an
        // index loop would skip views.
        List<View> others = new ArrayList<>();
        for (int i = 0; i < count; ++i) {
            others.add(getChildAt(i));
        }

        for (View other : others) {
            // When mRootView is null, every child is removed.
            if (other != mRootView && other != null) {
                removeView(other);
            }
        }
    }

    // Takes effect on the next load call; a loading panel already attached keeps its height.
    public void setLoadViewHeight(int height) {
        mLoadViewHeight = height;
    }

    // Applies immediately and stays until load(boolean) sets the background again.
    public void setLoadViewBackgroundColor(int resourceId) {
        mCommonLoadView.setBackgroundResource(resourceId);
    }

    // Callback run by the refresh button in serverError(listener) and networkError(listener).
    public interface OnRefreshListener {
        void refresh();
    }

}
