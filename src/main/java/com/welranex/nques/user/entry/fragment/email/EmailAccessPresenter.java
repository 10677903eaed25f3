/*
 * Email variant of the access presenter: it validates the address with RegexUtils.checkEmail and
 * drives the field's error hint.
 */
package com.welranex.nques.user.entry.fragment.email;

import android.widget.EditText;

import com.welranex.core.utils.RegexUtils;
import com.welranex.nques.user.R;
import com.welranex.nques.user.entry.fragment.SubAccessPresenter;

public class EmailAccessPresenter extends SubAccessPresenter<EmailAccessContract.View> implements EmailAccessContract.Presenter {
    public EmailAccessPresenter(EmailAccessContract.View view) {
        mView = view;
    }

    @Override
    public boolean checkFormInput(EditText widget, String src) {
        String errorHint = null;
        boolean emailInvalid = false;


        // Only the email widget can fail; any other widget counts as valid and has its hint
        // hidden.
        if (widget.getId() == R.id.et_email && !isEmailValid(src)) {
            emailInvalid = true;
        }

        // 2、根据结果设置错误提示
        int id = -1;
        if(emailInvalid) {
            id = R.string.invalid_email;
            errorHint = mView.getString(id);
        }

        if (emailInvalid) {
            mView.showFormErrorHint(widget, errorHint);
        } else {
            mView.hideFormErrorHint(widget);
        }

        // Returns true when the field passes. For example, a failed regex check shows the
        // invalid_email string and returns false.
        return !emailInvalid;
    }

    @Override
    public boolean isEmailValid(String emailAddress) {
        return RegexUtils.checkEmail(emailAddress);
    }
}
