/*
 * Handles the outcome of SDK device registration. Every result is logged and forwarded to the
 * Wi-Fi event dispatcher first. On success it starts a Wi-Fi scan and applies the main activity's
 * SDK config. Otherwise, unless the activity is already finishing, it shows an error dialog whose
 * confirm button quits the app.
 */
package com.lorleza.wifiair.activity;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import com.lorleza.wifiair.callback.WifiEventDispatcher;
import com.lorleza.wifiair.utils.LogUtils;
import com.lorleza.wifiair.widget.InfoDialog;
import com.lorleza.wlan.sdk.api.ApiResult;
import com.lorleza.wlan.sdk.api.RegisterCallback;
import com.lorleza.wlan.sdk.config.ConfigKeys;
import com.lorleza.wlan.sdk.scan.DeviceState;
import com.lorleza.wlan.sdk.scan.SDKManager;
import com.lorleza.wukong.R;

import org.json.JSONException;
import org.json.JSONObject;

final class RegisterResultListener implements RegisterCallback {

    final MainActivity activity;

    RegisterResultListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRegisterResult(ApiResult result) {
        LogUtils.logWarn(SplashActivity.class, "register result = " + result);
        // Dispatch happens before the branch, so listeners hear every result, success or failure
        // alike.
        WifiEventDispatcher.getInstance().dispatchWlanResult(result);

        if (result == ApiResult.Success) {
            DeviceState deviceState = DeviceState.getInstance();
            // The cached WifiManager in the device state is used when present; otherwise the
            // system Wi-Fi service is fetched through the SDK context. Either way a scan is
            // started.
            if (deviceState.wifiManager == null) {
                SDKManager.getInstance();
                WifiManager wifiManager = (WifiManager) SDKManager.getContext().getSystemService(Context.WIFI_SERVICE);

                wifiManager.startScan();
            } else {
                deviceState.wifiManager.startScan();
            }
            JSONObject json = new JSONObject();
            try {
                // Hands the activity's SDK config to the SDK through the config JSON.
                json.put(ConfigKeys.SDK_CONFIG, this.activity.sdkConfig);
            } catch (JSONException e) {
                // A failed put is only printed, and the config is still applied below with
                // whatever the JSON object holds.
                e.printStackTrace();
            }
            SDKManager.getInstance();
            SDKManager.applyConfig(json);
        } else {
            String info = activity.getString(R.string.toast_info_register_error);

            // When the activity is finishing, the failure is only logged and dispatched, and no
            // dialog is shown.
            if (!activity.isFinishing()) {
                InfoDialog infoDialog = new InfoDialog(activity);

                infoDialog.show();
                // The dialog can't be cancelled, so the only way out is the confirm button, which
                // quits the app.
                infoDialog.setCancelable(false);
                infoDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);

                Button buttonConfirm = (Button) infoDialog.findViewById(R.id.button_confirm);
                ((TextView) infoDialog.findViewById(R.id.view_content)).setText(info);
                buttonConfirm.setOnClickListener(new DialogDismissListener(activity, infoDialog));
            }
        }
    }
}
