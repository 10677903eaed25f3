/*
 * Classic pull-down header that inflates its layout into itself, takes the progress view, and
 * reacts to refresh state changes. The progress start, stop and hide logic lives in the generic
 * base class it extends.
 */
package com.scwang.smart.refresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.kernel.R;

/**
 * 经典下拉头部
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class ClassicsHeader extends ClassicsHeaderAbstract<ClassicsHeader> implements RefreshHeader {

    //region constructor

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        View.inflate(context, R.layout.srl_classics_header, this);
        // mProgressView must be set here, because the base class's animator, finish and detach
        // methods use it without a null check.
        mProgressView = findViewById(R.id.srl_classics_header_progress);
    }

    //endregion

    //region implements RefreshHeader
    @Override
    public int onFinish(RefreshLayout layout, boolean success) {
        return super.onFinish(layout, success);
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        switch (newState) {
            case None:
            case PullDownToRefresh:
                // The cast assumes the view inflated under this id is a LottieAnimationView. Both
                // None and PullDownToRefresh replay its animation.
                LottieAnimationView lottieAnimationView =(LottieAnimationView)mProgressView;
                lottieAnimationView.playAnimation();
                break;
            case ReleaseToRefresh:
                mProgressView.setVisibility(View.VISIBLE);
                break;
        }
    }
    //endregion
}
