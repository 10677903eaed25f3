/*
 * Base activity that builds its screen in onCreate in a fixed order: it sets the layout from
 * getLayoutId, initialises the title bar, then calls the subclass hooks bindView and setListener.
 * Only after those hooks return does it create mModel and look up viewController, so both are
 * still null inside bindView and setListener. A single progress dialog is created on first show
 * and reused by later show and dismiss calls. onDestroy releases the model and hides the dialog.
 */
package com.welranex.nques.common.architecture.base;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.hjq.toast.ToastUtils;
import com.welranex.core.context.CoreActivity;
import com.welranex.nques.common.R;
import com.welranex.nques.common.http.HttpModel;
import com.welranex.widget.dialog.ProgressDialog;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.titlebar.TitleBar;

public abstract class BaseSSActivity extends CoreActivity implements View.OnClickListener {
    private static final String TAG = "BaseSSActivity";

    private ProgressDialog mProgressDialog;
    protected ViewController viewController;

    protected HttpModel mModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before TitleBar.init and bindView, because both look up views
        // inside it; BaseSSDialogActivity overrides setContentView to wrap this layout.
        setContentView(getLayoutId());
        TitleBar.init(this, getTitleBarId(), getTitleName());
        bindView();
        setListener();

        mModel = new HttpModel();
        viewController = findView(R.id.view_controller);
    }

    public int getTitleBarId() {
        return R.id.title_bar;
    }

    public String getTitleName() {
        return "";
    }
    public abstract int getLayoutId();


    public abstract void bindView();

    public abstract void setListener();

    /**
     * The result is cast to whatever type the caller assigns it to, so a mismatched type fails
     * with ClassCastException at the call site, and an id missing from the layout yields null.
     */
    public <V extends View> V findView(int id) {
        return findViewById(id);
    }

    /**
     * Routes clicks on the given view to this activity's onClick, which subclasses override to
     * dispatch by view id; the id must exist in the layout or the call throws
     * NullPointerException.
     */
    public void setOnClickEvent(int viewId) {
        findView(viewId).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // to do nothing

    }


    public void showToast(String content) {
        ToastUtils.show(content);
    }

    /**
     * The dialog is only hidden, not discarded, so the next show reuses the same instance; if it
     * was never shown, only a warning is logged.
     */
    public void dismissProgressLoading() {
        if (mProgressDialog == null) {
            Log.w("TAG", "You want to dismiss ProgressLoading, but mProgressDialog is null!");
        } else {
            mProgressDialog.hide();
        }
    }

    public void showProgressLoading() {
        showProgressLoading(true);
    }

    /**
     * cancelAble applies only when the dialog is first created. If showProgressLoading(false) runs
     * first, a later showProgressLoading(true) still shows a dialog that cannot be cancelled.
     * Touching outside never cancels it.
     */
    public void showProgressLoading(boolean cancelAble) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(cancelAble);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.show();
    }

    public void hideSoftInput() {
        InputMethodManager manager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The decor view's window token identifies this window to the input method; clearing focus
        // afterwards leaves no field holding focus.
        manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        getWindow().getDecorView().clearFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mModel is null if onCreate threw before reaching its creation, hence the check.
        if (null != mModel) {
            mModel.destroy();
        }
        if (mProgressDialog != null) {
            mProgressDialog.hide();
        }
        // you can also do some necessary releases
    }
}
