/*
 * Declares an empty final class with no fields or methods.
 */
package com.lorleza.wifiair.utils;

public final class CryptoConstants {
}
