/*
 * Hosts the micro card web page in an H5 web activity. init reads the edit flag and the id from
 * the launching intent, and getUrl turns them into the page address. Opening the screen clears the
 * flag that isFirst reports, and the back key asks through a dialog before the screen closes.
 */
package com.welranex.onlinemeeting.live;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.gyf.immersionbar.ImmersionBar;
import com.welranex.core.ProxyApplication;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.common.web.WelranexH5WebActivity;
import com.welranex.onlinemeeting.R;
import com.welranex.widget.dialog.WelranexDialog;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.titlebar.TitleBar;

@Route(path = Router.MAKE_MICROCARD_PATH)
public class MakeMicroCardActivity extends WelranexH5WebActivity {
    private static final String SP_NAME = "SP_MICRO_CARD";
    private String mId;
    private boolean mIsEdit;

    /**
     * Sets only the edit flag and adds no INTENT_KEY_ID, so a launch through here builds a URL
     * without an id.
     */
    public static void go(Context context, boolean isEdit) {
        Intent intent = new Intent(context, MakeMicroCardActivity.class);
        intent.putExtra("isEdit", isEdit);
        context.startActivity(intent);
    }

    @Override
    public void bindView() {

    }

    @Override
    public void init() {
        TitleBar titleBar = TitleBar.init(this, R.id.title_bar, getString(R.string.scholar_card));
        mIsEdit = getIntent().getBooleanExtra("isEdit", false);
        mId = getIntent().getStringExtra("INTENT_KEY_ID");
        Utils.setImmersionBar(this);
        // Pads the title bar by the status bar height so its content sits below the status bar
        // once setImmersionBar has run.
        findView(R.id.title_bar).setPadding(0, ImmersionBar.getStatusBarHeight(this), 0, 0);
        // Marks the card screen as seen, so isFirst returns true only until this has run once.
        getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
        resolveWebViewFullScreenAndNeedKeyboardBugs();
        mWelranexH5Web.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // The title bar turns white once the page scrolls past 12 dp and goes back to
            // transparent near the top.
            if (scrollY > ViewUtils.dp2px(ProxyApplication.get(), 12))
                titleBar.setBackgroundColor(Color.WHITE);
            else titleBar.setBackgroundColor(Color.TRANSPARENT);
        });
    }

    @Override
    public void setListener() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.online_meeting_activity_make_micro_card;
    }

    /**
     * Builds root + /microcard with a query taken from mIsEdit and mId. Edit with id 42 gives
     * /microcard?type=edit&id=42, and edit without an id gives /microcard?type=edit. View with id
     * 42 gives /microcard?id=42, and view without an id gives just /microcard.
     */
    @Override
    public String getUrl() {
        StringBuilder url = new StringBuilder();
        url.append(getRootUrl());
        url.append("/microcard");
        if (mIsEdit) {
            url.append("?type=edit");
            if (mId != null) {
                url.append("&id=").append(mId);
            }
        } else {
            if (mId != null) {
                url.append("?id=").append(mId);
            }
        }
        return url.toString();
    }

    @Override
    public ViewGroup getWebContainer() {
        return findView(R.id.container);
    }

    @Override
    public ViewController getViewController() {
        return findView(R.id.view_controller);
    }

    @Override
    protected void onStartLoadH5() {

    }

    @Override
    protected void onLoadH5Success() {

    }

    @Override
    protected void onLoadH5Failure() {

    }

    /**
     * The confirm button keeps the user on the page, since ok does nothing, while cancel closes
     * the activity.
     */
    private void showQuitDialog() {
        WelranexDialog.Builder builder = new WelranexDialog.Builder(this);
        builder.setMessage(getString(R.string.dialog_complete_microcard));
        builder.setConfirmText(getString(R.string.keep_on));
        builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
            @Override
            public void ok() {

            }

            @Override
            public void cancel() {
                finish();
            }
        });
        builder.build().show();
    }

    /**
     * Defaults to true, so it stays true until the activity's init has stored false.
     */
    public static boolean isFirst(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean("isFirst", true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches super, so the dialog alone decides whether the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showQuitDialog();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
