/*
 * Implementers write only onRegisterResult; the default onResult forwards to it, so the object
 * fits wherever a ResultCallback is expected.
 */
package com.lorleza.wlan.sdk.api;

/**
 * Gets the result of the SDK registration. It serves as the register task's ResultCallback.
 */
public interface RegisterCallback extends ResultCallback {

    public void onRegisterResult(ApiResult result);

    @Override
    public default void onResult(ApiResult result) {
        onRegisterResult(result);
    }
}
