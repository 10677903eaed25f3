/*
 * MVP base activity that builds its screen in the same order as BaseSSActivity: layout, then title
 * bar, then bindView, then setListener. It creates no HTTP model and passes no title name. As a
 * BaseView, it receives its presenter through bindPresenter, which stores the presenter as T in
 * mPresenter. It keeps its own lazily created progress dialog. onDestroy hides the dialog, runs
 * the framework teardown and then unbinds the presenter.
 */
package com.welranex.nques.common.architecture.base.mvp;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.hjq.toast.ToastUtils;
import com.welranex.core.context.CoreActivity;
import com.welranex.widget.dialog.ProgressDialog;
import com.welranex.widget.titlebar.TitleBar;

/**
 * 如何使用 mvp 模式：
 * <p>
 * 假设你的 activity 是 VideoActivity 那么你需要建立以下的类
 * Presenter                VideoPresenter
 * -    contact             -   VideoContact.java
 * <p>
 * 其中 VideoContact 类里面放 Presenter 和 View 接口
 * 你的 VideoActivity 需要 extend  AbstractSSSActivity
 * 并且在泛型中添加你所需要的 Presenter
 * 例如 AbstractSSSActivity<VideoContact.Presenter>
 */

public abstract class AbstractSSSActivity<T extends BasePresenter> extends CoreActivity implements BaseView, View.OnClickListener {

    private static final String TAG = "AbstractSSSActivity";

    /**
     * Null until bindPresenter is called, and not cleared by unbindPresenter.
     */
    public T mPresenter;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        TitleBar.init(this, getTitleBarId());
        bindView();
        setListener();
    }

    public abstract int getLayoutId();

    /**
     * The default 0 is never a valid resource id; subclasses with a title bar return its id here.
     */
    public int getTitleBarId() {
        return 0;
    }


    public abstract void bindView();

    public abstract void setListener();

    public <V extends View> V findView(int id) {
        return findViewById(id);
    }

    public void setOnClickEvent(int viewId) {
        findView(viewId).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // to do nothing
    }

    @Override
    public void showToast(String content) {
        ToastUtils.show(content);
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
        showProgressLoading(false);
    }

    /**
     * Unlike BaseSSActivity, cancelAble here also controls cancelling on outside touch. Like
     * there, it is applied only when the dialog is first created. The no-argument version passes
     * false.
     */
    public void showProgressLoading(boolean cancelAble) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(cancelAble);
            mProgressDialog.setCanceledOnTouchOutside(cancelAble);
        }
        mProgressDialog.show();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void bindPresenter(BasePresenter presenter) {

        // Because of type erasure, the cast is not checked here; a presenter of the wrong type
        // fails with ClassCastException only where mPresenter is used as T.
        this.mPresenter = (T) presenter;
    }

    @Override
    public void unbindPresenter() {
        if (mPresenter != null) {
            mPresenter.unbind();
        }
    }

    public void hideSoftInput() {
        InputMethodManager manager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        getWindow().getDecorView().clearFocus();
    }


    @Override
    protected void onDestroy() {
        if (mProgressDialog != null) {
            mProgressDialog.hide();
        }
        super.onDestroy();
        // The presenter is unbound after super.onDestroy, so it is released even if it was never
        // bound.
        unbindPresenter();
    }
}
