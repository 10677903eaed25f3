/*
 * Routed screen that shows a titled page and puts a FollowerUserFragment into its fragment
 * container when its views are bound.
 */
package com.welranex.nques.user.follow.follower;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.common.architecture.base.BaseSSActivity;
import com.welranex.nques.user.R;

@Route(path = Router.USER_FOLLOWER_PATH)
public class UserFollowerActivity extends BaseSSActivity {
    @Override
    public int getLayoutId() {
        return R.layout.user_follower_activity_layout;
    }

    @Override
    public String getTitleName() {
        return getString(R.string.title_my_follower);
    }

    @Override
    public void bindView() {
        // Using replace rather than add means calling bindView again swaps the fragment instead of
        // stacking a second list.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_container, new FollowerUserFragment()).commit();
    }


    @Override
    public void setListener() {

    }
}
