/*
 * Final step of account deletion: shows confirm and cancel buttons, and on confirm sends the nonce
 * received from the verification step to the deletion endpoint. Success logs the user out through
 * ProxyApplication. Failure toasts the error message and leaves the screen as it is. Cancel
 * finishes the whole hosting activity rather than returning to the verification step.
 */
package com.welranex.nques.user.setting.cancellation;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.hjq.toast.ToastUtils;
import com.welranex.core.ProxyApplication;
import com.welranex.core.model.ModelProxy;
import com.welranex.nques.common.architecture.base.BaseSSFragment;
import com.welranex.nques.common.http.HttpModel;
import com.welranex.nques.user.R;

public class ConfirmToCancellationFragment extends BaseSSFragment {
    /**
     * Copied from the arguments in onAttach; newInstance stores it under the "nonce" key.
     */
    private String nonce;
    private HttpModel mModel;

    public static ConfirmToCancellationFragment newInstance(String nonce){
        ConfirmToCancellationFragment fragment = new ConfirmToCancellationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("nonce",nonce);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        nonce = getArguments().getString("nonce");

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here and destroyed in onDestroy, so one model serves every deletion request this
        // fragment makes.
        mModel = new HttpModel();
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_fragment_confirm_to_cancellation;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {
        getView().findViewById(R.id.view_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelToCancellation();
            }
        });
        getView().findViewById(R.id.view_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().finish();
            }
        });
    }

    private void cancelToCancellation(){
        // The progress indicator is hidden again in both the success and the error callback.
        showProgressLoading();
        mModel.cancellation_account(nonce, new ModelProxy.Response<Void>() {
            @Override
            public void onSuccessful(Void unused) {
                hideProgressLoading();
                ProxyApplication.logout();
            }

            @Override
            public void onError(Throwable e) {
                hideProgressLoading();
                ToastUtils.show(e.getMessage());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mModel.destroy();
    }
}
