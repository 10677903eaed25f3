/*
 * Callback that receives a field's new value as a string after the user picks it.
 */
package com.welranex.nques.user.profile.make;

/**
 * 参数变化监听
 */
public interface  OnParamsChangeListener {
    void onChange(String paramValue);
}
