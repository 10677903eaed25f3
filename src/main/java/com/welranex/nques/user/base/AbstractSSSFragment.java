/*
 * Base fragment with the same layout, bind, listener and view-contract setup as the base activity.
 * It inflates the layout in onCreateView and binds views once the activity exists. It also
 * emulates visibility callbacks: onResume, onPause and onHiddenChanged update two flags and
 * re-evaluate them, so subclasses get onVisible when the fragment is both resumed and not hidden,
 * and onHidden otherwise. The presenter is unbound on detach.
 */
package com.welranex.nques.user.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.hjq.toast.ToastUtils;
import com.welranex.widget.dialog.ProgressDialog;

/**
 * 所有Fragment的基类，我们一般是在以下的3个地方需要我们去定义：
 *     1. 导入布局
 *     2. 视图绑定
 *     3. 设置监听器
 * 完成示例：
 *   public class MainFragment extends AbstractSSSFragment {
 *     @Override
 *     public int getLayoutId() {
 *         return R.layout.fragment_main;
 *     }
 *
 *     @Override
 *     public void bindView() {
 *
 *     }
 *
 *     @Override
 *     public void setListener() {
 *
 *     }
 *
 *     @Override
 *     public void onClick(View v) {
 *
 *     }
 * }
 */
public abstract class AbstractSSSFragment<T extends BasePresenter> extends Fragment
        implements BaseView, View.OnClickListener {

    private static final String TAG = "AbstractSSSFragment";

    private ProgressDialog mProgressDialog;

    public T mPresenter;

    // 以下是 Lazy load 特性的变量定义
    private boolean                                   mIsOnResume        = false;
    /**
     * Holds the last value passed to onHiddenChanged, where true means hidden.
     */
    private boolean                                   mIsOnHiddenChanged = false;
    /**
     * Stays true until the first onVisible, which keeps onHidden from firing before the fragment
     * has ever been shown.
     */
    private boolean                                   mIsFirst           = true;


    /**
     * 获取当前Fragment的layout id
     * @return layout id
     */
    public abstract int getLayoutId();

    /**
     * 绑定View和事件
     * 此方法将在 onCreateView 之后调用
     */
    public abstract void bindView();

    /**
     * 监听绑定事件处理
     */
    public abstract void setListener();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(this.getLayoutId(), container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView is set and findView works inside bindView.
        this.bindView();
        this.setListener();
    }

    @Override
    public void bindPresenter(BasePresenter basePresenter) {
        this.mPresenter = (T) basePresenter;
    }

    @Override
    public void unbindPresenter() {
        if (mPresenter != null) {
            mPresenter.unbind();
        }
    }

    @Override
    public void showToast(String message) {
        ToastUtils.show(message);
    }

    @Override
    public void dismissProgressLoading() {
        if (mProgressDialog == null) {
            Log.w("TAG", "You want to dismiss ProgressLoading, but mProgressDialog is null!");
        } else {
            mProgressDialog.hide();
        }
    }

    @Override
    public void showProgressLoading() {
        if (mProgressDialog == null) {
            // requireContext throws if the fragment is not attached, so this must be called while
            // attached.
            mProgressDialog = new ProgressDialog(this.requireContext());
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(true);
        }
        mProgressDialog.show();
    }

    // 此方法在该fragment变为可见时调用（比如在ViewPager的场景）
    public void onVisible() {
    }

    public void onHidden() {
    }

    @Override
    public void onClick(View v) {

    }

    public <V extends View> V findView(int id) {
        // Works only between onCreateView and the destruction of the view, because getView is null
        // outside that span.
        return this.getView().findViewById(id);
    }

    public void setOnClickEvent(int id) {
        this.findView(id).setOnClickListener(this);
    }

    @Override
    public int getColor(int resId) {
        // Resolves the color against the attached context's theme to satisfy BaseView.
        return this.getResources().getColor(resId, this.getContext().getTheme());
    }

    /**
     * 隐藏键盘
     * 当点击非输入框位置的时候触发
     */
    public void hideSoftInput(Activity activity) {
        // A null activity, as getActivity returns after detach, is ignored.
        if (activity != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
            activity.getWindow().getDecorView().clearFocus();
        }
    }

    // 以下是 Lazy load 特性的重定义
    @Override
    public void onResume() {
        super.onResume();
        mIsOnResume = true;
        this.triggerLazyLoadEvent();
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsOnResume = false;
        this.triggerLazyLoadEvent();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mIsOnHiddenChanged = hidden;
        this.triggerLazyLoadEvent();
    }

    private void triggerLazyLoadEvent() {
        // For example, the first onResume while not hidden calls onVisible. A later onPause or
        // onHiddenChanged(true) calls onHidden, and both calls fire onHidden if they happen in
        // turn.
        if (mIsOnResume && !mIsOnHiddenChanged) {
            this.onVisible();
            mIsFirst = false;
        } else if (!mIsFirst) {
            this.onHidden();
        }
    }

    @Override
    public void onDetach() {
        // Unbinding here lets the presenter stop calling back into a fragment that is no longer
        // attached.
        super.onDetach();
        // Tell presenter its view already detached.
        this.unbindPresenter();
    }

}
