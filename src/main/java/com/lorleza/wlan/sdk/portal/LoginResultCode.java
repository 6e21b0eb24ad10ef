/*
 * Lists the outcomes a portal can report for a login attempt, from success through account,
 * parameter, token and system errors.
 */
package com.lorleza.wlan.sdk.portal;

/**
 * A portal's answer to a login.
 */
public enum LoginResultCode {
    Success,
    Failed,
    AuthenTimeout,
    AuthenRefuse,
    AccountError,
    PasswordError,
    AccoutNotRegistered,
    ParamShortage,
    ParamIncorrect,
    InvalidIp,
    AuthenDiffer,
    TokenError,
    MobileBlacklist,
    VerificationCodeError,
    SystemFailure;
}
