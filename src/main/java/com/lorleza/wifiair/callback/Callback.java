package com.lorleza.wifiair.callback;

/**
 * Callback with no parameter and return value.
 */
public interface Callback {

    /**
     * For callers that need only a completion signal, with no result.
     */
    public void onDone();
}
