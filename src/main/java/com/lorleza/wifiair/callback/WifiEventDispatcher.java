/*
 * Singleton list of WifiCallback listeners with two dispatch paths: dispatchWlanResult passes an
 * ApiResult to onWlanResult and dispatchResponse passes a JSON object to onResponse, each to every
 * listener in list order. Listeners are added directly to the public list.
 */
package com.lorleza.wifiair.callback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.lorleza.wlan.sdk.api.ApiResult;

/**
 * An event dispatcher singleton that is able to pass wifi event to listeners.
 */
public class WifiEventDispatcher {

    private volatile static WifiEventDispatcher instance;
    public List<WifiCallback> listeners = new ArrayList<WifiCallback>();

    private WifiEventDispatcher() {
    }

    public static WifiEventDispatcher getInstance() {
        // Double-checked locking on the class; the volatile field keeps another thread from seeing
        // a partly built instance.
        if (instance == null) {
            synchronized (WifiEventDispatcher.class) {
                if (instance == null) {
                    instance = new WifiEventDispatcher();
                }
            }
        }
        return instance;
    }

    public final void removeListener(WifiCallback listener) {
        for (int i = 0; i < listeners.size(); i++) {
            WifiCallback existed = listeners.get(i);
            // Removes only the first listener whose class name matches the argument's; the loop
            // stops after one removal.
            if (existed.getClass().getName().equals(listener.getClass().getName())) {
                listeners.remove(existed);
                break;
            }
        }
    }

    public final void dispatchWlanResult(ApiResult result) {
        int size = listeners.size();

        for (int i = 0; i < size; i++) {
            listeners.get(i).onWlanResult(result);
        }
    }

    public final void dispatchResponse(JSONObject jsonResult) {
        int size = listeners.size();

        for (int i = 0; i < size; i++) {
            listeners.get(i).onResponse(jsonResult);
        }
    }
}
