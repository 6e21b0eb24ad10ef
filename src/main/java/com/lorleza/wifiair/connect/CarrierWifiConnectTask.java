/*
 * Reuses the private attempt's run and result handling, changing only the kind reported to
 * listeners and the request body.
 */
package com.lorleza.wifiair.connect;

import com.lorleza.wifiair.utils.CommonUtils;

/**
 * The online attempt on a carrier network, with the device id and automatic login.
 */
final class CarrierWifiConnectTask extends PrivateWifiConnectTask {

    CarrierWifiConnectTask(ConnectionFragment fragment) {
        // The uid JSON is built from fragment.context, so the fragment must already be attached.
        super(fragment, WifiScanResult.CARRIER_WIFI, CommonUtils.buildUidJson(fragment.context));
    }
}
