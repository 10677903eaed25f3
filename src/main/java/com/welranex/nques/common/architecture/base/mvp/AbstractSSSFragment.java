/*
 * MVP base fragment. It inflates its layout into the container, runs bindView and setListener in
 * onActivityCreated, and receives its presenter through bindPresenter as T. Its own progress
 * dialog is created from requireContext on first show and can never be cancelled by the user.
 * onDetach unbinds the presenter, hides the dialog and drops it, so the next show builds a new
 * dialog for the new context.
 */
package com.welranex.nques.common.architecture.base.mvp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.hjq.toast.ToastUtils;
import com.welranex.widget.dialog.ProgressDialog;

public abstract class AbstractSSSFragment<T extends BasePresenter> extends Fragment implements BaseView, View.OnClickListener {

    private static final String TAG = "AbstractSSSFragment";

    public T mPresenter;

    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view itself; the container
        // only supplies layout parameters.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindView();
        setListener();
    }

    public abstract int getLayoutId();

    public abstract void bindView();

    public abstract void setListener();

    @SuppressWarnings("unchecked")
    @Override
    public void bindPresenter(BasePresenter presenter) {
        this.mPresenter = (T) presenter;
    }

    @Override
    public void unbindPresenter() {
        if (mPresenter != null) {
            mPresenter.unbind();
        }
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
        if (mProgressDialog == null) {
            // requireContext throws IllegalStateException when the fragment is not attached, so
            // this must only be called while attached.
            mProgressDialog = new ProgressDialog(requireContext());
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.show();
    }

    public <V extends View> V findView(int id) {
        // getView() is null before onCreateView returns and after onDestroyView, so calling this
        // outside that window throws NullPointerException.
        return getView().findViewById(id);
    }

    public void setOnClickEvent(int viewId) {
        findView(viewId).setOnClickListener(this);
    }

    @Override
    public int getColor(int colorId) {
        // Fulfils BaseView.getColor. This overload of Resources.getColor needs API 23 and an
        // attached fragment, because getContext() is null otherwise.
        return getResources().getColor(colorId, getContext().getTheme());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        unbindPresenter();
        if (mProgressDialog != null) {
            mProgressDialog.hide();
            // Nulling the dialog stops a re-attached fragment from reusing a dialog tied to the
            // old context.
            mProgressDialog = null;
        }
    }

    public void hideSoftInput(Activity context) {
        // A null activity is ignored and nothing happens.
        if (context != null) {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(context.getWindow().getDecorView().getWindowToken(), 0);
            context.getWindow().getDecorView().clearFocus();
        }
    }
}
