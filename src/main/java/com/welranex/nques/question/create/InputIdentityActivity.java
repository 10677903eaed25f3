/*
 * A dialog-style screen where the user chooses to post as themselves or anonymously, and that
 * returns the choice. The starting state comes from the IS_ANONYMITY extra written by go. Tapping
 * either row calls setAnonymity, which keeps the two checkboxes mutually exclusive and records the
 * flag, and confirm returns that flag under the same key with RESULT_OK.
 */
package com.welranex.nques.question.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welranex.nques.common.architecture.base.BaseSSDialogActivity;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.question.R;
import com.welranex.widget.checkbox.SmoothCheckBox;

public class InputIdentityActivity extends BaseSSDialogActivity {

    private SmoothCheckBox cb_anyone;
    private SmoothCheckBox cb_user;
    public static final String IS_ANONYMITY = "IS_ANONYMITY";
    private boolean isAnonymity;
    private View tv_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findView(R.id.tv_title)).setText(getString(R.string.identity_selection_title));
        // setAnonymity touches both checkboxes, so they must already be bound here. When the extra
        // is missing, the user identity is preselected.
        setAnonymity(getIntent().getBooleanExtra(IS_ANONYMITY, false));

        setUserAvatar();
        setAnonymityAvatar();
    }

    private void setUserAvatar() {
        GlideSDK.showUserHeadPortrait(this, findView(R.id.civ_user), UserL3Cache.getInstance().getPicture(), UserL3Cache.getInstance().getName());
        UserL3Cache.User cache = UserL3Cache.getInstance().getCache();

        // The display name is set only when a cached user exists; the avatar above is requested
        // either way.
        if(cache != null) {
            TextView tvName = findView(R.id.tv_user_name);
            tvName.setText(cache.getDisplayName());
        }
    }

    private void setAnonymityAvatar() {
        GlideSDK.show(this, findView(R.id.civ_anonymity), R.drawable.ui_component_anonymity_head_portrait_icon);
    }

    @Override
    public int getLayoutId() {
        return R.layout.nq_activity_input_identity;
    }

    @Override
    public void bindView() {
        tv_confirm = findView(R.id.tv_confirm);
        cb_anyone = findView(R.id.cb_anyone);
        cb_user = findView(R.id.cb_user);
    }

    @Override
    public void setListener() {
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                Intent intent = new Intent();
                intent.putExtra(IS_ANONYMITY, isAnonymity);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        ((View) cb_anyone.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAnonymity(true);
            }
        });

        ((View) cb_user.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAnonymity(false);
            }
        });
    }

    /**
     * The field, not the checkbox state, is what confirm returns, so both must be changed only
     * through this method.
     */
    public void setAnonymity(boolean anonymity) {
        cb_anyone.setChecked(anonymity);
        cb_user.setChecked(!anonymity);
        isAnonymity = anonymity;
    }


    /**
     * The current choice is passed in so the screen opens with it preselected; the result arrives
     * with the same request code.
     */
    public static void go(Activity activity,int requestCode, boolean isAnonymity) {
        Intent intent = new Intent(activity, InputIdentityActivity.class);
        intent.putExtra(IS_ANONYMITY, isAnonymity);
        activity.startActivityForResult(intent, requestCode);
    }
}
