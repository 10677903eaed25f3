/*
 * Carries the account string from LoginActivity's next button to RealLoginFragment over EventBus.
 */
package com.welranex.nques.user.login;

public class LoginEvent {

    public String account;

    public LoginEvent( String account) {
        this.account = account;
    }
}
