/*
 * First step of account deletion: shows the account to be deleted and asks for its password. The
 * Next button closes the keyboard and sends the password to verify_password. The nonce in the
 * reply is handed to AccountCancellationActivity, which adds ConfirmToCancellationFragment. A
 * TextWatcher enables Next only while the password field has text; it is attached in onStart or
 * onResume and removed in onPause, so at most one is attached at a time.
 */
package com.welranex.nques.user.setting.cancellation;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.welranex.core.inputmethod.InputMethodUtils;
import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.StringUtils;
import com.welranex.nques.common.architecture.base.BaseSSFragment;
import com.welranex.nques.common.http.HttpModel;
import com.welranex.nques.user.EyeController;
import com.welranex.nques.user.R;
import com.welranex.widget.button.WelranexButton;

import java.util.Map;

public class VerifyToCancellationFragment extends BaseSSFragment {
    private int type;
    /**
     * Phone number or email shown in mTvContact, read from the arguments in onAttach.
     */
    private String account;

    private TextView mTvContact;
    private EditText mEtPassword;
    private ImageView mIvSeePassword;
    private View mLineUnderPassword;
    private TextView mTvPasswordErrorHint;
    private WelranexButton mBtnNext;
    /**
     * Non-null exactly while a watcher is attached to mEtPassword; onPause clears it so that
     * onResume knows to attach a new one.
     */
    private TextWatcher mPasswordTextWatcher;

    private EyeController mEyeController;
    private HttpModel mModel;

    public static VerifyToCancellationFragment newInstance(int type, String account){
        VerifyToCancellationFragment fragment = new VerifyToCancellationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("account", account);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        type = bundle.getInt("type");
        account = bundle.getString("account");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs initView to have filled the view fields already; account comes from the arguments
        // read in onAttach.
        mTvContact.setText(StringUtils.standardPrint(account));

        // Connects the password field to the eye icon next to it.
        mEyeController = new EyeController(mEtPassword,mIvSeePassword);
        mEyeController.init();

        mModel = new HttpModel();
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_fragment_verify_to_cancellation;
    }

    @Override
    public void initView() {
        mTvContact = getView().findViewById(R.id.tv_contact);
        mEtPassword = getView().findViewById(R.id.et_password);
        mIvSeePassword = getView().findViewById(R.id.iv_see_password);
        mLineUnderPassword = getView().findViewById(R.id.line_under_password);
        mTvPasswordErrorHint = getView().findViewById(R.id.tv_password_error_hint);
        mBtnNext = getView().findViewById(R.id.btn_next);
    }

    @Override
    public void initListener() {
        mBtnNext.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                InputMethodUtils.closeSoftKeyboard(requireActivity());
                // Sends the field's text exactly as typed.
                verifyCancellationAuth(mEtPassword.getText().toString());
            }
        });
    }

    public void verifyCancellationAuth(String password){
        // The button stays in its loading state until one of the two callbacks stops it.
        mBtnNext.startLoading();
        mModel.verify_password(password, new ModelProxy.Response<Map<String, Object>>() {
            @Override
            public void onSuccessful(Map<String, Object> map) {
                mBtnNext.stopLoading();
                // The nonce, turned into a String by standardPrint, is forwarded only while the
                // fragment is still attached to an AccountCancellationActivity. If getActivity
                // returns null, the result is dropped after the loading state ends.
                if (getActivity()!=null && getActivity() instanceof AccountCancellationActivity){
                    ((AccountCancellationActivity)getActivity()).showConfirmToCancellationFragment(StringUtils.standardPrint(map.get("nonce")));
                }
            }

            @Override
            public void onError(Throwable e) {
                mBtnNext.stopLoading();
                ToastUtils.show(e.getMessage());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs before onResume, so onResume then finds a non-null watcher and does not add
        // a second one.
        mPasswordTextWatcher = bindTextWatcher(mEtPassword);
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused the field has no watcher, so text changes made then do not toggle the
        // button.
        if (mPasswordTextWatcher != null) {
            mEtPassword.removeTextChangedListener(mPasswordTextWatcher);
            mPasswordTextWatcher = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a pause the field has no watcher, and this attaches a fresh one. On the first
        // start, onStart has already bound one, so this step is skipped.
        if (mPasswordTextWatcher == null) {
            mPasswordTextWatcher = bindTextWatcher(mEtPassword);
        }
    }

    private TextWatcher bindTextWatcher(final EditText editText) {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Enable the button only when a password has been entered.
                if (editable.length() == 0) {
                    // Looks the button up by id in the activity's view tree instead of using
                    // mBtnNext. Clearing the field disables it, and typing any character enables
                    // it again.
                    getActivity().findViewById(R.id.btn_next).setEnabled(false);
                } else {
                    getActivity().findViewById(R.id.btn_next).setEnabled(true);
                }
            }
        };
        editText.addTextChangedListener(textWatcher);
        return textWatcher;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the model created in onActivityCreated.
        mModel.destroy();
    }


}
