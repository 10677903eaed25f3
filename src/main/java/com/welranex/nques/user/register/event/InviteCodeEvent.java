/*
 * Empty marker posted on EventBus when next is tapped on the invite-code page.
 */
package com.welranex.nques.user.register.event;

/**
 * 校验邀请码事件
 */
public class InviteCodeEvent {
    public InviteCodeEvent() {
    }
}
