package com.welranex.nques.user.entry.fragment.email;

import com.welranex.nques.user.entry.fragment.SubAccessContract;

/**
 * 邮箱接入模块
 */
public interface EmailAccessContract {
    /**
     * MVP的P层接口
     */
    interface Presenter extends SubAccessContract.Presenter{

        /**
         * 校验邮箱是否有效
         *
         * @param emailAccount 邮箱地址
         * @return 输入的是否是有效邮箱
         */
        boolean isEmailValid(String emailAccount);
    }


    /**
     * MVP的V层接口
     */
    interface View extends SubAccessContract.View {

    }
}
