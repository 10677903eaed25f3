/*
 * Base activity that fixes the setup order: set the layout, set up the title bar, bind views, then
 * attach listeners. Subclasses only supply these hooks. It implements the presenter-facing view
 * contract with a toast, a progress dialog that is created lazily and reused, and a typed
 * presenter slot. The presenter is unbound in onDestroy.
 */
package com.welranex.nques.user.base;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.hjq.toast.ToastUtils;
import com.welranex.core.context.CoreActivity;
import com.welranex.nques.user.R;
import com.welranex.widget.dialog.ProgressDialog;
import com.welranex.widget.titlebar.TitleBar;

/**
 * 所有Activity的基类，我们一般是在以下3个地方需要我们去定义：
 *     1. 导入布局
 *     2. 视图绑定
 *     3. 设置监听器
 * 完成示例：
 *   public class MainActivity extends AbstractSSSActivity {
 *     @Override
 *     public int getLayoutId() {
 *         return R.layout.activity_main;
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
public abstract class AbstractSSSActivity<T extends BasePresenter> extends CoreActivity
        implements BaseView, View.OnClickListener {

    private static final String TAG = "AbstractSSSActivity";

    private ProgressDialog mProgressDialog;

    /**
     * Set through bindPresenter; it stays null until a presenter binds itself.
     */
    public T mPresenter;
    public abstract void bindView();
    public abstract int getLayoutId();
    public abstract void setListener();

    /**
     * 默认标题栏ID
     */
    private static final int DEFAULT_TITLE_BAR_ID = R.id.title_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because TitleBar.init and the subclass's bindView look
        // views up in it.
        this.setContentView(this.getLayoutId());
        TitleBar.init(this, this.getTitleBarId());
        this.bindView();
        this.setListener();
    }

    /**
     * 设置标题栏的ID，如果不是默认的ID，则需要重写此方法
     */
    public int getTitleBarId() {
        return DEFAULT_TITLE_BAR_ID;
    }

    public <V extends View> V findView(int id) {
        return this.findViewById(id);
    }

    /**
     * Routes the view's clicks to this activity's onClick, which subclasses override; an id
     * missing from the layout throws.
     */
    public void setOnClickEvent(int id) {
        this.findViewById(id).setOnClickListener(this);
    }

    @Override
    public void showToast(String message) {
        ToastUtils.show(message);
    }

    // 隐藏进度dialog
    @Override
    public void dismissProgressLoading() {
        // Calling this before any show only logs a warning.
        if (mProgressDialog == null) {
            Log.w("TAG", "You want to dismiss ProgressLoading, but mProgressDialog is null!");
        } else {
            mProgressDialog.hide();
        }
    }

    @Override
    public void showProgressLoading() {
        // Built once on first use and reused; the user can dismiss it with back or an outside
        // touch.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(true);
        }
        mProgressDialog.show();
    }

    @Override
    public void bindPresenter(BasePresenter basePresenter) {
        // The cast is unchecked, so a presenter of another type fails only where a subclass uses
        // mPresenter as its concrete type.
        this.mPresenter = (T) basePresenter;
    }

    @Override
    public void unbindPresenter() {
        if (mPresenter != null) {
            mPresenter.unbind();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 隐藏键盘
     * 当点击非输入框位置的时候触发
     */
    public void hideSoftInput() {
        // Uses the decor view's window token, so the keyboard hides whichever field has focus, and
        // clearing focus stops it from coming back.
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
        this.getWindow().getDecorView().clearFocus();
    }

    @Override
    protected void onDestroy() {
        // Hidden before teardown so the dialog is not left showing over a window that is being
        // destroyed.
        if (mProgressDialog != null) {
            mProgressDialog.hide();
        }
        super.onDestroy();
        // Tell presenter its view already detached
        this.unbindPresenter();
    }

}
