/*
 * Shows the see-profile layout with no views bound, no listeners set and no click handling, so the
 * screen displays the layout exactly as inflated.
 */
package com.welranex.nques.user.profile.see.fragment.profile;

import android.view.View;

import com.welranex.nques.user.R;
import com.welranex.nques.user.base.AbstractSSSFragment;

public class UnRegisterProfileFragment extends AbstractSSSFragment {

    public static UnRegisterProfileFragment newInstance() {
        return new UnRegisterProfileFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_fragment_see_profile;
    }

    @Override
    public void bindView() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setListener() {

    }
}
