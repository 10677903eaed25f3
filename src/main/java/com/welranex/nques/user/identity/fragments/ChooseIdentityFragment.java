/*
 * Shows the identity choice page: two check boxes that act as a single choice, tappable containers
 * around them, and a Next button enabled while one box is checked. Next writes the matching
 * profile page position into the activity-scoped view model, which the activity observes to move
 * the pager.
 */
package com.welranex.nques.user.identity.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.lifecycle.ViewModelProvider;

import com.welranex.core.upload.NQuesFileUploadKits;
import com.welranex.nques.user.R;
import com.welranex.nques.user.base.AbstractSSSFragment;
import com.welranex.nques.user.base.BasePresenter;
import com.welranex.nques.user.identity.ChooseIdentityViewModel;
import com.welranex.widget.button.WelranexButton;

public class ChooseIdentityFragment extends AbstractSSSFragment<BasePresenter> {
    private WelranexButton mNextButton;
    private CheckBox mPersonalChooseCheck;
    private CheckBox mOrganizationChooseCheck;

    private ChooseIdentityViewModel mViewModel;

    public static ChooseIdentityFragment newInstance(){
        return new ChooseIdentityFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_fragment_choose_identity;
    }

    @Override
    public void bindView() {
        mNextButton = findView(R.id.tv_next);
        mPersonalChooseCheck  = findView(R.id.cb_personal);
        mOrganizationChooseCheck = findView(R.id.cb_organization);

        // Requested from the activity, so this page shares the instance the activity observes.
        mViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(ChooseIdentityViewModel.class);
    }

    @Override
    public void setListener() {
        setOnClickEvent(R.id.fl_personal_container);
        setOnClickEvent(R.id.fl_organization_container);
        setOnClickEvent(R.id.tv_next);
        mPersonalChooseCheck.setOnCheckedChangeListener(onCheckedChangeListener);
        mOrganizationChooseCheck.setOnCheckedChangeListener(onCheckedChangeListener);

    }

    @Override
    public void onClick(View v) {
        if(R.id.tv_next == v.getId()){
            mViewModel.notifyNextFragment(getNextFragment());
        }else if(R.id.fl_personal_container == v.getId()){
            // performClick toggles the box and runs onCheckedChangeListener, the same path as
            // tapping the box itself.
            mPersonalChooseCheck.performClick();
        }else if(R.id.fl_organization_container == v.getId()){
            mOrganizationChooseCheck.performClick();
        }
    }

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked){
                //刚才这个是checked
                handleSingleCheck(R.id.cb_personal == buttonView.getId() ? mOrganizationChooseCheck : mPersonalChooseCheck);
            }
            updateNextBtnStatus();
        }
    };

    private void handleSingleCheck(CompoundButton singleButton){
        singleButton.setChecked(false);
    }

    private void updateNextBtnStatus(){
        mNextButton.setEnabled(mPersonalChooseCheck.isChecked() || mOrganizationChooseCheck.isChecked());
    }

    private int getNextFragment(){
        // Returns the organization page whenever personal is unchecked. This relies on
        // updateNextBtnStatus keeping Next disabled while neither box is checked.
        return mPersonalChooseCheck.isChecked() ? ChooseIdentityViewModel.FRAGMENT_PERSONAL_PROFILE : ChooseIdentityViewModel.FRAGMENT_ORGANIZATION_PROFILE;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops any upload running on the shared uploader when this page leaves its activity.
        NQuesFileUploadKits.getInstance().cancel();
    }
}
