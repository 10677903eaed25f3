/*
 * Shown when the current user's profile could not be obtained: it offers a retry link and moves on
 * through ActivityUtils.autoGo once a cached user exists. onCreate checks UserL3Cache first, so a
 * user who is already cached is forwarded at once; otherwise the error group stays visible until
 * the retry link is tapped. A retry requests the profile, saves it into UserL3Cache, reads the
 * cache back, and then either forwards the user or restores the error state. The HTTP model
 * created in onCreate is released in onDestroy.
 */
package com.welranex.nques.user.entry;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.welranex.core.model.ModelProxy;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.datamodel.http.dto.basic.user.UserDto;
import com.welranex.nques.user.R;
import com.welranex.nques.user.base.AbstractSSSActivity;
import com.welranex.nques.user.model.http.CommonResponse;
import com.welranex.nques.user.model.http.UserHttpModel;
import com.welranex.nques.user.utils.ActivityUtils;

public class ObtainUserFailureActivity extends AbstractSSSActivity {

    private TextView try_again;
    private View progressBar;
    private View group_error;
    private UserHttpModel mHttpModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A cached user is forwarded with the intent that launched this screen. The HTTP model is
        // still created afterwards, so onDestroy has one to release.
        UserL3Cache.User cache = UserL3Cache.getInstance().getCache();
        if(cache != null){
            ActivityUtils.autoGo(ObtainUserFailureActivity.this,getIntent(),cache);
        }
        mHttpModel = new UserHttpModel();
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_activity_export_login_ok;
    }

    @Override
    public void bindView() {
        group_error = findView(R.id.group_error);
        try_again = ((TextView)findView(R.id.try_again));
        progressBar = findView(R.id.progressBar);
        // Initial state: the retry link is underlined, the spinner is hidden but keeps its space
        // (INVISIBLE), and the error group is shown.
        try_again.getPaint().setUnderlineText(true);
        progressBar.setVisibility(View.INVISIBLE);
        group_error.setVisibility(View.VISIBLE);
    }

    @Override
    public void setListener() {
        setOnClickEvent(R.id.try_again);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if(id == R.id.try_again){
            getUserInformation();
        }
    }

    private void getUserInformation(){
        // Swaps the error group for the spinner while the request runs. Both callbacks bring the
        // error group back unless the user can be forwarded.
        progressBar.setVisibility(View.VISIBLE);
        group_error.setVisibility(View.GONE);
        ModelProxy.asyRequest(mHttpModel, UserHttpModel.GET_MINE_PROFILE, new CommonResponse<UserDto>(this) {
            @Override
            public void onSuccessful(UserDto data) {
                super.onSuccessful(data);
                UserL3Cache.saveUser(data);

                // Reads the user back from the cache rather than using data directly, so
                // forwarding happens only if saveUser left a cached user.
                UserL3Cache.User cache = UserL3Cache.getInstance().getCache();
                if(cache != null){
                    ActivityUtils.autoGo(ObtainUserFailureActivity.this,ObtainUserFailureActivity.this.getIntent(),cache);
                } else {
                    progressBar.setVisibility(View.INVISIBLE);
                    group_error.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.show(e.getMessage());
                progressBar.setVisibility(View.INVISIBLE);
                group_error.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mHttpModel != null){
            mHttpModel.destroy();
        }
    }
}
