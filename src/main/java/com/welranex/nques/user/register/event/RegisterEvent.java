/*
 * Empty marker posted on EventBus when next is tapped on the register page.
 */
package com.welranex.nques.user.register.event;

/**
 * 注册事件
 */
public class RegisterEvent {
    public RegisterEvent() {

    }
}
