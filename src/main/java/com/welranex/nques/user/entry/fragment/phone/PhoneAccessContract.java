/*
 * Declares the phone-entry screen's MVP contract: the presenter validates numbers and fetches the
 * country list, and the view receives that list to display.
 */
package com.welranex.nques.user.entry.fragment.phone;

import com.welranex.nques.user.dto.response.Countrys;
import com.welranex.nques.user.entry.fragment.SubAccessContract;

public interface PhoneAccessContract {

    public interface Presenter extends SubAccessContract.Presenter {

        /**
         * 验证手机号码是否合法
         */
        boolean isPhoneValid(String phone);

        void loadCountrys();
    }

    public interface View extends SubAccessContract.View {

        void setCountrys(Countrys countrys);
    }
}
