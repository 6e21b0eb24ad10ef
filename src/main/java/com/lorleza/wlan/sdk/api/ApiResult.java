/*
 * Code that relies on the order or ordinal of these constants breaks if they are reordered or if
 * one is inserted. Success and AlreadyLogin come first, and the constants after them are failure
 * reasons.
 */
package com.lorleza.wlan.sdk.api;

/**
 * Result of an SDK call. The failure codes keep the order of the auth screen's switch.
 */
public enum ApiResult {
    Success,
    AlreadyLogin,
    Failed,
    AccountError,
    Break,
    RegisterExpired,
    NetworkBad,
    AttachNetworkTimeout,
    RequireRegister,
    LoginTooFrequently,
    AuthenticationFailed,
    InconsistentBssid,
    ServerRefused,
    GetAccountFailed,
    CommunicateNetworkFailed,
    NoLifetime,
    PortalLoginFailed,
    PortalTimeout,
    VerificationFailed,
    TokenMismatch,
    ParametersMismatch,
    BlacklistAp,
    OfflineConditionError,
    RedirectFailed;
}
