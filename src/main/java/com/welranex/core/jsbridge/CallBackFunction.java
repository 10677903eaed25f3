/*
 * Single-method callback that receives one string result.
 */
package com.welranex.core.jsbridge;

public interface CallBackFunction {
    public void onCallBack(String data);
}
