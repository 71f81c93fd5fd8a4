/*
 * Immutable message carrying the new login state, fixed at construction.
 */
package com.thl.framework.event;

/**
 * 登录状态变化（EventBus）
 */
public class LoginEvent {

    public final boolean isLogin;

    public LoginEvent(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
