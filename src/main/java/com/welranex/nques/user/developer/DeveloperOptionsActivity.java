/*
 * Shows a fixed title and one text view filled with Constants.print(), the running environment and
 * service addresses, with no listeners.
 */
package com.welranex.nques.user.developer;

import android.widget.TextView;

import com.welranex.core.Constants;
import com.welranex.nques.common.architecture.base.BaseSSActivity;
import com.welranex.nques.user.R;

/**
 * 开发者选项：只在 debug 包的设置页出现，显示当前运行环境和服务地址（Constants.print()）
 */
public class DeveloperOptionsActivity extends BaseSSActivity {

    @Override
    public int getLayoutId() {
        return R.layout.user_activity_developer_options;
    }

    @Override
    public String getTitleName() {
        return getString(R.string.developer_options_title);
    }

    @Override
    public void bindView() {
        TextView tvEnvironment = findView(R.id.tv_environment);
        // Filled once when the view binds; the text does not refresh while the screen stays open.
        tvEnvironment.setText(Constants.print());
    }

    @Override
    public void setListener() {

    }
}
