/*
 * Holds the three SDK callbacks as public fields and turns them into one registration call.
 * register() packs the application context, the WLAN_APPKEY meta-data value, the SDK event
 * dispatcher and a Notifier into a JSONObject, then posts it with registerCallback to SDKManager.
 * The fields are read at call time, so they must be assigned first. stopAll only stops device
 * monitoring.
 */
package com.lorleza.wifiair.callback;

import com.lorleza.wifiair.app.AppContext;
import com.lorleza.wifiair.utils.CommonUtils;
import com.lorleza.wlan.sdk.api.ApConnectionCallback;
import com.lorleza.wlan.sdk.api.NotificationCallback;
import com.lorleza.wlan.sdk.api.Notifier;
import com.lorleza.wlan.sdk.api.RegisterCallback;
import com.lorleza.wlan.sdk.config.ConfigKeys;
import com.lorleza.wlan.sdk.event.SdkEventDispatcher;
import com.lorleza.wlan.sdk.scan.DeviceState;
import com.lorleza.wlan.sdk.scan.SDKManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's registration with the SDK. The main screen sets its callbacks here before register().
 */
public class ListenerRegistry {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object.
     */
    private volatile static ListenerRegistry instance;
    public RegisterCallback registerCallback;
    public NotificationCallback notificationCallback;
    public ApConnectionCallback apConnectionCallback;

    private ListenerRegistry() {
    }

    public static ListenerRegistry getInstance() {
        // This first check is the fast path without a lock. The second check inside the lock stops
        // two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (ListenerRegistry.class) {
                if (instance == null) {
                    instance = new ListenerRegistry();
                }
            }
        }
        return instance;
    }

    /**
     * Registers the app with the SDK on the SDK's thread; the result reaches registerCallback on
     * the UI thread.
     */
    public final void register() {
        JSONObject json = new JSONObject();
        try {
            json.put(ConfigKeys.contextKey, AppContext.getInstance());
            json.put(ConfigKeys.appKeyName, CommonUtils.getMetaData("WLAN_APPKEY"));
            json.put(ConfigKeys.listenerKey, SdkEventDispatcher.getInstance());
            // Built from the field values at this moment. Callbacks assigned after register() are
            // not seen by this Notifier.
            json.put(ConfigKeys.notifierKey, new Notifier(notificationCallback, apConnectionCallback));
        } catch (JSONException e) {
            // A failed put is only printed, and the partly filled json is still posted.
            e.printStackTrace();
        }
        SDKManager.getInstance().postNotification(json, registerCallback);
    }

    /**
     * Stops the SDK's Wi-Fi watch.
     */
    public final void stopAll() {
        DeviceState.getInstance().stopMonitoring();
    }
}
