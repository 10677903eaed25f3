/*
 * Opens another user's profile through the router and marks it as a guest's when the intent
 * carries no user id.
 */
package com.welranex.nques.user.profile.see.other;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.user.profile.see.SeeProfileActivity;

/**
 * 查看Other user profile Activity
 */
@Route(path = Router.SEE_OTHER_PROFILE_PATH)
public class SeeOtherProfileActivity extends SeeProfileActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 通过intent,如果有用户id代表登录用户,如果没有代表游客
        String userId = getIntent().getStringExtra(Router.UserRouter.INTENT_KEY_USER_ID);
        if (userId == null || userId.length() == 0) {
            isRegisterUser = false;
        }
        // The flag is set before super.onCreate, so the base setup already sees it.
        super.onCreate(savedInstanceState);
    }

}
