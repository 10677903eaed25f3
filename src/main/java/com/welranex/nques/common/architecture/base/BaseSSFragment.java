/*
 * Base fragment that inflates its layout in onCreateView and runs initView and initListener in
 * onActivityCreated, then creates mModel. It turns resume, pause and onHiddenChanged into a single
 * visible or hidden signal. triggerLazyLoadEvent combines the resumed and hidden flags and
 * compares the result with the last reported state, so onVisible and onHidden never repeat.
 * lazyLoad runs on the first visible report only. The progress and keyboard helpers forward to the
 * hosting activity.
 */
package com.welranex.nques.common.architecture.base;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welranex.core.inputmethod.InputMethodUtils;
import com.welranex.nques.common.architecture.base.mvp.AbstractSSSActivity;
import com.welranex.nques.common.http.HttpModel;

public abstract class BaseSSFragment extends Fragment {

    private static final String LIFECYCLE = "LIFECYCLE";

    private View mParent;
    private boolean mIsOnResume = false;
    private boolean mIsOnHiddenChanged = false;
    private boolean mIsFirst = true;

    /**
     * -1 means nothing has been reported yet, so the first evaluation always passes the duplicate
     * check.
     */
    private int mLastVisibilityState = -1;

    protected HttpModel mModel;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(LIFECYCLE, "onAttach==>" + getClass().getSimpleName());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LIFECYCLE, "onCreate==>" + getClass().getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Log.d(LIFECYCLE, "onCreateView==>" + getClass().getSimpleName());
        // The inflated view is kept in mParent, and getView falls back to it.
        mParent = inflater.inflate(getLayoutId(), null);
        return mParent;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(LIFECYCLE, "onActivityCreated==>" + getClass().getSimpleName());

        initView();
        initListener();

        // Created after initView and initListener, so mModel is still null inside those hooks.
        mModel = new HttpModel();
    }

    public View getParentView() {
        return mParent;
    }

    /**
     * 获取数据绑定的layout ID
     */
    public abstract int getLayoutId();


    /**
     * 实例化UI控件，并设置数据
     */
    public abstract void initView();

    /**
     * Load data when the page shows for the first time.
     */
    public void lazyLoad() {

    }

    /**
     * 初始化事件，比如【setOnClick】, 【setOnClickListener】, 【addTextChangedListener】, 在这个方法内实现。
     */
    public abstract void initListener();

    @Nullable
    @Override
    public View getView() {
        // super.getView() is null before onCreateView returns and after onDestroyView; mParent is
        // never cleared, so after onDestroyView this still returns the old view.
        View view = super.getView();
        if (view == null) {
            return mParent;
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(LIFECYCLE, "onStart==>" + getClass().getSimpleName());
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(LIFECYCLE, "onResume==>" + getClass().getSimpleName());
        mIsOnResume = true;
        triggerLazyLoadEvent();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(LIFECYCLE, "onPause==>" + getClass().getSimpleName());
        mIsOnResume = false;
        triggerLazyLoadEvent();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.d(LIFECYCLE, "onHiddenChanged==>" + getClass().getSimpleName());
        // The hidden flag stores the argument; there is no super call here.
        mIsOnHiddenChanged = hidden;
        triggerLazyLoadEvent();
    }


    @Override
    public void onStop() {
        super.onStop();
        Log.d(LIFECYCLE, "onStop==>" + getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(LIFECYCLE, "onDestroyView==>" + getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(LIFECYCLE, "onDestroy==>" + getClass().getSimpleName());

    }

    public void onChangeStatusBar() {

    }

    // 0 = last reported visible, 1 = last reported hidden
    private void triggerLazyLoadEvent() {

        // Trace: on the first onResume the fragment is resumed, not hidden and the last state is
        // -1, so onVisible runs lazyLoad and mIsFirst becomes false. onHiddenChanged(true) then
        // reports onHidden and stores 1, and a later onPause returns early because 1 was already
        // reported. Until the first visible report, mIsFirst blocks any hidden report.
        if (mIsOnResume && !mIsOnHiddenChanged) {
            if (mLastVisibilityState == 0) {
                return;
            }

            onVisible();

            // This must follow onVisible, because onVisible reads mIsFirst to decide whether to
            // call lazyLoad.
            mIsFirst = false;
        } else if (!mIsFirst) {
            if (mLastVisibilityState == 1) {
                return;
            }

            onHidden();
        }
    }

    /**
     * Overrides must call super, or the duplicate check loses its state and lazyLoad is never
     * called.
     */
    @CallSuper
    public void onVisible() {
        mLastVisibilityState = 0;
        onChangeStatusBar();

        if (mIsFirst) {
            lazyLoad();
        }

    }

    @CallSuper
    public void onHidden() {
        mLastVisibilityState = 1;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(LIFECYCLE, "onDetach==>" + getClass().getSimpleName());

        // Only the hidden flag is reset; mIsFirst stays false, so a re-attached instance never
        // runs lazyLoad again.
        mIsOnHiddenChanged = false;

        if (null != mModel) {
            mModel.destroy();
        }
    }

    public void showProgressLoading() {
        // The default here is non-cancelable, while BaseSSActivity's no-argument version defaults
        // to cancelable.
        showProgressLoading(false);
    }
    public void showProgressLoading(boolean cancelAble) {
        if (getActivity() == null) {
            return;
        }
        // A host that is neither base activity type gets no dialog, and nothing happens.
        if (getActivity() instanceof BaseSSActivity) {
            ((BaseSSActivity) getActivity()).showProgressLoading(cancelAble);
        } else if (getActivity() instanceof AbstractSSSActivity) {
            ((AbstractSSSActivity) getActivity()).showProgressLoading(cancelAble);
        }
    }

    public void hideProgressLoading() {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof BaseSSActivity) {
            ((BaseSSActivity) getActivity()).dismissProgressLoading();
        } else if (getActivity() instanceof AbstractSSSActivity) {
            ((AbstractSSSActivity) getActivity()).dismissProgressLoading();
        }
    }

    public void hideSoftInput() {
        if (getActivity() == null) {
            return;
        }
        if (getActivity() instanceof BaseSSActivity) {
            ((BaseSSActivity) getActivity()).hideSoftInput();
        } else {
            // Any other host, including AbstractSSSActivity, uses the shared input method utility
            // instead.
            InputMethodUtils.closeSoftKeyboard(getActivity());
        }
    }

}
