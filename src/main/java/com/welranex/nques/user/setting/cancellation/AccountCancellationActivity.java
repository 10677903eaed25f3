/*
 * Hosts the account deletion flow. On creation it shows a loading state and asks its presenter for
 * the user's profile, then places the password verification fragment in the container. After
 * verification it places the confirmation fragment there. A failed lookup swaps in a network error
 * view whose refresh repeats the lookup.
 */
package com.welranex.nques.user.setting.cancellation;

import android.os.Bundle;

import com.welranex.nques.user.R;
import com.welranex.nques.user.base.AbstractSSSActivity;
import com.welranex.nques.user.utils.ActivityUtils;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.titlebar.TitleBar;

public class AccountCancellationActivity extends AbstractSSSActivity<AccountCancellationContact.Presenter> implements AccountCancellationContact.View {
    private ViewController viewController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 绑定 Presenter
        bindPresenter(new AccountCancellationPresenter(this));
        // 设置标题栏
        TitleBar.init(this, getTitleBarId(), getString(R.string.setting_account_cancellation_title));

        // Comes after bindPresenter so mPresenter is bound, and relies on bindView having already
        // set viewController.
        getUserInfo();
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_activity_account_cancellation;
    }

    @Override
    public int getTitleBarId() {
        return R.id.title_bar;
    }

    @Override
    public void bindView() {
        viewController = findView(R.id.view_controller);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onClick(android.view.View v) {

    }

    private void getUserInfo(){
        viewController.load();
        mPresenter.getUserInfo();
    }

    @Override
    public void showError() {
        // Each refresh calls getUserInfo again, which restores the loading state before sending
        // the new request.
        viewController.networkError(new ViewController.OnRefreshListener() {
            @Override
            public void refresh() {
                getUserInfo();
            }
        });
    }

    @Override
    public void showVerifyToCancellationFragment(int type, String account) {
        viewController.show();
        // type is 0 for a phone number and 1 for an email, as chosen by
        // AccountCancellationPresenter.
        ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),R.id.container,VerifyToCancellationFragment.newInstance(type,account));
    }

    @Override
    public void showConfirmToCancellationFragment(String nonce) {
        viewController.show();
        // Called by VerifyToCancellationFragment once the password check returns a nonce; the
        // confirmation fragment goes into the same R.id.container.
        ActivityUtils.addFragmentToActivity(getSupportFragmentManager(),R.id.container,ConfirmToCancellationFragment.newInstance(nonce));
    }
}
