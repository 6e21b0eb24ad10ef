/*
 * Declares an empty public interface with no methods or constants.
 */
package com.lorleza.wifiair.utils;

public interface SD {
}
