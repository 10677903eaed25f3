/*
 * Presenter for the phone-entry screen. It validates the phone field with a mobile-number regex
 * after PhoneInputUtils.filterSpace and reports the result to the view as an error hint. It also
 * loads the country list from the server through mUserHttpModel and hands successful results to
 * the view's setCountrys.
 */
package com.welranex.nques.user.entry.fragment.phone;

import android.widget.EditText;

import com.welranex.core.model.ModelProxy;
import com.welranex.core.utils.RegexUtils;
import com.welranex.nques.user.R;
import com.welranex.nques.user.dto.response.Countrys;
import com.welranex.nques.user.entry.fragment.SubAccessPresenter;
import com.welranex.nques.user.model.http.UserHttpModel;
import com.welranex.nques.user.utils.PhoneInputUtils;

public class PhoneAccessPresenter extends SubAccessPresenter<PhoneAccessContract.View> implements PhoneAccessContract.Presenter {

    public PhoneAccessPresenter(PhoneAccessContract.View view) {
        mView = view;
    }

    /**
     * Only the et_phone field is checked, so any other EditText passes and has its hint hidden.
     * The hint is always updated first, and the method returns true when there is no error.
     */
    @Override
    public boolean checkFormInput(EditText et, String phone) {
        String strError = null;
        boolean hasError = false;
        if (et.getId() == R.id.et_phone) {
            if (!isPhoneValid(phone)) {
                strError = mView.getString(R.string.invalid_phone_number);
                hasError = true;
            }
        }
        if (hasError) {
            mView.showFormErrorHint(et, strError);
        } else {
            mView.hideFormErrorHint(et);
        }
        return !hasError;
    }

    @Override
    public boolean isPhoneValid(String phone) {
        return RegexUtils.checkMobilePhone(PhoneInputUtils.filterSpace(phone));
    }

    @Override
    public void loadCountrys() {
        // On error only the loading indicator is dismissed, so the view keeps the list it already
        // loaded from cache or asset.
        mUserHttpModel.exec(UserHttpModel.GET_COUNTRY_CODE, null, new ModelProxy.Response<Countrys>() {
            @Override
            public void onSuccessful(Countrys response) {
                mView.dismissProgressLoading();
                mView.setCountrys(response);
            }

            @Override
            public void onError(Throwable throwable) {
                mView.dismissProgressLoading();
            }
        });
    }
}
